/*
 * Turns a route of nodes into turn-by-turn instructions with localized text. makeDescription first
 * thins out nearly straight stretches through deleteUnnecessaryNodes. It then walks each run of
 * three consecutive nodes and uses determineAngle together with the nodes' elevator, stairway and
 * level flags to pick a direction code. Each code goes to generateInstruction with the distance
 * collected since the last instruction. generateInstruction rounds that distance and looks up
 * display strings through the interface passed to the constructor, and getLevelFromDirection
 * parses level codes such as "stairs:2" back into numbers. The list always ends with two
 * destination instructions.
 */
package de.elreno.shared.backend.navigation.description

import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new
import de.elreno.shared.backend.navigation.Node_new
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.round

/**
 * The only state is the string lookup, so one instance can describe any number of routes.
 */
class DescriptionGenerator_new(private val backendMainActivityInterface: BackendMainActivityInterface_new) {

    /**
     * Calculates the angle between two edges in a route composed of three nodes.
     *
     * @param n1 the node from which the first edge goes
     * @param n2 the node which is the common endpoint of the two edges
     * @param n3 the node to which the second edge goes
     * @return the size of the angle in degrees
     */
    private fun determineAngle(n1: Node_new, n2: Node_new, n3: Node_new): Double {
        // Longitude and latitude serve as plain x and y, and both vectors point along the
        // direction of travel. Example: going from (lon 0, lat 0) to (0, 1) and then to (1, 1)
        // gives dx1 0, dy1 1, dx2 1, dy2 0, so atan2(-1, 0) is -90 degrees and the result is 90,
        // which makeDescription reports as a right turn.
        val dx1 = n2.lon - n1.lon
        val dy1 = n2.lat - n1.lat
        val dx2 = n3.lon - n2.lon
        val dy2 = n3.lat - n2.lat
        // atan2(vector product, dot product)
        val angle = ((atan2(
            (dx1 * dy2) - (dy1 * dx2),
            (dx1 * dx2) + (dy1 * dy2))
                * DEGREES_HALF_CIRCLE.toDouble()) / PI)
        // a complete reversal gives +-180 and is mapped to 0; otherwise a straight course ends up at 180
        return if (abs(angle) == 180.0) {
            // atan2 yields at most 180 degrees and exactly plus or minus 180 is caught here, so
            // every result lies from 0 up to, but not including, 360.
            0.0
        } else angle + DEGREES_HALF_CIRCLE
    }

    /**
     * Adds at most one instruction per inner node of the thinned route, attached to the first node
     * of its triple, and then the two destination instructions. A route of one or two nodes skips
     * the loop and yields only the destination pair.
     */
    fun makeDescription(route: List<Node_new>): ArrayList<Instruction_new> {
        var newRoute = deleteUnnecessaryNodes(route)

        val description = ArrayList<Instruction_new>()
        var edgeLength: Double
        var angle: Double
        // Sums the straight-line lengths of the edges since the last emitted instruction.
        edgeLength = 0.0
        var i = 0
        while (i < newRoute.size - 2) {
            val n1: Node_new = newRoute[i]
            val n2: Node_new = newRoute[i + 1]
            val n3: Node_new = newRoute[i + 2]
            // Computed for every triple but used only by the left and right branches.
            angle = determineAngle(n1, n2, n3)
            edgeLength += Node_new.getEucDist2D(n1, n2)
            // edges without an instruction keep their length for the next instruction
            var resetEdge = true
            // Branch order matters: elevator cases are checked before stairway cases, and a turn
            // is reported only when no elevator or stairway case applied. A first node that is an
            // elevator with indoorLevel 100 emits nothing.
            if (n1.isElevator && n1.indoorLevel == 100) {
                resetEdge = false
            } else if (n1.isElevator && n2.isElevator && n2.indoorLevel == 100) {
                // The level comes from the node after the elevator. Example: n3 with indoorLevel 3
                // and offset 1 gives the code "elevator:2".
                description.add(
                    generateInstruction(
                        edgeLength,
                        DIRECTION_ELEVATOR_TO_LEVEL + (n3.indoorLevel - n3.offset),
                        n1
                    )
                )
            } else if (n2.isElevator) {
                description.add(generateInstruction(edgeLength, DIRECTION_ELEVATOR, n1))
            } else if (n1.isStairway) {
                // Only the step from a stairway node not on indoorLevel 100 onto a stairway node
                // on indoorLevel 100 emits an instruction. Every other edge leaving a stairway
                // node just carries its length forward.
                if (n1.indoorLevel == 100 || !n2.isStairway || n2.indoorLevel != 100) {
                    resetEdge = false
                } else {
                    // Stays -1 if no non-stairway node follows. That gives "stairs:-1", which is
                    // later shown as "01".
                    var targetLevel = -1
                    // Scans from n2 to the end of the route for the first node that is not a
                    // stairway. That node's level minus its offset becomes the target.
                    for (y in i + 1 until newRoute.size) {
                        if (!newRoute[y].isStairway) {
                            targetLevel = newRoute[y].indoorLevel - newRoute[y].offset
                            break
                        }
                    }
                    description.add(
                        generateInstruction(
                            edgeLength,
                            DIRECTION_STAIRS_TO_LEVEL + targetLevel,
                            n1
                        )
                    )
                }
            } else if (n2.isStairway) {
                // Entering a stairway from a plain node gets a plain stairs instruction with no
                // level.
                description.add(generateInstruction(edgeLength, DIRECTION_STAIRS, n1))
            } else if (angle < DEGREES_HALF_CIRCLE) {
                // Angles below 180 are right, including a reversal (0). Angles of 180 and above
                // are left.
                description.add(generateInstruction(edgeLength, DIRECTION_RIGHT, n1))
            } else {
                description.add(generateInstruction(edgeLength, DIRECTION_LEFT, n1))
            }
            // Clears the sum only when this step emitted an instruction.
            if (resetEdge) edgeLength = 0.toDouble()

            i++
        }
        // add last two instructions
        val beforeLast =
            if (newRoute.size < 2) {
                // A one-node route uses that node as both ends, so the final edge adds 0.
                newRoute.get(0)
            } else {
                newRoute.get(newRoute.size - 2)
            }
        // Adds the final edge to any length still carried from the loop.
        edgeLength += Node_new.getEucDist2D(beforeLast, newRoute.get(newRoute.size - 1))
        // This instruction carries all remaining distance. Example: 3.2 carried plus a last edge
        // of 4.1 gives 7.3, which rounds to 7, so the text includes a distance.
        description.add(generateInstruction(edgeLength, DIRECTION_DESTINATION_REACHED, beforeLast))
        // A distance of 0 always produces just the reached-destination text.
        description.add(generateInstruction(0.toDouble(), DIRECTION_DESTINATION_REACHED, newRoute[newRoute.size - 1]))

        return description
    }

