/*
 * Keeps search history in a local SQLite table whose rows hold a text id, a timestamp, a favorite
 * flag and previous content, through the DBHandler held by Table. Items are written by
 * updateSearchHistoryItem, which deletes every row with the item's id and then calls the private
 * addSearchHistoryItem, the only method here that adds rows. getAllSearchHistoryItems rebuilds
 * items by column position. Callers can bound the history size with getNumberOfSearchHistoryItems
 * and deleteOldestSearchHistoryItem.
 */
package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new;

import java.util.ArrayList;

/**
 * Local Database table implementation of SearchHistoryScreen
 */
public class SearchHistoryItemTable extends Table {

    private static final String LOG_TAG = "SearchHistoryItemTable";

    //Table name
    private static final String TABLE_NAME = "searchitem_table";

    //Keys
    private static final String KEY_ID = "_id";
    private static final String KEY_TIMESTAMP = "_timestamp";
    private static final String KEY_IS_ACTIVE_FAV = "_isActiveFav";
    private static final String KEY_PREVIOUS_CONTENT = "_previousContent";

    public SearchHistoryItemTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    @Override
    public String getCreateTableStatement() {
        // The id column has no primary key or unique constraint, so uniqueness rests on the
        // delete-then-add sequence. Positions 0 to 3 here are what getAllSearchHistoryItems reads.
        String createTableSearchHistoryItem = "CREATE TABLE " + TABLE_NAME + " (" +
                KEY_ID + " TEXT, " +
                KEY_TIMESTAMP + " INTEGER, " +
                KEY_IS_ACTIVE_FAV + " INTEGER, " +
                KEY_PREVIOUS_CONTENT + " TEXT" + ")";

        return createTableSearchHistoryItem;
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Inserts a new SearchHistoryItem or updates an existing one
     * @param searchHistoryItem the SearchHistoryScreenitem to be added
     */
    private void addSearchHistoryItem(SearchHistoryItem_new searchHistoryItem) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + KEY_ID + " = ?";
        // The id is bound as an argument, so ids containing quotes match exactly, and the same
        // array is reused for the update's WHERE clause.
        String[] idArgs = new String[]{String.valueOf(searchHistoryItem.getId())};
        try{
            //Check if table already contains an entry with the same id
            Cursor cursor = db.rawQuery(selectQuery, idArgs);

            //Filling with values
            ContentValues values = new ContentValues();

            values.put(KEY_ID, searchHistoryItem.getId());
            values.put(KEY_TIMESTAMP, searchHistoryItem.getTimestamp());
            values.put(KEY_IS_ACTIVE_FAV, searchHistoryItem.getFavorite());
            values.put(KEY_PREVIOUS_CONTENT, searchHistoryItem.getPreviousContent());

            //Inserting or updating row
            if (cursor.getCount() == 0) {
                db.insert(TABLE_NAME, null, values);
            } else {
                db.update(TABLE_NAME, values, KEY_ID + " = ?", idArgs);
            }

            cursor.close();
        }catch(Exception err){
            Log.e(LOG_TAG,"Issue saving a searchHistoryItem: " + err);
        }
    }

    /**
     * Gets all SearchHistoryScreenitems
     * @return list of all SearchHistoryScreenitems
     */
    public ArrayList<SearchHistoryItem_new> getAllSearchHistoryItems(){
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<SearchHistoryItem_new> list = null;

        try{
            // An error while reading rows returns the items collected before it.
            list = new ArrayList<SearchHistoryItem_new>();
            String selectQuery = "SELECT * FROM " + TABLE_NAME;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if(!cursor.isLast()){
                while(cursor.moveToNext()){
                    SearchHistoryItem_new searchHistoryItem;
                    // Constructor order differs from column order: id comes from column 0,
                    // favorite from column 2, timestamp from column 1 and content from column 3.
                    // Only a stored 1 reads as favorite.
                    searchHistoryItem = new SearchHistoryItem_new(
                        cursor.getString(0),
                        cursor.getInt(2) == 1,
                        cursor.getLong(1),
                        cursor.getString(3)
                    );
                    list.add(searchHistoryItem);
                }
            }

            cursor.close();
        }catch(Exception err){
            Log.e(LOG_TAG,"Issue getting all searchHistoryItems: " + err);
        }
        return list;
    }

    /**
     * Deletes a certain SearchHistoryScreenitem
     * @param id the id if the SearchHistoryScreenitem to be deleted
     */
    public void deleteSearchHistoryItem(String id)
    {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        try {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = ?";
            // Removes every row with this id; an absent id removes nothing and raises no error.
            db.execSQL(sql, new Object[]{String.valueOf(id)});
        }catch (Exception err){
            Log.e(LOG_TAG,"Issue deleting searchHistoryItem: " + err);
        }
    }

    /**
     * Updates a certain SearchHistoryScreenitem
     * @param searchHistoryItem the SearchHistoryScreenitem to be updated
     */
    public void updateSearchHistoryItem(SearchHistoryItem_new searchHistoryItem){
        //Delete searchHistoryItem
        deleteSearchHistoryItem(searchHistoryItem.getId());
        //Add the changed searchHistoryItem
        addSearchHistoryItem(searchHistoryItem);
    }

    /**
     * Returns the number SearchHistoryScreenitems
     * @return the number SearchHistoryScreenitems in the database, -1 on error
     */
    public int getNumberOfSearchHistoryItems(){
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        try{
            // COUNT over the id column skips rows whose id is NULL. An empty table counts as 0, so
            // -1 comes back only when the query throws.
            String query = "SELECT count(" + KEY_ID + ") FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(query, null);
            if(!cursor.isLast()){
                cursor.moveToNext();
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            }
            cursor.close();
        }catch(Exception err){
            Log.e(LOG_TAG,"Issue counting searchHistoryItems" + err);
        }
        return -1;
    }

    /**
     * Deletes the oldest SearchHistoryScreenitem
     */
    public void deleteOldestSearchHistoryItem(){
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        try{
            // Removes every row tied for the smallest timestamp. With timestamps 100, 100 and 250,
            // both rows at 100 go. On an empty table the subquery yields NULL and nothing is
            // deleted.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + KEY_TIMESTAMP + " = " +
                    "(SELECT min(" + KEY_TIMESTAMP + ") from " + TABLE_NAME + " );";
            db.execSQL(sql);
        }catch (Exception err){
            Log.e(LOG_TAG,"Issue deleting oldest searchHistoryItem: " + err);
        }
    }
}
