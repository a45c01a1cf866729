/*
 * Static helper that returns the database handler by calling getBackendDatabaseHandler on the
 * given instance.
 */
package de.ralvolin.app.mainactivity;

import de.elreno.shared.backend.database.DBHandlerInterface_new;

public final class GetDBHandlerInterface$_CC {
    public static DBHandlerInterface_new $default$getBackendDatabaseHandler(GetDBHandlerInterface getDBHandlerInterface) {
        return getDBHandlerInterface.getBackendDatabaseHandler();
    }
}
