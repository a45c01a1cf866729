/*
 * Finds walking routes over a graph of nodes (rooms, corridors, stairs, elevators, points of
 * interest) with an A* search, plus lookups and obstacle handling that pass through to
 * NodeManager_new. initialize must run first: it fetches the database handler and loads the node
 * graph, and every other method dereferences nodeManager with !!. A request flows through
 * navigate, which normalizes and validates the two strings and resolves the start node.
 * getNodeFromPOI then turns the destination into an ordered list of candidate end nodes, and
 * calculateRoute searches toward each in turn until one is reachable. The search stores its
 * bookkeeping (previous, f, g) on the shared Node_new objects, so two searches running at once
 * would overwrite each other's state.
 */
package de.elreno.shared.backend.navigation

import de.elreno.shared.PriorityQueue
import de.elreno.shared.backend.database.DBHandlerInterface_new
import de.elreno.shared.backend.obstacles.Obstacle_new
import de.elreno.shared.internal.Common
import de.elreno.shared.millisecondsEpoch
import de.elreno.shared.service.Service

/**
 * Navigationsolution.
 *
 */
object Navigation_new : Service() {

    /**
     * Only the node loading is guarded: if the main activity interface is null, the !! on the
     * first line throws out of initialize instead of setting the failure flag.
     */
    override suspend fun initialize() {
        dbHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        try {
            // If the constructor succeeds but loadFromFile throws, nodeManager stays assigned even
            // though the flag below marks the initialization as failed.
            nodeManager = NodeManager_new(Common.backendMainActivityInterface!!)
            nodeManager!!.loadFromFile()
        } catch (e: Exception) {
            // This is the only place the flag is set, and nothing shown sets it back to false, so
            // a later successful initialize would still report failure.
            failedToInitializeNavigation = true
            println(NAVIGATION_CONSTRUCTOR_LOG_TAG + "Fatal error in navigation")
            println(NAVIGATION_CONSTRUCTOR_LOG_TAG + e.message)
        }
    }

    /**
     * Checks if initialization was successful.
     * Only returns true if an error occurred,
     * else returns false.
     * Checking this value is only necessary
     * if trying to access Navigation before calling it.
     * If this method returns false, this indicates that
     * Navigation was initialized properly and requesting
     * Navigation objects like 'NodeManager' is possible.
     *
     * @return true if Navigation did not initialize properly.
     */
    fun navigationFailedToInitializeProperly(): Boolean = failedToInitializeNavigation

