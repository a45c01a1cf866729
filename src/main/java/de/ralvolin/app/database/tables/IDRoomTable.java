/*
 * Stores pairs that map an id string to a room string. The pairs can be read as two whole-table
 * maps, one per direction, or as a single room looked up by id. addIDRoomPair upserts by id using
 * a query followed by an insert or update. Failures are logged and leave empty or default results.
 */
package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;

import java.util.HashMap;

public class IDRoomTable extends Table {
    private static final String TABLE_NAME = "id_room_table";
    private static final String KEY_ID = "_id";
    private static final String KEY_ROOM = "_room";
    private static final String LOG_TAG = "IDRoomTable";

    public IDRoomTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    public HashMap<String, String> getAllIDRoomPairs() {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String idRoomSelectQuery = "SELECT * FROM " + TABLE_NAME;
        HashMap<String, String> idRoomPairs = new HashMap<String, String>();
        try {
            Cursor c = db.rawQuery(idRoomSelectQuery, null);
            if(!c.isLast()) {
                while(c.moveToNext()) {
                    // Column 0 is _id and column 1 is _room, matching the create statement. An id
                    // that appears in several rows keeps the room from the last row read.
                    idRoomPairs.put(c.getString(0),c.getString(1));
                }
            }
            c.close();

        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting ID Room pairs: " + e);
        }
        return idRoomPairs;
    }

    public HashMap<String, String> getAllRoomIDPairs() {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String idRoomSelectQuery = "SELECT * FROM " + TABLE_NAME;
        HashMap<String, String> roomIDPairs = new HashMap<String, String>();
        try {
            Cursor c = db.rawQuery(idRoomSelectQuery, null);
            if(!c.isLast()) {
                while(c.moveToNext()) {
                    // Keys on the room, so rooms that appear more than once collapse to a single
                    // entry.
                    roomIDPairs.put(c.getString(1),c.getString(0));
                }
            }
            c.close();

        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting Room ID pairs: " + e);
        }
        return roomIDPairs;
    }

    public String getSpecialRoomByID(String id) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String getRoomSelectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = ?";
        Cursor c = null;
        try {
            c = db.rawQuery(getRoomSelectQuery, new String[]{String.valueOf(id)});
            if(!c.isLast()) {
                c.moveToNext();
                return c.getString(1);
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting a room by ID: " + e);
        } finally {
            if(c != null) c.close();
        }
        // The empty string is the result both when no row matches and when the query fails.
        return "";
    }

    public void addIDRoomPair(String id, String room) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String idRoomCheckQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = ?";
        try {
            Cursor c = db.rawQuery(idRoomCheckQuery, new String[]{String.valueOf(id)});
            ContentValues values = new ContentValues();
            values.put(KEY_ID, id);
            values.put(KEY_ROOM, room);
            // An existing id has its room overwritten, so repeated adds for one id keep one row.
            if(c.getCount() == 0) {
                db.insert(TABLE_NAME, null, values);
            } else {
                    db.update(TABLE_NAME, values, KEY_ID + " = ?", new String[]{String.valueOf(id)});
            }
            c.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue adding ID Room pairs: " + e);
        }
    }


    @Override
    public String getCreateTableStatement() {
        // Both columns are TEXT with no key constraint; uniqueness of _id relies on addIDRoomPair.
        return "CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " TEXT," + KEY_ROOM + " TEXT)";
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
