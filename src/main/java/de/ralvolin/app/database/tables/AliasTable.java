package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;
import de.elreno.shared.backend.alias.Alias_new;

import java.util.ArrayList;

/**
 * One row per alias name. Reads use column positions 0 = timestamp, 1 = location, 2 = alias, so
 * the create statement's column order must not change.
 */
public class AliasTable extends Table {

    private static final String TABLE_NAME = "alias_table";
    private static final String KEY_ALIAS = "_alias";
    private static final String KEY_LOCATION = "_location";
    private static final String KEY_TIMESTAMP = "_timestamp";
    private static final String LOG_TAG = "AliasTable";

    public AliasTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * adds an Alias_new to the Alias_new Table.
     * If the Alias_new doesn't exists, a new entry will be created.
     * if the Alias_new exists in the DB, the old entry will be updated.
     * Exceptions will be catched and logged
     *
     * @param alias Alias_new which should be added
     */
    public void addAlias(Alias_new alias) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // This is an upsert done as a select followed by an insert or update, not as a single SQL
        // statement.
        String aliasSelectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALIAS + " = ?";
        try {
            // Using only one statement for checking the available Alias_new and adding/updating it.
            Cursor c = db.rawQuery(aliasSelectQuery, new String[]{String.valueOf(alias.getAlias())});
            // generate value for database
            ContentValues values = new ContentValues();
            values.put(KEY_TIMESTAMP, alias.getTimestamp());
            values.put(KEY_LOCATION, alias.getLocation());
            values.put(KEY_ALIAS, alias.getAlias());
            // An update rewrites all three columns, including the timestamp that getAliasByID and
            // history ids rely on.
            if(c.getCount() == 0) {
                // Alias_new not available, so insert a new entry
                db.insert(TABLE_NAME, null, values);
            } else {
                // Alias_new already available, so update old entry
                db.update(TABLE_NAME, values, KEY_ALIAS + " = ?", new String[]{String.valueOf(alias.getAlias())});
            }
            c.close();
        } catch(Exception e) {
            // Failures are only logged. DBHandler.addAlias still returns true in that case.
            Log.e(LOG_TAG, "Issue adding alias: " + e);
        }
    }

    /**
     * gives you a list of all aliases
     *
     * @return all aliases
     */
    public ArrayList<Alias_new> getAllAliases() {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String aliasSelectQuery = "SELECT * FROM " + TABLE_NAME;
        ArrayList<Alias_new> aliases = new ArrayList<Alias_new>();
        try {
            Cursor c = db.rawQuery(aliasSelectQuery, null);
            if(!c.isLast()) {
                while(c.moveToNext()) {
                    // c.getString(0) expects kay_timestamp.
                    Alias_new alias = new Alias_new(c.getString(1), c.getString(2), c.getLong(0));
                    aliases.add(alias);
                }
            }
            c.close();

        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting all aliases: " + e);
        }
        return aliases;

    }

    /**
     * gives you the alias with the given name
     *
     * @param aliasName the alias name to look up
     * @param print whether a failure should be logged
     * @return the matching alias, or null
     */
    public Alias_new getAlias(String aliasName, boolean print) {
        // When no row matches, moveToNext fails and reading the cursor throws. The catch then
        // returns null, and print=false keeps that expected miss out of the log.
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String aliasesSelectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALIAS + " = ?";
        Cursor c = null;
        try {
            c = db.rawQuery(aliasesSelectQuery, new String[]{String.valueOf(aliasName)});
            if(!c.isLast()) {
                c.moveToNext();
                // c.getString(0) expects kay_timestamp.
                Alias_new alias = new Alias_new(c.getString(1), c.getString(2), c.getLong(0));
                return alias;
            }
        } catch(Exception e) {
            if(print)
                Log.e(LOG_TAG, "Issue getting an alias: " + e);
        } finally {
            if(c != null) c.close();
        }
        return null;
    }

    /**
     * deletes an alias from the table
     *
     * @param aliasName the alias name to delete
     */
    public void deleteAlias(String aliasName) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String aliasDeleteStatement = "DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ALIAS + " = ?";
        try {
            db.execSQL(aliasDeleteStatement, new Object[]{String.valueOf(aliasName)});
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue deleting an alias: " + e);
        }
    }

    public Alias_new getAliasByID(long time) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // The timestamp works as the alias id here. It is a long, so it is appended directly to
        // the SQL.
        String aliasesSelectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_TIMESTAMP + " = "
                + time;
        Cursor c = null;
        try {
            c = db.rawQuery(aliasesSelectQuery, null);
            if(!c.isLast()) {
                c.moveToNext();
                // c.getString(0) expects kay_timestamp.
                Alias_new alias = new Alias_new(c.getString(1), c.getString(2), c.getLong(0));
                return alias;
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting an alias: " + e);
        } finally {
            if(c != null) c.close();
        }
        return null;

    }

    @Override
    public String getCreateTableStatement() {
        // The column order here fixes the positional indexes used by every read in this class.
        return "CREATE TABLE " + TABLE_NAME + " (" + KEY_TIMESTAMP + " INTEGER,"
                + KEY_LOCATION + " TEXT, "
                + KEY_ALIAS + " TEXT)";
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