    /**
     * Requests the navigation calculation between two rooms or nodes. Rooms can be chosen by their room names,
     * nodes by their integer ids.
     *
     * @param start start of the navigation
     * @param destination destination of the navigation
     * @return List of Nodes that represent the shortest path between start and destination.
     */
    @Throws(
        NoNodeToExpandFoundException::class,
        InputEmptyException::class,
        InputEqualException::class,
        InvalidStartPointException::class,
        StartPointNotExistException::class,
        EndpointNoExistException::class
    )
    /**
     * Returns the path from the start node to the first reachable destination candidate, with both
     * ends included. Validation exceptions are thrown through require's lazy message lambda, so
     * callers see the custom exception types and not IllegalArgumentException.
     */
    fun navigate(start: String, destination: String): List<Node_new> {
        var start = start
        var destination = destination
        // Reset node values
        for (n in allNodes) {
            // calculateRoute keeps its search state on the nodes themselves, so values left by an
            // earlier search are cleared here. The reset runs before validation, so even rejected
            // inputs clear it.
            n.previous = null
            n.f = 0.0
            n.g = 0.0
        }

        // If the start input contains a label ending in ": ", only keep the part behind it
        if (start.contains(":")) {
            // Keeps the trimmed text after the first colon, e.g. "Raum: H1.201" becomes
            // "H1.201".
            start = start.substring(start.indexOf(":") + 1).trim()
        }

        // If the destination input contains a label ending in ": ", only keep the part behind it
        if (destination.contains(":")) {
            // Only the first colon counts, so "a: b: c" becomes "b: c", and a string ending in a
            // colon becomes empty and is rejected by the empty check.
            destination = destination.substring(destination.indexOf(":") + 1).trim()
        }

        // START POINT SETUP
        // get Node by parsing a numeric id
        var startNode: Node_new? = null
        // The leading minus is stripped only for the digit test, and the original string is what
        // gets parsed, so "-12" looks up id -12. Digit strings beyond the Int range make toInt
        // throw NumberFormatException. Non-numeric input leaves startNode null, and the room-name
        // lookup happens later.
        run {
            var startTemp = start
            if (startTemp.startsWith("-")) {
                startTemp = startTemp.substring(1)
            }
            if (isNumeric(startTemp)) {
                startNode = nodeManager!!.getNodeByID(start.toInt())
            }
        }

        // END POINT SETUP
        // get Node by parsing a numeric id
        var endNode: Node_new? = null
        // endNode stays null for room names and POI labels; getNodeFromPOI resolves those. A
        // numeric id that matches no node also leaves it null, and then the destination has to
        // pass the existence check by name instead.
        run {
            var destinationTemp = destination
            if (destinationTemp.startsWith("-")) {
                destinationTemp = destinationTemp.substring(1)
            }
            if (isNumeric(destinationTemp)) {
                endNode = nodeManager!!.getNodeByID(destination.toInt())
            }
        }

        // CHECK FOR VALID INPUTS
        // 3. Check if both are not empty
        require(!(destination.isEmpty() || start.isEmpty())) {
            // The checks run in the order 3, 1, 2, so two empty strings are reported as empty
            // rather than equal.
            throw InputEmptyException()
        }
        // 1. Check if inputs are the same
        require(start != destination) {
            // The comparison uses the colon-stripped values and is case-sensitive, so "Raum: A"
            // and "A" count as equal, while "a" and "A" do not.
            throw InputEqualException()
        }
        // 2. Check if starting point is valid(no POIs like toilets or first aid)
        require(start != Common.backendMainActivityInterface!!.getString("roomFunction_toilet") && start != Common.backendMainActivityInterface!!.getString(
            "roomFunction_exit"
        ) && start != Common.backendMainActivityInterface!!.getString("roomFunction_toilet_wc") && start != Common.backendMainActivityInterface!!.getString(
            "roomFunction_first_aid_room"
        ) && start != Common.backendMainActivityInterface!!.getString("roomFunction_defi") && start != Common.backendMainActivityInterface!!.getString(
            "roomFunction_rallying_point"
        ) && start != Common.backendMainActivityInterface!!.getString("poi_ruheraum") && start != Common.backendMainActivityInterface!!.getString(
            "poi_Stillraum"
        ) && start != Common.backendMainActivityInterface!!.getString("poi_Wickelraum")) {
            // POI labels name a category that can match several places, and a route needs one
            // concrete start node, so any start equal to one of these localized labels is refused.
            throw InvalidStartPointException()
        }

        // 4. Check if starting point exists
        require((startNode != null
                || nodeManager!!.getNodeByRoomNr(start) != null || (start == Common.backendMainActivityInterface!!.getString(
            "roomFunction_canteen"
        ) || start == Common.backendMainActivityInterface!!.getString("roomFunction_tram") || start == Common.backendMainActivityInterface!!.getString(
            "roomFunction_tram_alternative"
        )))  // canteen and tram inputs are accepted here; tram starts are rejected below
        ) {
            // A canteen or tram start passes here without a matching node, but it still fails
            // below: a missing node throws StartPointNotExistException, and a tram label throws
            // InvalidStartPointException.
            throw StartPointNotExistException()
        }

        // 5. Check if endpoint exists
        require((endNode != null
                || nodeManager!!.getNodeByRoomNr(destination) != null ||
                (destination == Common.backendMainActivityInterface!!.getString("roomFunction_toilet") || destination == Common.backendMainActivityInterface!!.getString(
                    "roomFunction_exit"
                ) || destination == Common.backendMainActivityInterface!!.getString("roomFunction_toilet_wc") || destination == Common.backendMainActivityInterface!!.getString(
                    "roomFunction_first_aid_room"
                ) || destination == Common.backendMainActivityInterface!!.getString("roomFunction_defi") || destination == Common.backendMainActivityInterface!!.getString(
                    "roomFunction_rallying_point"
                ) || destination == Common.backendMainActivityInterface!!.getString("canteen_mensa_x") || destination == Common.backendMainActivityInterface!!.getString(
                    "roomFunction_tram"
                ) || destination == Common.backendMainActivityInterface!!.getString("roomFunction_tram_alternative") || destination == Common.backendMainActivityInterface!!.getString(
                    "poi_Wickelraum"
                ) || destination == Common.backendMainActivityInterface!!.getString("poi_ruheraum") || destination == Common.backendMainActivityInterface!!.getString(
                    "roomFunction_firstAidKit"
                ) ||
                        (destination == Common.backendMainActivityInterface!!.getString("poi_Stillraum") || destination == Common.backendMainActivityInterface!!.getString(
                            "roomFunction_lernort_einzelarbeit"
                        ) || destination == Common.backendMainActivityInterface!!.getString(
                            "roomFunction_lernort_eltern_kind"
                        ) || destination == Common.backendMainActivityInterface!!.getString(
                            "roomFunction_lernort_gruppenarbeit"
                        ) || destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_medien") || destination == Common.backendMainActivityInterface!!.getString(
                            "romFunction_lernort_pc_arbeitsplatz"
                        ) || destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_general") || destination == Common.backendMainActivityInterface!!.getString(
                            "lernorte_alternative_arbeitsraum"
                        ) || destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_freie_raume") || destination == Common.backendMainActivityInterface!!.getString(
                            "lernorte_alternative_gruppenraum"
                        ) || destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_gruppentische") || destination == Common.backendMainActivityInterface!!.getString(
                            "lernorte_alternative_arbeitsplaetze"
                        ) || destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_sitzmoeglichkeiten") || destination == Common.backendMainActivityInterface!!.getString(
                            "lernrote_alternative_sitzplaetze"
                        ) || destination == Common.backendMainActivityInterface!!.getString(
                            "lernorte_alternative_arbeitsraum"
                        ))))
        ) {
            // not a Room and not Poi
            throw EndpointNoExistException()
        }

        // get start by room nr
        if (startNode == null) {
            // By this point the input is known to be either a parsed id that resolved, or a name
            // to look up here.
            startNode = nodeManager!!.getNodeByRoomNr(start)
        }
        if (startNode == null) {
            throw StartPointNotExistException()
        }
        // tram stops are no valid starting points
        if (start == Common.backendMainActivityInterface!!.getString("roomFunction_tram") || start == Common.backendMainActivityInterface!!.getString(
                "roomFunction_tram_alternative"
            )
        ) {
            // This runs after the node lookup, so a tram label with no node of that name is
            // reported as non-existent rather than invalid.
            throw InvalidStartPointException()
        }
        // Passing false keeps the filter that only lets the route pass through the listed room
        // types, such as lecture halls and labs, when they are the start or the end.
        return calculateRoute(
            startNode!!,
            getNodeFromPOI(
                start,
                destination,
                startNode!!,
                endNode
            ), false
        )
    }

    /**
     * Accepts only one or more digits, with no sign; the empty string does not match.
     */
    private fun isNumeric(toCheck: String): Boolean {
        return toCheck.matches("\\d+".toRegex())
    }

    /**
     * These exception types carry only their fixed message text. InvalidStartPointException is
     * thrown from two different checks in navigate.
     */
    class InputEmptyException : Exception("At least one Input is empty")
    class InputEqualException : Exception("Inputs are equal")
    class InvalidStartPointException : Exception("StartPoint not valid")
    class StartPointNotExistException : Exception("StartPoint does not exist")
    class EndpointNoExistException : Exception("Endpoint does not exist")

    /**
     * this function returns the node of interest in case the user has entered a poi instead of a room
     * that would be closets to the starting point ( start node )
     * @param start user start
     * @param destination user entered destination that is supposed to be a poi
     * @param fromNode node from which the closest POIs are searched
     * @param toNode destination node, if already known
     */
    @Throws(EndpointNoExistException::class)
    fun getNodeFromPOI(
        start: String,
        destination: String,
        fromNode: Node_new,
        toNode: Node_new?
    ): List<Node_new> {
        /**
         * destination is reassigned for the tram and canteen cases, and toNode may be replaced.
         * The branches are tested in order, and the first one whose localized label matches wins.
         */
        var destination = destination
        var toNode = toNode
        /**
         * Stays empty for plain room destinations, so the result then holds only toNode.
         */
        var nodesOfInterest: MutableList<Node_new> = ArrayList()
        if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_toilet") || destination == Common.backendMainActivityInterface!!.getString(
                "roomFunction_toilet_wc"
            )
        ) {
            // calculateRoute tries the candidates in the order this list has them, so the order
            // getClosestPOIs returns decides which place is preferred.
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_TOILET)
        } else if (destination.contains(Common.backendMainActivityInterface!!.getString("roomFunction_exit"))) {
            // This uses contains instead of equality, so any destination that includes the exit
            // label, such as a longer phrase, selects entrances.
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_ENTRANCE)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_rallying_point")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_RALLYINGPOINT)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_defi")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_DEFI)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_firstAidKit")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_FIRST_AID_KIT)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_first_aid_room")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_FIRSTAIDROOM)
        } else if (destination == Common.backendMainActivityInterface!!.getString("poi_Wickelraum")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_CHANGING_ROOM)
        } else if (destination == Common.backendMainActivityInterface!!.getString("poi_Stillraum")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_NURSING_ROOM)
        } else if (destination == Common.backendMainActivityInterface!!.getString("poi_ruheraum")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_RELAXATION_ROOM)
        } else if (destination == Common.backendMainActivityInterface!!.getString("romFunction_lernort_pc_arbeitsplatz")) { // PCs
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_PC_ARBEITSPLATZ)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_medien")) { // Media
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_MEDIEN)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_gruppenarbeit")) { // Group learning
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_GRUPPENARBEIT)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_eltern_kind")) { // Learning place w children
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_ELTERN_KIND)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_einzelarbeit")) { // Individual learning places
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_EINZELARBEIT)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_lernort_general")) { // All learning places
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_arbeitsplaetze")) {
            // The alternative learning-place labels are synonyms: most of them map to the general
            // learning-room category, while the group-room and group-table labels map to the
            // group-work category.
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_arbeitsraum")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_freie_raume")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_gruppenraum")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_GRUPPENARBEIT)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_gruppentische")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, Node_new.LERNORT_GRUPPENARBEIT)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_arbeitsplaetze")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernorte_alternative_sitzmoeglichkeiten")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("lernrote_alternative_sitzplaetze")) {
            nodesOfInterest = nodeManager!!.getClosestPOIs(fromNode, NodeManager_new.POI_LEARNING_ROOM_GENERAL)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_tram") || destination == Common.backendMainActivityInterface!!.getString(
                "roomFunction_tram_alternative"
            )
        ) {
            // When the start is the Wellensiek label or the Wellensiek stop, the University stop
            // is chosen, and the reverse for the University stop. Otherwise the nearer stop is
            // chosen by getModdedEucDist. Because the comparison is strict, a tie such as 40.0
            // against 40.0 picks Wellensiek.
            destination =
                if (start == Common.backendMainActivityInterface!!.getString("roomFunction_Wellensiek")) {
                    Common.backendMainActivityInterface!!.getString("roomFunction_tram_University")
                } else if (start == Common.backendMainActivityInterface!!.getString("roomFunction_tram_Wellensiek")) {
                    Common.backendMainActivityInterface!!.getString("roomFunction_tram_University")
                } else if (start == Common.backendMainActivityInterface!!.getString("roomFunction_tram_University")) {
                    Common.backendMainActivityInterface!!.getString("roomFunction_tram_Wellensiek")
                } else {
                    val startDistToUni = Node_new.getModdedEucDist(
                        fromNode,
                        nodeManager!!.getNodeByRoomNr(
                            Common.backendMainActivityInterface!!.getString("roomFunction_tram_University")
                        )
                    )
                    val startDistToWellensiek = Node_new.getModdedEucDist(
                        fromNode,
                        nodeManager!!.getNodeByRoomNr(
                            Common.backendMainActivityInterface!!.getString("roomFunction_tram_Wellensiek")
                        )
                    )
                    if (startDistToUni < startDistToWellensiek) {
                        Common.backendMainActivityInterface!!.getString("roomFunction_tram_University")
                    } else {
                        Common.backendMainActivityInterface!!.getString("roomFunction_tram_Wellensiek")
                    }
                }
            // This replaces any numeric endNode passed in. nodesOfInterest is still empty here, so
            // the tram stop becomes the only candidate.
            toNode = nodeManager!!.getNodeByRoomNr(destination)
        } else if (destination == Common.backendMainActivityInterface!!.getString("roomFunction_canteen")) {
            destination = Common.backendMainActivityInterface!!.getString("roomFunction_canteen")
            // The canteen label is looked up directly as a room name; no category search is made.
            toNode = nodeManager!!.getNodeByRoomNr(destination)
        } else if (toNode == null) {
            // An id already resolved in navigate is kept; otherwise the destination is treated as
            // a room name.
            toNode = nodeManager!!.getNodeByRoomNr(destination)
        }
        /**
         * This is reached, for example, when a POI category has no matching nodes near fromNode
         * and no explicit node was given.
         */
        if (toNode == null && nodesOfInterest.size == 0) {
            throw EndpointNoExistException()
        }
        if (toNode != null) {
            // The explicit node is appended last, so with POI candidates present it is tried only
            // after all of them fail.
            nodesOfInterest.add(toNode)
        }
        return nodesOfInterest
    }

    /**
     * Runs one A* search per candidate and returns the first path found, ordered from start to
     * end. A failed candidate moves on to the next one, and only the last candidate's failure is
     * rethrown. An empty endNodes list returns an empty route without searching. Node g and
     * previous values are not reset between candidates.
     */
    @Throws(NoNodeToExpandFoundException::class)
    private fun calculateRoute(
        startNode: Node_new,
        endNodes: List<Node_new>,
        doNotAvoidRoutesThroughRooms: Boolean
    ): List<Node_new> {
        // Used only for the elapsed-time printout at the end.
        val startTimeMillis = millisecondsEpoch()
        // Preferences are read again on each call, so a changed setting applies to the next route.
        val disabilities = setDisabilities()
        val routeToDestination = ArrayList<Node_new>()
        for (i in endNodes.indices) {
            val endNode = endNodes[i]
            // Each candidate has its own try, so NoNodeToExpandFoundException from one search
            // falls through to the next candidate.
            try {
                // Initialize costs; the estimated cost of a node is the distance from start to destination + distance from this
                // node to the destination
                startNode.f = 0.0
                // The set of nodes which should be visited
                val openSet = PriorityQueue(1000) { x: Node_new, y: Node_new -> x.f.compareTo(y.f) }

                // Add the start node
                openSet.add(startNode)
                // The set of visited nodes
                val closedSet: MutableSet<Node_new> = HashSet<Node_new>()
                /**
                 * To retrieve the shortest path, for each Node, save the Node which leads to it by
                 * building a shortest path
                 */
                var current = openSet.poll()
                // building all ways to all nodes
                while (current != null && current != endNode) {
                    // The filters below are checked in order, and any failure skips the neighbor.
                    // A preference flag set to true means that kind of node is avoided.
                    for (neighbor in current.neighbors) {
                        // skip existing barriers
                        if (neighbor.isBlocked) {
                            // isBlocked is checked regardless of preferences, so a blocked node is
                            // never entered.
                            continue
                        }
                        if (neighbor.isCrowded && disabilities[DISABILITY_CROWD]) {
                            continue
                        } else if (neighbor.isStairway && disabilities[DISABILITY_STAIRWAYS]) {
                            continue
                        } else if (neighbor.isElevator && disabilities[DISABILITY_ELEVATOR]) {
                            continue
                        } else if (neighbor.isManualDoor && disabilities[DISABILITY_MANUAL_DOORS]) {
                            continue
                        } else if (closedSet.contains(neighbor)) {
                            continue
                        } else if (current.isBarrierFree || !disabilities[DISABILITY_STAIRWAYS]) {
                            // the neighbor may be entered
                        } else {
                            // When stairways are avoided, a neighbor may be entered only from a
                            // barrier-free current node. For example, stepping out of a
                            // non-barrier-free corridor node is refused even if the neighbor
                            // itself is level.
                            continue
                        }
                        // unless allowed, only pass through these room types if they are start or end of the route
                        if (doNotAvoidRoutesThroughRooms || ((neighbor.name != "Pers. Arbeitsraum" && neighbor.name != "Seminarraum" && neighbor.name != "Stinkraum" && neighbor.name != "Labor" && neighbor.name != "Präparationsraum" && neighbor.name != "Sammlungsraum" && neighbor.name != "Praktikumsraum" && neighbor.name != "Besprechungsraum" && neighbor.name != "Aufenthaltsraum" && neighbor.name != "Putzraum" && neighbor.name != "Seminar" && neighbor.name != "Konstruktionsraum" && neighbor.name != "Pa-Raum" && neighbor.name != "Sammlung" && neighbor.name != "ADV-Unterrichtsraum" && neighbor.name != "Elektronikwerkstatt" && neighbor.name != "Geschlossenes Buchmagazin" && neighbor.name != "Lüftungszentrale" && neighbor.name != "Theater" &&
                                    !neighbor.name!!.contains("Hörsaal")) || neighbor == startNode || neighbor == endNode)) {

                            // Extra cost applies only when neither stairs nor elevators are
                            // avoided and current has a predecessor. A stairway node at
                            // indoorLevel 100, between stairway nodes whose levels differ by more
                            // than 2, adds 10: levels 0 to 3 differ by 3. An elevator node at
                            // level 100, between elevator nodes whose levels differ by less than
                            // 3, also adds 10: levels 0 to 1 differ by 1. Large jumps therefore
                            // cost more by stairs, and small ones cost more by elevator.
                            var additionalCost = 0
                            val previousNode = current.previous
                            if (previousNode != null && !disabilities[DISABILITY_STAIRWAYS] && !disabilities[DISABILITY_ELEVATOR]) {
                                if (current.isStairway && current.indoorLevel == 100 && neighbor.isStairway && current.previous!!.isStairway && Math.abs(current.previous!!.indoorLevel - neighbor.indoorLevel) > 2) {
                                    // additionale Costs for changes in indoorLevel with stairs as transportation-means
                                    additionalCost = 10
                                } else if (!current.isElevator || current.indoorLevel != 100 || !neighbor.isElevator || !current.previous!!.isElevator || Math.abs(
                                        current.previous!!.indoorLevel - neighbor.indoorLevel
                                    ) >= 3
                                ) {
                                    // no additional costs
                                    additionalCost = 0
                                } else {
                                    // additionale costs for small indoorlevel changes with elevators
                                    additionalCost = 10
                                }
                            }

                            // The old predecessor is saved so it can be restored if this path
                            // turns out not to be shorter.
                            val neighborsPreviousNode: Node_new? = neighbor.previous
                            neighbor.previous = current
                            // The step cost from current to neighbor is getModdedEucDist plus any
                            // extra cost added above.
                            val gScoreTentative: Double =
                                current.g + Node_new.getModdedEucDist(current, neighbor) + additionalCost
                            // not a better path
                            if (openSet.contains(neighbor) && gScoreTentative >= neighbor.g) {
                                // less steps if path
                                neighbor.previous = neighborsPreviousNode
                            } else {
                                // Reached when the neighbor is not yet in the open set or the new
                                // path is shorter. For a node outside the open set, neighbor.g is
                                // overwritten without comparing it to its old value.
                                neighbor.g = gScoreTentative
                                // f is g plus getModdedEucDist to the current candidate endNode,
                                // which is used as the estimate of the remaining distance.
                                val fScore: Double = gScoreTentative + Node_new.getModdedEucDist(endNode, neighbor)
                                // if in openset update score and its place in the queue
                                if (openSet.contains(neighbor)) {
                                    neighbor.f = fScore
                                    // After the f change, update must be called so the queue
                                    // reorders the node; otherwise poll could return nodes out of
                                    // order.
                                    openSet.update(neighbor)
                                } else {
                                    // if not in openSet yet update score and add to open set
                                    neighbor.f = fScore
                                    openSet.add(neighbor)
                                }
                            }
                        }
                    }
                    // The check runs before current is closed: once nothing is left to poll, the
                    // candidate is unreachable under the current filters and preferences.
                    if (openSet.isEmpty()) {
                        throw NoNodeToExpandFoundException()
                    }
                    // Add the current node to the closed set
                    closedSet.add(current)
                    // And fetch the next one
                    current = openSet.poll()
                }
                // If startNode is itself the candidate, the loop never runs and the route is just
                // the start node.
                routeToDestination.add(current!!)
                // found shortest route to endNode
                // Return the list of nodes representing the shortest path between start and destination
                while (current != null && current != startNode) {
                    // track back the nodes to start node
                    current = current.previous!!
                    // Following previous links backward and inserting at index 0 yields a list in
                    // start-to-end order. This relies on every node on the path having a previous
                    // link, ending at startNode.
                    routeToDestination.add(0, current)
                }
                // Stops after the first candidate that is reached, so later candidates are never
                // searched.
                break
            } catch (noNodeToExpand: NoNodeToExpandFoundException) {
                // Failures before the last candidate are swallowed; routeToDestination is filled
                // only after a successful search, so it holds no partial path.
                if (i == endNodes.size - 1) {
                    throw noNodeToExpand
                }
            }
        }
        val timeDiff = millisecondsEpoch() - startTimeMillis
        // Prints the elapsed milliseconds for all the searches made in this call.
        println("bla, calculate$timeDiff")
        return routeToDestination
    }

    class NoNodeToExpandFoundException : Exception("No Node to expand found")

    @Throws(NoNodeToExpandFoundException::class)
    fun navigateTest(from: String, to: Int, test: Boolean) {
        val startNode: Node_new = nodeManager!!.getNodeByRoomNr(from)!!
        val endNodes: MutableList<Node_new> = ArrayList<Node_new>()
        endNodes.add(nodeManager!!.getNodeByID(to)!!)
        calculateRoute(startNode, endNodes, test)
    }

    @Throws(NoNodeToExpandFoundException::class)
    fun navigateTest(from: String, to: Node_new, test: Boolean) {
        val startNode: Node_new = nodeManager!!.getNodeByRoomNr(from)!!
        val endNodes: MutableList<Node_new> = ArrayList<Node_new>()
        endNodes.add(to)
        calculateRoute(startNode, endNodes, test)
    }

    /**
     * Each flag means "avoid this". The "automatic_door" setting sets the flag that skips
     * manual-door nodes. Without a database handler, all four flags stay false and nothing is
     * avoided.
     */
    private fun setDisabilities(): BooleanArray {
        val disabilities = BooleanArray(4)
        if (this.dbHandler != null) {
            disabilities[DISABILITY_STAIRWAYS] = dbHandler!!.getBoolean("stairs")
            disabilities[DISABILITY_ELEVATOR] = dbHandler!!.getBoolean("lifts")
            disabilities[DISABILITY_CROWD] = dbHandler!!.getBoolean("people")
            disabilities[DISABILITY_MANUAL_DOORS] = dbHandler!!.getBoolean("automatic_door")
        } else {
            disabilities[DISABILITY_STAIRWAYS] = false
            disabilities[DISABILITY_ELEVATOR] = false
            disabilities[DISABILITY_CROWD] = false
            disabilities[DISABILITY_MANUAL_DOORS] = false
        }
        return disabilities
    }

    /**
     * Reading this before nodeManager is assigned throws NullPointerException; navigate reads it
     * first thing.
     */
    val allNodes: List<Node_new>
        get() = nodeManager!!.nodes

    /**
     * Delegates directly to nodeManager and needs a successful initialize.
     */
    val allRooms: List<String>
        get() = nodeManager!!.getAllRooms()

    /**
     * Delegates to nodeManager; the result is nullable, so callers must handle null.
     */
    fun getNextObstacleInRange(
        latitude: Double,
        longitude: Double,
        level: Int,
        zoomLevel: Int
    ): Obstacle_new? {
        return nodeManager!!.getNextObstacleInRange(latitude, longitude, level, zoomLevel)
    }

    /**
     * Delegates directly to nodeManager.blockObstacle with the same arguments.
     */
    fun block(lat: Double, lon: Double, level: Int, obstacleType: Int): Obstacle_new? {
        return nodeManager!!.blockObstacle(lat, lon, level, obstacleType)
    }

    fun unBlock(obstacle: Obstacle_new) {
        nodeManager!!.unblockObstacle(obstacle)
    }

    fun getClosestRoomToCoordinates(lat: Double, lon: Double, level: Int): String {
        // Throws NullPointerException when no room node is found or the node found has no room
        // name.
        return nodeManager!!.getClosestRoomNodeToCoordinates(lat, lon, level)!!.roomName!!
    }

    fun getNodeByName(name: String): Node_new? {
        return nodeManager!!.getNodeByRoomNr(name)
    }

    /**
     * Returns -1 when the string, null included, is not a key in refIdMap.
     */
    fun getIdFromString(string: String?): Int {
        return if (nodeManager!!.refIdMap
                .containsKey(string)
        ) nodeManager!!.refIdMap[string]!! else -1
    }

    fun getNodeByID(id: Int): Node_new? {
        return nodeManager!!.getNodeByID(id)
    }

    /**
     * Read through navigationFailedToInitializeProperly.
     */
    private var failedToInitializeNavigation = false
    private val NAVIGATION_CONSTRUCTOR_LOG_TAG = "NavigationConstructor"

    private val OSM = "osm"
    private val READING_ERROR = "no .osm.xml header"

    // indices into the array of user preferences about what to avoid in routing
    private val DISABILITY_STAIRWAYS: Int = 0
    /**
     * These indices must stay within 0 to 3 to fit the BooleanArray(4) built in setDisabilities.
     */
    private val DISABILITY_ELEVATOR: Int = 1
    private val DISABILITY_CROWD: Int = 2
    private val DISABILITY_MANUAL_DOORS: Int = 3

    private var dbHandler: DBHandlerInterface_new? = null  // database handler, in order to check user preferences

    /**
     * Set by initialize; every delegating method uses it with !!, so calling any of them before
     * initialize throws NullPointerException.
     */
    private var nodeManager: NodeManager_new? = null
}
