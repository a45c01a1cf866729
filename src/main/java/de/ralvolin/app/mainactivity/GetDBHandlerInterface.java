package de.ralvolin.app.mainactivity;

import de.ralvolin.app.database.DBHandlerInterface;
import de.elreno.shared.backend.mainactivity.GetBackendDBHandlerInterface_new;

/**
 * Adds the methods {@link GetBackendDBHandlerInterface_new#getBackendDatabaseHandler} to the interface of
 * MainActivity and returns a DBHandler object.
 */
public interface GetDBHandlerInterface extends GetBackendDBHandlerInterface_new {
    /**
     * Overrides the inherited method with the app's own DBHandlerInterface as return type.
     */
    DBHandlerInterface getBackendDatabaseHandler();
}
