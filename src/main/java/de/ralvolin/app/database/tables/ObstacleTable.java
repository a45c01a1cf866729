/*
 * Stores reported obstacles in a local SQLite table, keyed by each obstacle's timestamp, through
 * the DBHandler held by Table. addObstacle checks whether the key already exists and then inserts
 * or updates the row. getAllObstacles turns every row back into an Obstacle_new by column
 * position. deleteObstacle removes one row by key. Node IDs are stored as one comma separated
 * string, so whatever getNodeIDsAsString writes must be integers joined by commas for
 * getAllObstacles to parse them.
 */
package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;
import de.elreno.shared.backend.obstacles.Obstacle_new;

import java.util.ArrayList;

/**
 * stores the current reported obstacles
 */
public class ObstacleTable extends Table{
    private static final String LOG_TAG = "PEVZTable";

    private static final String TABLE_NAME = "obstacle_table";

    //Keys of the fields
    private static final String KEY_ID = "_id"; //= timestamp
    private static final String KEY_NEXT_ROOM_TO_OBSTACLE = "_nextRoomToObstacle";
    private static final String KEY_REPORTED_OBSTACLE = "_reportedObstacle";
    private static final String KEY_CURRENT_LEVEL = "_currentLevel";
    private static final String KEY_LATITUDE = "_latitude";
    private static final String KEY_LONGITUDE = "_longitude";
    private static final String KEY_DATE = "_date";
    private static final String KEY_NODE_IDS = "_nodeIDs"; // comma separated node IDs
    private static final String KEY_OFFSET = "_offset";

    public ObstacleTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    @Override
    public String getCreateTableStatement() {
        // Column order here fixes the positions getAllObstacles reads: 0 id, 1 nearest room, 2
        // obstacle type, 3 level, 4 latitude, 5 longitude, 6 date, 7 node IDs. Reordering these
        // columns shifts every value that method reads.
        String createTableStatement = "CREATE TABLE " + TABLE_NAME + " (" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_NEXT_ROOM_TO_OBSTACLE + " TEXT," +
                KEY_REPORTED_OBSTACLE + " TEXT," +
                KEY_CURRENT_LEVEL + " INTEGER," +
                KEY_LATITUDE + " REAL," +
                KEY_LONGITUDE + " REAL," +
                KEY_DATE + " TEXT," +
                KEY_NODE_IDS + " TEXT," +
                KEY_OFFSET + " TEXT" +")";

        return createTableStatement;
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Inserts a new obstacle into the table or updates an existing one
     * @param obstacle obstacle to be inserted
     */
    public void addObstacle(Obstacle_new obstacle) {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // The key is the obstacle timestamp, so two obstacles with the same timestamp share one
        // row. For example, calling this twice with timestamp 1000 leaves a single row holding the
        // second call's values.
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + KEY_ID + " = " + obstacle.getTimestamp();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            //Filling with values
            ContentValues values = new ContentValues();
            values.put(KEY_ID, obstacle.getTimestamp());
            values.put(KEY_NEXT_ROOM_TO_OBSTACLE, obstacle.getNearestRoom());
            values.put(KEY_REPORTED_OBSTACLE, obstacle.getObstacleType());
            values.put(KEY_CURRENT_LEVEL, obstacle.getLevel());
            values.put(KEY_LATITUDE, obstacle.getLatitude());
            values.put(KEY_LONGITUDE, obstacle.getLongitude());
            values.put(KEY_DATE, obstacle.getDate());
            values.put(KEY_NODE_IDS, obstacle.getNodeIDsAsString());

            //Inserting or updating row
            if (cursor.getCount() == 0) {
                db.insert(TABLE_NAME, null, values);
            } else {
                db.update(TABLE_NAME, values , KEY_ID + " = " + obstacle.getTimestamp(), null);
            }
            cursor.close();
        } catch (Exception err) {
            Log.e(LOG_TAG, "Issue adding obstacle: " + err);
        }
    }

    /**
     * Method to get the all obstacle from the table
     * @return the list of Obstacles in the table
     */
    public ArrayList<Obstacle_new> getAllObstacles() {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<Obstacle_new> obstacles = new ArrayList<Obstacle_new>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery,null);
            if (!cursor.isLast()) {
                while(cursor.moveToNext()) {
                    //Convert the comma separated String of node ids to an Integer ArrayList
                    String[] strNodes = cursor.getString(7).split(",");
                    ArrayList<Integer> nodes = new ArrayList<>();
                    for (String strNodeValue : strNodes) nodes.add(Integer.parseInt(strNodeValue));

                    // Arguments follow the Obstacle_new constructor order rather than column
                    // order, and the key from column 0 is passed last.
                    Obstacle_new loadedObstacle = new Obstacle_new(
                                nodes,
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getInt(3),
                                cursor.getDouble(4),
                                cursor.getDouble(5),
                                cursor.getString(6),
                            cursor.getLong(0)
                        );
                    obstacles.add(loadedObstacle);
                }
            }
        } catch (Exception err) {
            Log.e(LOG_TAG,"Issue getting all obstacles: " + err);
        } finally {
            if (cursor != null) cursor.close();
        }
        return obstacles;
    }

    /**
     * Method to delete the specified obstacle from the table
     * @param id id from the obstacle to be deleted
     */
    public void deleteObstacle(long id)
    {
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        try {
            // An id with no matching row deletes nothing and raises no error.
            String deleteQuery = "DELETE FROM " + TABLE_NAME +
                    " WHERE " + KEY_ID + " = " + id;
            db.execSQL(deleteQuery);
        } catch (Exception err) {
            Log.e(LOG_TAG, "Issue deleting obstacle: " + err);
        }
    }
}
