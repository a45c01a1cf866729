/*
 * Records a reported obstacle: blocked node IDs, nearest room, a numeric type, level, position,
 * and when it was reported. Properties can be set only inside the class, through its two
 * constructors. One constructor stamps the report with millisecondsEpoch() and
 * currentDateString(), and the other takes a given date and timestamp. Obstacles compare by
 * timestamp, and the numeric type is turned into display text through the string lookup.
 */
package de.elreno.shared.backend.obstacles

import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new
import de.elreno.shared.currentDateString
import de.elreno.shared.millisecondsEpoch

class Obstacle_new : Comparable<Any?> {
    var blockedNodesIDs : List<Int>
        private set
    var nearestRoom: String
        private set
    var obstacleType : Int
        private set
    var level : Int
        private set
    var latitude : Double
        private set
    var longitude : Double
        private set
    var timestamp : Long
        private set
    var date : String
        private set

    constructor(blockedNodesIDs: List<Int>,
                nearestRoom: String,
                obstacleType: Int,
                level: Int,
                latitude: Double,
                longitude: Double
    ) {
        this.blockedNodesIDs = blockedNodesIDs
        this.nearestRoom = nearestRoom
        this.obstacleType = obstacleType
        this.level = level
        this.latitude = latitude
        this.longitude = longitude
        this.timestamp = millisecondsEpoch()
        this.date = currentDateString()
    }

    /**
     * Keeps the passed date and timestamp instead of the current ones, because the later timestamp
     * assignment wins.
     */
    constructor(blockedNodesIDs: List<Int>,
                nearestRoom: String,
                obstacleType: Int,
                level: Int,
                latitude: Double,
                longitude: Double,
                date: String,
                timestamp: Long
    ) {
        this.blockedNodesIDs = blockedNodesIDs
        this.nearestRoom = nearestRoom
        this.obstacleType = obstacleType
        this.level = level
        this.latitude = latitude
        this.longitude = longitude
        this.timestamp = millisecondsEpoch()
        this.date = date
        this.timestamp = timestamp
    }

    /**
     * Types 1 to 4 map to the keys "report_items_1" to "report_items_4". Any other type falls back
     * to the same text as miscellaneous.
     */
    fun getReportedObstacle(backendMainActivityInterface: BackendMainActivityInterface_new) : String{
        when(this.obstacleType){
            OBSTACLE_TYPE_BROKEN_ELEVATOR   -> return backendMainActivityInterface.getString("report_items_1")
            OBSTACLE_TYPE_PASSAGE_NOT_ACCESSIBLE    -> return backendMainActivityInterface.getString("report_items_2")
            OBSTACLE_TYPE_PASSAGE_CLOSED    -> return backendMainActivityInterface.getString("report_items_3")
            OBSTACLE_TYPE_MISCELLANEOUS -> return backendMainActivityInterface.getString("report_items_4")
            else -> return backendMainActivityInterface.getString("report_items_4")
        }
    }

    /**
     * Appends each ID followed by a comma. For example, [4, 7] gives "4,7," and an empty list
     * gives an empty string.
     */
    fun getNodeIDsAsString(): String{
        var temp = StringBuilder()
        for(id in blockedNodesIDs){
            temp.append(id)
            temp.append(",")
        }
        return temp.toString()
    }

    /**
     * Orders by timestamp ascending, so sorting puts the smallest timestamp first. Example:
     * timestamps 500 and 900 compare as -1, and equal timestamps give 0.
     */
    override operator fun compareTo(other: Any?): Int {
        return if (this.timestamp<(other as Obstacle_new).timestamp) -1 else (if (this.timestamp>other.timestamp) 1 else 0)
    }

    companion object{
        const val OBSTACLE_TYPE_BROKEN_ELEVATOR = 1
        const val OBSTACLE_TYPE_PASSAGE_NOT_ACCESSIBLE = 2
        const val OBSTACLE_TYPE_PASSAGE_CLOSED = 3
        const val OBSTACLE_TYPE_MISCELLANEOUS = 4
    }
}