    /**
     * Drops inner nodes on stretches within 155 to 205 degrees unless stairway or elevator nodes
     * are involved. A route of one or two nodes is returned as is.
     */
    private fun deleteUnnecessaryNodes(route: List<Node_new>): ArrayList<Node_new> {

        // Builds a new list, and the input list is only read.
        val newList = ArrayList<Node_new>()
        var n1: Node_new
        var n2: Node_new
        var n3: Node_new
        var angle: Double
        var i = 0
        while (i < route.size - 2) {
            n1 = route[i]
            n2 = route[i + 1]
            n3 = route[i + 2]
            // The first node of each examined triple is always kept. Only the nodes after it can
            // be dropped.
            newList.add(n1)
            angle = determineAngle(n1, n2, n3)
            // With TOLERANCE 25 this accepts angles from 155 to 205. For example, 170 passes and
            // 150 does not.
            if (angle <= DEGREES_HALF_CIRCLE + TOLERANCE &&
                angle >= DEGREES_HALF_CIRCLE - TOLERANCE &&
                !n1.isStairway && !n1.isElevator &&
                !n2.isStairway && !n2.isElevator
            ) {
                // extend the straight section as long as the following nodes stay within the tolerance
                var lookahead = 2
                // Ends true only if the lookahead reaches the last node without a break, meaning
                // everything from n1 to the end stays within the tolerance.
                var submit = false
                while (i + lookahead < (route.size - 1)) {
                    val n4 = route[i + lookahead]
                    // Each bend is measured against the line from n1 to n4 rather than from node
                    // to node, so the section is judged against its starting point.
                    angle = determineAngle(n1, n4, route[i + lookahead + 1])
                    if (angle > DEGREES_HALF_CIRCLE + TOLERANCE ||
                        angle < DEGREES_HALF_CIRCLE - TOLERANCE
                        || n4.isStairway || n4.isElevator
                    ) {
                        // Stepping back one plus the outer i++ resumes at n4. A break with
                        // lookahead 3 at i 0 makes i 3, dropping nodes 1 and 2.
                        lookahead -= 1
                        // skip the nodes of the straight section
                        i += lookahead
                        break
                    } else {
                        lookahead++
                        submit = false
                        // Example with 6 nodes at i 0: nodes 2, 3 and 4 pass, lookahead reaches 5,
                        // which equals size - 1, so nodes 1 to 4 are dropped and the result is
                        // nodes 0 and 5.
                        if (i + lookahead == route.size - 1) {
                            submit = true
                        }
                    }
                }
                // Returns early because the last node has just been added.
                if (submit) {
                    newList.add(route.get(route.size - 1))
                    return newList
                }
            }
            i++
        }
        // The loop only adds nodes up to index size - 3, so the last two nodes are decided here.
        n1 = route.get(route.size - 1)
        if(route.size-3>=0) {
            n2 = route.get(route.size - 3)
            n3 = route.get(route.size - 2)
            angle = determineAngle(n2, n3, n1)
            // Keeps the second-to-last node only at a real bend, or when that node is an elevator
            // or stairway.
            if (angle > DEGREES_HALF_CIRCLE + TOLERANCE ||
                angle < DEGREES_HALF_CIRCLE - TOLERANCE
                || n3.isElevator || n3.isStairway
            ) {
                newList.add(n3)
            }
        } else if (route.size == 2) {
            // A two-node route keeps both nodes.
            newList.add(route.get(0))
        }
        newList.add(n1)

        return newList
    }

