/*
 * Caches one row of menu content per canteen kind, together with a week number.
 * addCanteenJSONContent upserts by kind: it queries for the kind, then inserts or updates. Both
 * readers map cursor columns by position, in the order the create statement declares them: content
 * is 0, kind is 1, week is 2. Errors are logged and swallowed, so callers get no signal on
 * failure.
 */
package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;
import de.elreno.shared.backend.canteen.CanteenJSONContent_new;
import de.elreno.shared.backend.canteen.CanteenXMLContent_new;

import java.util.ArrayList;

public class CanteenMenuTable extends Table {

    private static final String TABLE_NAME = "canteen_menu_table";
    private static final String KEY_XML_CONTENT = "_xml_content";
    private static final String KEY_CANTEEN_KIND = "_canteen_kind";
    private static final String KEY_WEEK = "_week";
    private static final String LOG_TAG = "CanteenMenuTable";
    public CanteenMenuTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    public void addCanteenJSONContent(CanteenJSONContent_new canteenJSONContent) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // The kind is bound as a parameter, not concatenated into the SQL, so any characters in it
        // are matched literally.
        String findStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_CANTEEN_KIND + " = ?";
        try {
            Cursor c = db.rawQuery(findStatement, new String[]{String.valueOf(canteenJSONContent.getCanteenKind())});
            ContentValues values = new ContentValues();
            values.put(KEY_XML_CONTENT, canteenJSONContent.getContent());
            values.put(KEY_CANTEEN_KIND,canteenJSONContent.getCanteenKind());
            values.put(KEY_WEEK,canteenJSONContent.getWeek());
            if(c.getCount() == 0) {
                db.insert(TABLE_NAME, null, values);
            } else {
                // All three columns are rewritten for the matching kind. As long as rows are only
                // added through this method, each kind keeps a single row.
                db.update(TABLE_NAME,values,KEY_CANTEEN_KIND + " = ?",new String[]{String.valueOf(canteenJSONContent.getCanteenKind())});
            }
            c.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue adding CanteenXMLContent: " + e);
        }

    }

    public ArrayList<CanteenXMLContent_new> getAllCanteenXMLContents()
    {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectAll = "SELECT * FROM " + TABLE_NAME;
        ArrayList<CanteenXMLContent_new> xmlContents = new ArrayList<CanteenXMLContent_new>();
        try {
            Cursor c = db.rawQuery(selectAll, null);
            if(!c.isLast()) {
                while(c.moveToNext()) {
                    // Passes the kind column, then content, then week as an int.
                    CanteenXMLContent_new xmlContent = new CanteenXMLContent_new(c.getString(1), c.getString(0),c.getInt(2));
                    xmlContents.add(xmlContent);
                }
            }
            c.close();

        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting all CanteenXMLContents: " + e);
        }
        return xmlContents;
    }

    public CanteenJSONContent_new getJSONContent(String kind) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectStatement = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_CANTEEN_KIND + " = ?";
        Cursor c = null;
        try {
            c = db.rawQuery(selectStatement, new String[]{String.valueOf(kind)});
            if(!c.isLast()) {
                // When no row matches for the kind, the method ends up returning null, whether
                // through this branch or the caught exception.
                c.moveToNext();
                return new CanteenJSONContent_new(c.getString(1), c.getString(0), c.getInt(2));
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, "Issue getting CanteenJSONContent: " + e);
        } finally {
            if(c != null) c.close();
        }
        return null;
    }

    @Override
    public String getCreateTableStatement() {
        // No unique constraint exists, so one row per kind depends on the upsert in
        // addCanteenJSONContent.
        return "CREATE TABLE " + TABLE_NAME + " (" + KEY_XML_CONTENT + " TEXT," + KEY_CANTEEN_KIND + " TEXT," + KEY_WEEK + " INTEGER)";
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
