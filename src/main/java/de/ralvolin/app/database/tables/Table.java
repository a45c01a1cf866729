package de.ralvolin.app.database.tables;

import de.ralvolin.app.database.DBHandler;

/**
 * This class is the super class of all database tables that are used in the app
 */
public abstract class Table {

    /**
     * Subclasses get their database from this handler on every call.
     */
    DBHandler dbHandler;

    Table(DBHandler dbHandler) {
        this.dbHandler = dbHandler;
    }

    public abstract String getCreateTableStatement();
    public abstract String getDropTableStatement();
}