    /**
     * kotlin.math.round rounds ties to even, so 2.5 gives 2 and 3.5 gives 4. The rounded value is
     * also stored as the instruction's distance. Codes that match nothing yield empty texts.
     */
    fun generateInstruction(unroundedDistance: Double,
                            direction: String,
                            correspondingNode: Node_new
    ): Instruction_new {
        val roundedDistance = round(unroundedDistance).toInt()
        var longDesc = ""
        var shortDesc = ""
        // when compares whole strings, so level codes such as "stairs:2" miss the "stairs" branch.
        // They reach the else branch, where prefix checks handle them.
        when (direction) {
            DIRECTION_RIGHT -> {
                longDesc =
                    (backendMainActivityInterface.getString("navigation_item_after_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter_right"))
                shortDesc = longDesc
            }
            DIRECTION_LEFT -> {
                longDesc =
                    backendMainActivityInterface.getString("navigation_item_after_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter_left")
                shortDesc = longDesc
            }
            DIRECTION_FORWARD -> {
                longDesc = roundedDistance.toString() + backendMainActivityInterface.getString("navigation_item_meter")
                shortDesc = longDesc
            }
            // Here the short text drops the stairs wording and uses the "navigation_item_in" key
            // with the plain meter suffix.
            DIRECTION_STAIRS -> {
                longDesc =
                    backendMainActivityInterface.getString("navigation_item_after_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter_stairs")
                shortDesc =
                    backendMainActivityInterface.getString("navigation_item_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter")
            }
            DIRECTION_ELEVATOR -> {
                longDesc =
                    backendMainActivityInterface.getString("navigation_item_after_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter_elevator")
                shortDesc =
                    backendMainActivityInterface.getString("navigation_item_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter")
            }
            DIRECTION_DESTINATION_REACHED ->{
                // Example: 0.4 rounds to 0, so only the reached-destination text is shown.
                if(roundedDistance >= 1) {
                    longDesc = backendMainActivityInterface.getString("navigation_item_after_in") + " " +
                            roundedDistance + backendMainActivityInterface.getString("navigation_item_meter") +
                            ": " + backendMainActivityInterface.getString("navigation_item_reached_destination")
                }else{
                    longDesc = backendMainActivityInterface.getString("navigation_item_reached_destination")
                }
                shortDesc = longDesc
            }
            else -> {
                if(direction.startsWith(DIRECTION_STAIRS_TO_LEVEL)){
                    val level = getLevelFromDirection(direction)
                    // A negative level gets a leading zero instead of a minus sign. For example,
                    // -2 becomes "02".
                    val levelString: String = if(level < 0){
                        "0" + abs(level);
                    } else{
                        level.toString()
                    }
                    longDesc = backendMainActivityInterface.getString("navigation_item_takeStairs") + " " + levelString
                    shortDesc = backendMainActivityInterface.getString("navigation_item_toFloorNo") + " " + levelString
                } else if(direction.startsWith(DIRECTION_ELEVATOR_TO_LEVEL)){
                    val level = getLevelFromDirection(direction)
                    val levelString: String = if(level < 0){
                        "0" + abs(level)
                    } else{
                        level.toString()
                    }
                    // Short texts for both level codes share the "navigation_item_toFloorNo" key
                    // and differ only in the level.
                    longDesc = backendMainActivityInterface.getString("navigation_item_takeElevator") + " " + levelString
                    shortDesc = backendMainActivityInterface.getString("navigation_item_toFloorNo") + " " + levelString

                }else {
                    longDesc = ""
                    shortDesc = longDesc
                }
            }
        }
        return Instruction_new(
                roundedDistance.toDouble(),
                direction,
                longDesc,
                shortDesc,
                correspondingNode)
    }

    /**
     * Example: "elevator:2" splits into "elevator" and "2" and yields 2. A code that does not
     * split into exactly two parts, such as "stairs", yields -1.
     */
    private fun getLevelFromDirection(directionToLevel : String) : Int{
        val splittedDirection = directionToLevel.split(":".toRegex()).toTypedArray()
        if(splittedDirection.size != 2){
            return -1
        }
        return splittedDirection[1].toInt()
    }

    /**
     * Direction codes are plain strings. The two ending in a colon are prefixes that get a level
     * number appended.
     */
    companion object {
        const val DIRECTION_RIGHT = "right"
        const val DIRECTION_LEFT = "left"
        const val DIRECTION_FORWARD = "forward"
        const val DIRECTION_ELEVATOR_TO_LEVEL = "elevator:"
        const val DIRECTION_STAIRS_TO_LEVEL = "stairs:"
        const val DIRECTION_STAIRS = "stairs"
        const val DIRECTION_ELEVATOR = "elevator"
        const val DIRECTION_DESTINATION_REACHED = "destination"

        /**
         * Centre of the range that determineAngle returns. A straight course measures 180.
         */
        private const val DEGREES_HALF_CIRCLE = 180
        // tolerance value used for deciding whether a curve shall be degraded to a straight way
        private const val TOLERANCE = 25
    }
}
