/*
 * Records one reported obstacle: the IDs of the blocked nodes, the nearest room, a type code, a
 * level, a position, a day.month.year date string and a millisecond timestamp. The first
 * constructor stamps a new report with the current time and date, while the second takes both from
 * the caller. getReportedObstacle turns the type code into a localized label, and compareTo orders
 * obstacles by timestamp.
 */
package de.ralvolin.backend.obstacles;

import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Obstacle implements Comparable {

    /**
     * Type codes held in obstacleType and mapped to labels in getReportedObstacle.
     */
    public static final int OBSTACLE_TYPE_BROKEN_ELEVATOR = 1;
    public static final int OBSTACLE_TYPE_PASSAGE_NOT_ACCESSIBLE = 2;
    public static final int OBSTACLE_TYPE_PASSAGE_CLOSED = 3;
    public static final int OBSTACLE_TYPE_MISCELLANEOUS = 4;

    private ArrayList<Integer> blockedNodesIDs;
    private String nearestRoom;
    private int obstacleType;
    private int level;
    private long timestamp;
    private double latitude;
    private double longitude;
    private String date;

    public Obstacle(ArrayList<Integer> blockedNodesIDs, String nearestRoom, int obstacleType, int level, double latitude, double longitude) {
        this.blockedNodesIDs = blockedNodesIDs;
        this.nearestRoom = nearestRoom;
        this.obstacleType = obstacleType;
        this.level = level;
        this.latitude = latitude;
        this.longitude = longitude;

        // set timestamp to current time
        timestamp = System.currentTimeMillis();

        // set date
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar months count from 0, hence the +1. Parts are not zero-padded, so day 5 of month
        // index 2 gives "5.3." followed by the year.
        date = calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH)+1) + "." + calendar.get(Calendar.YEAR);
    }

    public Obstacle(ArrayList<Integer> blockedNodesIDs, String nearestRoom, int obstacleType, int level, double latitude, double longitude, String date, long timestamp) {
        this.blockedNodesIDs = blockedNodesIDs;
        this.nearestRoom = nearestRoom;
        this.obstacleType = obstacleType;
        this.level = level;
        this.latitude = latitude;
        this.longitude = longitude;

        // set timestamp to current time
        this.timestamp = System.currentTimeMillis();

        // set date and timestamp
        this.date = date;
        // This overwrites the value set just above, so the stored timestamp is always the one
        // passed in.
        this.timestamp = timestamp;
    }

    public ArrayList<Integer> getBlockedNodesIDs() {
        return blockedNodesIDs;
    }

    public String getNearestRoom() {
        return nearestRoom;
    }

    /**
     * Codes 1 to 3 each get their own key. Any other value, including OBSTACLE_TYPE_MISCELLANEOUS,
     * falls to report_items_4.
     */
    public String getReportedObstacle(BackendMainActivityInterface backendMainActivity) {
        switch (obstacleType){
            case Obstacle.OBSTACLE_TYPE_BROKEN_ELEVATOR:
                return backendMainActivity.getString("report_items_1");
            case Obstacle.OBSTACLE_TYPE_PASSAGE_NOT_ACCESSIBLE:
                return backendMainActivity.getString("report_items_2");
            case Obstacle.OBSTACLE_TYPE_PASSAGE_CLOSED:
                return backendMainActivity.getString("report_items_3");
            default:
                return backendMainActivity.getString("report_items_4");
        }
    }

    public int getObstacleType() {
        return obstacleType;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDate() {
        return date;
    }

    /**
     * Every ID is followed by a comma, so [3, 7] gives "3,7," and an empty list gives "". Each
     * Integer is unboxed to long, so a null element throws NullPointerException.
     */
    public String getNodeIDsAsString() {
        StringBuilder sb = new StringBuilder();
        for (long id:blockedNodesIDs
                ) {
            sb.append(id).append(",");
        }
        return sb.toString();
    }

    /**
     * The raw Comparable casts its argument, so a non-Obstacle throws ClassCastException. Equal
     * timestamps compare as 0.
     */
    @Override
    public int compareTo(Object obj) {
        // sort obstacles in ascending order by timestamp
        Obstacle obstacle = (Obstacle) obj;
        if (this.timestamp < obstacle.timestamp) {
            return -1;
        } else if(this.timestamp > obstacle.timestamp) {
            return 1;
        } else {
            return 0;
        }
    }
}
