/*
 * Adds search history writes, a full reset and close to the shared interface. In DBHandler, close
 * is provided by SQLiteOpenHelper.
 */
package de.ralvolin.app.database;

import android.database.sqlite.SQLiteDatabase;

import de.elreno.shared.backend.database.DBHandlerInterface_new;
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new;

public interface DBHandlerInterface extends DBHandlerInterface_new {

    void addSearchHistoryItem(SearchHistoryItem_new item);

    void updateSearchHistoryItem(SearchHistoryItem_new item);

    void removeSearchHistoryItem(SearchHistoryItem_new item);

    void resetDatabase(SQLiteDatabase db);

    void close();

}
