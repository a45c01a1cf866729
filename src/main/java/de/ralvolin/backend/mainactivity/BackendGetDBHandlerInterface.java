package de.ralvolin.backend.mainactivity;

import de.ralvolin.backend.database.DBHandlerInterface;

/**
 * Interface that provides the access to the database
 *
 */
public interface BackendGetDBHandlerInterface {

    /**Returns the databasehandler
     *
     * @return the databasehandler of the mainactivity
     */
    public DBHandlerInterface getDatabaseHandler();
}
