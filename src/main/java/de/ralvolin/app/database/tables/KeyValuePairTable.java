/*
 * Holds string settings as key/value rows. addKeyValuePair inserts a new key or overwrites the
 * value of an existing one. getValueFromKey returns the stored value, or null when the key is
 * absent or reading fails.
 */
package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;

public class KeyValuePairTable extends Table {

    private static final String TABLE_NAME = "key_value_pair_table";
    private static final String KEY_KEY = "_key";
    private static final String KEY_VALUE = "_value";
    private static final String LOG_TAG = "KeyValuePairTable";

    public KeyValuePairTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    public void addKeyValuePair(String aKey, String aValue) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String keyValuePairSelectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_KEY + " = ?";
        try {
            Cursor c = db.rawQuery(keyValuePairSelectQuery, new String[]{String.valueOf(aKey)});
            ContentValues values = new ContentValues();
            values.put(KEY_KEY, aKey);
            values.put(KEY_VALUE, aValue);
            // The query decides between insert and update. Without it, inserting an existing key
            // would break the primary-key constraint and be logged as an error.
            if(c.getCount() == 0) {
                db.insert(TABLE_NAME, null, values);
            } else {
                db.update(TABLE_NAME, values, KEY_KEY + " = ?", new String[]{String.valueOf(aKey)});
            }
            c.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue adding a key value pair: " + e);
        }
    }

    public String getValueFromKey(String aKey) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // Reads every row and compares keys in Java instead of using a WHERE clause. _key is the
        // primary key, so at most one row matches.
        String keyValuePairSelectQuery = "SELECT * FROM " + TABLE_NAME;
        String returnValue = null;
        try {
            Cursor c = db.rawQuery(keyValuePairSelectQuery, null);
            if(!c.isLast()) {
                while(c.moveToNext()) {
                    if(c.getString(0).equals(aKey)) {
                        returnValue = c.getString(1);
                    }
                }
            }
            if(!c.isClosed()) {
                c.close();
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting value from key: " + e);
        }
        return returnValue;
    }

    @Override
    public String getCreateTableStatement() {
        // The primary key on _key keeps at most one value per key.
        return "CREATE TABLE " + TABLE_NAME + " (" + KEY_KEY + " TEXT PRIMARY KEY," + KEY_VALUE + " TEXT)";
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
