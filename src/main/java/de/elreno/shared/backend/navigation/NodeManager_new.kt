/*
 * Builds an in-memory indoor routing graph from a routing XML document and answers room, obstacle
 * and point-of-interest queries over it. loadFromFile must run first. It parses node elements into
 * Node_new objects, kept both in the ordered nodes list and in idNodeMap by id. It then links
 * those nodes as neighbours from way elements and marks as blocked every node that a stored
 * obstacle lists. After loading, blockObstacle and unblockObstacle change the blocked flags of the
 * shared Node_new objects and keep the matching Obstacle_new records in the database handler,
 * which also supplies the toilet filter settings; lookups scan nodes linearly and rank results by
 * getModdedEucDist.
 */
package de.elreno.shared.backend.navigation

import de.elreno.shared.log
import de.elreno.shared.measureTime
import de.elreno.shared.backend.database.DBHandlerInterface_new
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new
import de.elreno.shared.backend.navigation.Node_new.Companion.getModdedEucDist
import de.elreno.shared.backend.obstacles.Obstacle_new
import de.elreno.shared.internal.Constants
import de.elreno.shared.internal.Platform
import de.elreno.shared.xml.XMLDocument
import java.io.IOException
import kotlin.math.abs
import kotlin.math.pow

/**
 * Each instance holds its own graph; the database handler is read once from the given interface
 * when the object is constructed.
 */
class NodeManager_new constructor(backendMainActivityInterface: BackendMainActivityInterface_new) {

    /**
     * Becomes true only after loadFromFile has finished all three loading steps; nothing in this
     * class resets it.
     */
    var isLoaded = false
    /**
     * Nodes in document order. The linear scans below rely on this order when distances tie,
     * because the first match wins.
     */
    val nodes = mutableListOf<Node_new>()

    /**
     * Lookup by node id, used while linking ways. A repeated id keeps only the later node here,
     * while nodes keeps both.
     */
    private val idNodeMap = mutableMapOf<Int, Node_new>()
    /**
     * Maps a room reference to a node id. It is filled only from ref_de, ref_en or ref_es tags
     * that match the platform language, and a reference seen twice keeps the last id.
     */
    val refIdMap = mutableMapOf<String, Int>()

    /**
     * Nullable, yet every use below dereferences it with !!, so obstacle and setting calls throw
     * NullPointerException when the interface supplies no handler.
     */
    private var dbHandler: DBHandlerInterface_new? = backendMainActivityInterface.backendDatabaseHandler


    /**
     * Returns false without touching any state when Platform.readRouting yields null. Parsing
     * errors, such as a missing id attribute, propagate as exceptions and leave isLoaded false.
     */
    @Throws(IOException::class)
    internal fun loadFromFile(): Boolean {
        val routingXml = Platform.readRouting() ?: return false

        var routingDoc: XMLDocument? = null
        // routingDoc is assigned inside the measured lambda, so it has to be nullable here and is
        // unwrapped with !! below.
        log("XML DOC TIME: " + measureTime { routingDoc = XMLDocument(routingXml) })
        val readTime = measureTime {
            // Nodes must be read before ways, since readInAllWays resolves every ref through
            // idNodeMap.
            readInAllNodes(routingDoc!!)
            readInAllWays(routingDoc!!)
        }
        log("READ IN TIME: $readTime")
        // Runs after both reads so that the ids of every stored obstacle are matched against the
        // complete nodes list.
        initBlockedNodes()
        isLoaded = true
        return true
    }

    /**
     * Turns each root-level node element into a Node_new. Child tag elements are applied in
     * document order, so a later tag with the same key overwrites an earlier one.
     */
    private fun readInAllNodes(routingDoc: XMLDocument) {
        val mainChildren = routingDoc.rootNode.getChildren()
        for (item in mainChildren) {
            if (item.name == "node") {
                // id, lat and lon are required. A missing attribute throws NullPointerException
                // and a non-numeric one throws NumberFormatException, which aborts the whole load.
                val id =
                        item.getAttribute("id")!!.toInt()
                val lat = item.getAttribute("lat")!!.toDouble()
                val lon =
                        item.getAttribute("lon")!!.toDouble()
                var roomName: String? = null
                // Starts as an empty string, but a name tag without a v attribute sets it to null.
                var name: String? = ""
                var level: Int? = null
                var area: String? = null
                var isDoor = false
                var isToilet = false
                var isDisabledToilet = false
                var isGenderToilet = false
                var isFemaleToilet = false
                var isMaleToilet = false
                var isManualDoor = false
                var isEntrance = false
                var isFirstAidRoom = false
                var isDefi = false
                var isCrowdly = false
                var isRallyingPoint = false
                var isChangingRoom = false
                var isStillRoom = false
                // Barrier-free by default. Only the exact value "no" clears it, so a tag without v
                // keeps it true.
                var isBarrierfree = true
                var isNursingRoom = false
                var isRelaxationRoom = false
                var isFirstAidKit = false
                var isLearningPlace = false
                var isLearningPlaceIndividual = false
                var isLearningPlaceGroups = false
                var isLearningPlaceFamily = false
                var isLearningPlaceMedia = false
                var isLearningPlacePC = false
                // Stays 0 unless an indoor:offset tag is present; blockObstacle adds it to the
                // level when it looks up a room name.
                var offset = 0
                val nodeChildren = item.getChildren()
                for (nodeChild in nodeChildren) {
                    if (nodeChild.name == "tag") {
                        // k is required on every tag while v may be absent; most flags then
                        // compare null with "yes" and become false, and an amenity tag with any
                        // value other than "toilets" resets isToilet.
                        val attrKey = nodeChild.getAttribute("k")!!
                        val attrValue = nodeChild.getAttribute("v")

                        // Example: on a German platform, the tags ref_de "A1" and then ref "B2"
                        // give roomName "B2", while refIdMap still maps "A1" to this id.
                        when (attrKey) {
                            "indoor:area" -> area = attrValue
                            "indoor:door" -> if (attrValue != null) isDoor =
                                attrValue == "yes"
                            "indoor:level" -> if (attrValue != null) level =
                                attrValue.toInt()
                            "indoor:entrance" -> isEntrance = attrValue == "yes"
                            "indoor:offset" -> offset = attrValue!!.toInt()
                            "amenity" -> isToilet = attrValue == "toilets"
                            "barrier-free" -> isBarrierfree = attrValue != "no"
                            "disabilityToilet" -> isDisabledToilet = attrValue == "yes"
                            "male" -> isMaleToilet = attrValue == "yes"
                            "female" -> isFemaleToilet = attrValue == "yes"
                            "allGender" -> isGenderToilet = attrValue == "yes"
                            "name" -> name = attrValue
                            "ref" -> roomName = attrValue
                            "ref_de" ->
                                if (Platform.getLanguage() == Constants.LANGUAGE_GERMAN) {
                                    // Only the tag for the current platform language sets roomName
                                    // and is indexed, whereas the plain ref tag sets roomName in
                                    // every language.
                                    roomName = attrValue
                                    // A language tag without v throws NullPointerException here,
                                    // but only when that language is active.
                                    refIdMap[attrValue!!] = id
                                }
                            "ref_en" ->
                                if (Platform.getLanguage() == Constants.LANGUAGE_ENGLISH) {
                                    roomName = attrValue
                                    refIdMap[attrValue!!] = id
                                }
                            "ref_es" ->
                                if (Platform.getLanguage() == Constants.LANGUAGE_SPANISH) {
                                    roomName = attrValue
                                    refIdMap[attrValue!!] = id
                                }
                            "manualDoor" -> isManualDoor = attrValue == "yes"
                            "firstHelpRoom" -> isFirstAidRoom = attrValue == "yes"
                            "firstAidKit" -> isFirstAidKit = attrValue == "yes"
                            "rallyingPoint" -> isRallyingPoint = attrValue == "yes"
                            "crowdly" -> isCrowdly = attrValue == "yes"
                            "defi" -> isDefi = attrValue == "yes"
                            "changingRoom" -> isChangingRoom = attrValue == "yes"
                            "stillRoom" -> isStillRoom = attrValue == "yes"
                            "relaxationRoom" -> isRelaxationRoom = attrValue == "yes"
                            "lernort" -> isLearningPlace = attrValue == "yes"
                            "lernortEinzelarbeit" -> isLearningPlaceIndividual = attrValue == "yes"
                            "lernortGruppenarbeit" -> isLearningPlaceGroups = attrValue == "yes"
                            "lernortElternKind" -> isLearningPlaceFamily = attrValue == "yes"
                            "lernortMedien" -> isLearningPlaceMedia = attrValue == "yes"
                            "lernortPCArbeitsplatz" -> isLearningPlacePC = attrValue == "yes"
                        }
                    }
                }
                // The area tag decides between elevator and stairway. The two are exclusive, and
                // any other area value leaves both false.
                var isElevator = false
                var isStairway = false
                if (area != null) {
                    if (area == "stairways") isStairway = true
                    else if (area == "elevator") isElevator = true
                }

                // Every node starts unblocked, and initBlockedNodes applies stored blocks later.
                // The stillRoom tag feeds nursingRoom, and the level falls back to DEFAULT_LEVEL
                // when no indoor:level tag is present.
                val newNode = Node_new(
                    id = id,
                    lat = lat,
                    lon = lon,
                    indoorLevel = level ?: DEFAULT_LEVEL,
                    door = isDoor,
                    elevator = isElevator,
                    stairway = isStairway,
                    roomName = roomName,
                    name = name,
                    toilets = isToilet,
                    femaleToilets = isFemaleToilet,
                    maleToilets = isMaleToilet,
                    manualDoor = isManualDoor,
                    blocked = false,
                    entry = isEntrance,
                    firstAidRoom = isFirstAidRoom,
                    defibrillator = isDefi,
                    rallyingPoint = isRallyingPoint,
                    disabledToilet = isDisabledToilet,
                    allGender = isGenderToilet,
                    crowded = isCrowdly,
                    changingRoom = isChangingRoom,
                    nursingRoom = isStillRoom,
                    relaxationRoom = isRelaxationRoom,
                    firstAidKit = isFirstAidKit,
                    lernort = isLearningPlace,
                    lernortEinzelarbeit = isLearningPlaceIndividual,
                    lernortGruppenarbeit = isLearningPlaceGroups,
                    lernortElternKind = isLearningPlaceFamily,
                    lernortMedien = isLearningPlaceMedia,
                    lernortPCArbeitsplatz = isLearningPlacePC,
                    barrierFree = isBarrierfree,
                    offset = offset
                )
                nodes.add(newNode)
                // A repeated id replaces the earlier map entry, so ways link to the later node
                // only.
                idNodeMap[id] = newNode
            }
        }
    }

    /**
     * Links consecutive nd refs of each way in both directions. Example: refs [1,2,3] add 1→2 at
     * i=0, 2→3 and 2→1 at i=1, and 3→2 at i=2. A way with two refs is linked by the two end
     * branches, and a way without nd elements adds nothing.
     */
    internal fun readInAllWays(routingDocument: XMLDocument) {
        val children = routingDocument.rootNode.getChildren()
        for (item in children) {
            if (item.name == "way") {
                val subChildren = item.getChildren()
                val wayRefs = mutableListOf<String>()
                for (subChild in subChildren) {
                    if (subChild.name == "nd") {
                        // ref is required on each nd; a missing one throws NullPointerException
                        // out of the load.
                        wayRefs.add(subChild.getAttribute("ref")!!)
                    }
                }
                for (i in wayRefs.indices) {
                    // Interior positions link to both neighbours, while index 0 and the last index
                    // link only inward.
                    if (i > 0 && i < wayRefs.size - 1) {
                        // An unknown id or a bad number here is caught and logged, and the way
                        // continues. If only the second lookup fails, the forward link already
                        // added stays in place.
                        try {
                            idNodeMap[wayRefs[i].toInt()]!!
                                .addNeighbor(
                                    idNodeMap[wayRefs[i + 1].toInt()]!!
                                )
                            idNodeMap[wayRefs[i].toInt()]!!
                                .addNeighbor(
                                    idNodeMap[wayRefs[i - 1].toInt()]!!
                                )
                        } catch (ex: Exception) {
                            log("Fatal error parsing ways")
                        }
                    } else {
                        if (i == 0) {
                            // malformed ids throw here, outside the try
                            wayRefs[i].toInt()
                            // With a single nd, wayRefs[1] throws IndexOutOfBoundsException here,
                            // also outside the try, and the load aborts.
                            wayRefs[i + 1].toInt()
                            try {
                                idNodeMap[wayRefs[i].toInt()]!!
                                    .addNeighbor(
                                        idNodeMap[wayRefs[i + 1].toInt()]!!
                                    )
                            } catch (ex: Exception) {
                                // unknown neighbours are skipped silently
                            }
                        } else {
                            // Last position of a way with two or more refs; it links back to the
                            // previous ref.
                            try {
                                idNodeMap[wayRefs[i].toInt()]!!
                                    .addNeighbor(
                                        idNodeMap[wayRefs[i - 1].toInt()]!!
                                    )
                            } catch (ex: Exception) {
                                // unknown neighbours are skipped silently
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-applies the blocks of every stored obstacle. It only sets blocks and never clears them,
     * and ids that match no node are ignored.
     */
    private fun initBlockedNodes() {
        val obstacles = dbHandler!!.getObstacles()
        val blockedNodeIds = mutableListOf<Int>()
        for (obstacle in obstacles) {
            blockedNodeIds.addAll(obstacle.blockedNodesIDs)
        }
        // Skips the scan over nodes when no stored obstacle lists any id.
        if (blockedNodeIds.size != 0) {
            for (node in nodes) {
                if (blockedNodeIds.contains(node.id)) {
                    node.block()
                }
            }
        }
    }

	//----------------------------------------------------------------------------------------------
	// Public Functions
	//----------------------------------------------------------------------------------------------

    fun getNodeByID(nodeID: Int): Node_new? {
        // Returns null for unknown ids and before loading.
        return idNodeMap[nodeID]
    }

    /**
     * Linear, case-insensitive scan that returns the first match in document order; nodes without
     * a roomName never match.
     */
    fun getNodeByRoomNr(roomName: String): Node_new? {
        for (node in nodes) {
            if (roomName.equals(node.roomName, ignoreCase = true)) {
                return node
            }
        }
        return null
    }

    /**
     * Blocks the nodes near the given point on the given level, stores an Obstacle_new for them
     * and returns it. It returns null and stores nothing when no node falls in range.
     */
    fun blockObstacle(
        lat: Double,
        lon: Double,
        level: Int,
        obstacleType: Int
    ): Obstacle_new? {
        // This first lookup is used only to read the offset of the nearest room node; the room
        // name comes from the second lookup.
        var nearestNode = getClosestRoomNodeToCoordinates(
            lat,
            lon,
            level
        )
        // Without a node with a roomName on this level, the offset is 0 and the obstacle names no room.
        val levelOffset = nearestNode?.offset ?: 0
        // Example: with level 2 and a nearest room node whose offset is -1, the room name comes
        // from the closest room node on level 1.
        nearestNode = getClosestRoomNodeToCoordinates(lat, lon, level + levelOffset)
        val blocked = mutableListOf<Int>()
        for (node in nodes) {
            // Only nodes on exactly this level are tested against the point; the elevator branch
            // then widens the search to all levels.
            if ((node.indoorLevel == level)) {
                if (getModdedEucDist(node, lat, lon, level) < RANGE_FOR_BLOCK) {
                    // a broken elevator blocks every elevator node at this position, on all levels
                    if(obstacleType != Obstacle_new.OBSTACLE_TYPE_BROKEN_ELEVATOR) {
                        blocked.add(node.id)
                        node.block()
                    } else {
                        if (node.isElevator) {
                            for (node2 in nodes) {
                                // This inner check compares latitude and longitude separately,
                                // which makes a square box of RANGE_FOR_BLOCK around the point
                                // rather than a getModdedEucDist test.
                                if ((abs(node2.lat - lat) < RANGE_FOR_BLOCK) && (abs(
                                        node2.lon - lon
                                    ) < RANGE_FOR_BLOCK)
                                ) {
                                    if (node2.isElevator) {
                                        // When several elevator nodes on the level are in range,
                                        // this loop runs once for each of them, so blocked can
                                        // list the same id more than once.
                                        blocked.add(node2.id)
                                        node2.block()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No node was blocked, so no obstacle is created or stored.
        if (blocked.isEmpty()) {
            return null
        }
        // The room name is "" when neither lookup finds a room node.
        val o = Obstacle_new(blocked, nearestNode?.roomName ?: "", obstacleType, level, lat, lon)
        // Persisted so that initBlockedNodes restores these blocks on the next load and
        // unblockObstacle can check for overlaps.
        dbHandler!!.addObstacle(o)
        return o
    }

    /**
     * Only nodes on exactly this level that have a roomName count. Strict less-than keeps the
     * earlier node on a tie, and the result is null when no node qualifies.
     */
    fun getClosestRoomNodeToCoordinates(lat: Double, lon: Double, level: Int): Node_new? {
        var shortestDistance = Double.MAX_VALUE
        var closestNode: Node_new? = null
        for (n in nodes) {
            if ((n.indoorLevel == level) && (getModdedEucDist(
                    n,
                    lat,
                    lon,
                    level
                ) < shortestDistance) && (n.roomName != null)
            ) {
                shortestDistance = getModdedEucDist(n, lat, lon, level)
                closestNode = n
            }
        }
        return closestNode
    }

    /**
     * Returns distinct room names. The order follows HashSet iteration rather than node order, and
     * names that differ only in case both remain.
     */
    fun getAllRooms(): List<String> {
        val rooms = mutableListOf<String>()
        for (n in nodes) {
            if (n.roomName != null) rooms.add(n.roomName!!)
        }
        val toSet = HashSet(rooms)
        rooms.clear()
        rooms.addAll(toSet)
        return rooms
    }

    /**
     * Unblocks the obstacle's nodes unless another stored obstacle also lists them, then removes
     * the obstacle from the database. Ids without a matching node are skipped.
     */
    fun unblockObstacle(obstacle: Obstacle_new) {
        // Read before the removal at the end, so this list may still contain the obstacle itself,
        // which the timestamp check below excludes.
        val obstacles = dbHandler!!.getObstacles()
        val blockedNodesIDs = obstacle.blockedNodesIDs
        val blockedNodes = mutableListOf<Node_new>()
        for (n in nodes) {
            if (blockedNodesIDs.contains(n.id)) blockedNodes.add(n)
        }
        for (nodeID in blockedNodesIDs) {
            var n: Node_new? = null
            for (blockedNode in blockedNodes) {
                if (blockedNode.id == nodeID) n = blockedNode
            }
            if (n == null) continue
            // True means another stored obstacle also lists this node. The node
            // then stays blocked. Obstacles are told apart only by timestamp.
            var listedByOtherObstacle = false
            for (o in obstacles) {
                if (o.timestamp != obstacle.timestamp) {
                    for (id in o.blockedNodesIDs) {
                        if (id == n.id) {
                            listedByOtherObstacle = true
                        }
                    }
                }
            }
            if (!listedByOtherObstacle) {
                n.unBlock()
            }
        }
        dbHandler!!.removeObstacle(obstacle)
    }

    /**
     * Returns the closest stored obstacle on the same level that lies within a zoom-dependent
     * range, or null when none does.
     */
    fun getNextObstacleInRange(latitude: Double, longitude: Double, level: Int, zoomLevel: Int): Obstacle_new? {
        val obstacles = dbHandler!!.getObstacles()
        var current: Obstacle_new? = null
        var currentDistance = Double.MAX_VALUE
        // The range shrinks tenfold every 5 zoom steps: zoom 0 gives 0.5, zoom 10 gives 0.5 × 0.01
        // = 0.005, and zoom 20 gives 0.00005.
        val range = 0.5 * (0.1.pow(zoomLevel.toDouble() / 5))
        for (o in obstacles) {
            if ((o.level == level)) {
                val dist = getModdedEucDist(latitude, longitude, level, o.latitude, o.longitude, o.level)
                // Strict less-than keeps the earlier obstacle when two are equally distant.
                if (dist < currentDistance && dist <= range) {
                    current = o
                    currentDistance = dist
                }
            }
        }

        return current
    }

    /**
     * Returns the unblocked nodes of the requested kind, excluding current by identity, nearest
     * first. An unknown type gives an empty list.
     */
    fun getClosestPOIs(current: Node_new, type: Int): MutableList<Node_new> {
        val list = mutableListOf<Node_new>()
        when (type) {
            POI_ENTRANCE -> {
                for (n in nodes) {
                    if (n.isEntry && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_FIRSTAIDROOM -> {
                for (n in nodes) {
                    if (n.isFirstAidRoom && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_DEFI -> {
                for (n in nodes) {
                    if (n.isDefibrillator && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_TOILET -> {
                // The toilet settings are read from the database handler on each call, so changes
                // apply to the next search.
                val male = dbHandler!!.getBoolean("setting_male")
                val female = dbHandler!!.getBoolean("setting_female")
                val gender = dbHandler!!.getBoolean("setting_gender")
                val handicap = dbHandler!!.getBoolean("setting_handicap")
                for (node in nodes) {
                    // handicap must equal isDisabledToilet: with the setting on only disabled
                    // toilets qualify, and with it off only the other toilets do.
                    if (node.isToilet && !node.isBlocked && (handicap == node.isDisabledToilet)) {
                        // At least one enabled gender setting must match, so with all three
                        // settings off the list stays empty.
                        if (((female) && node.isFemaleToilet) || ((male) && node.isMaleToilet) || ((gender) && node.isGenderToilet)) {
                            if (node !== current) list.add(node)
                        }
                    }
                }
            }
            POI_RALLYINGPOINT -> {
                for (n in nodes) {
                    if (n.isRallyingPoint && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_LEARNING_ROOM_GENERAL -> {
                for (n in nodes) {
                    if (n.isLernort && n !== current && !n.isBlocked) {
                        list.add(n)
                    }
                }
            }
            POI_FIRST_AID_KIT -> {
                for (n in nodes) {
                    if (n.isFirstAidKit && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_CHANGING_ROOM -> {
                for (n in nodes) {
                    if (n.isChangingRoom && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_NURSING_ROOM -> {
                for (n in nodes) {
                    if (n.isNursingRoom && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            POI_RELAXATION_ROOM -> {
                for (n in nodes) {
                    if (n.isRelaxationRoom && !n.isBlocked && n !== current) {
                        list.add(n)
                    }
                }
            }
            // The LERNORT_ codes 0 to 4 select learning-place subtypes and must not collide with the
            // POI_ constants.
            Node_new.LERNORT_PC_ARBEITSPLATZ -> {
                for (n in nodes) {
                    if (n.isLernortPCArbeitsplatz && n !== current && !n.isBlocked) {
                        list.add(n)
                    }
                }
            }
            Node_new.LERNORT_ELTERN_KIND -> {
                for (n in nodes) {
                    if (n.isLernortElternKind && n !== current && !n.isBlocked) {
                        list.add(n)
                    }
                }
            }
            Node_new.LERNORT_MEDIEN -> {
                for (n in nodes) {
                    if (n.isLernortMedien && n !== current && !n.isBlocked) {
                        list.add(n)
                    }
                }
            }
            Node_new.LERNORT_EINZELARBEIT -> {
                for (n in nodes) {
                    if (n.isLernortEinzelarbeit && n !== current && !n.isBlocked) {
                        list.add(n)
                    }
                }
            }
            Node_new.LERNORT_GRUPPENARBEIT -> {
                for (n in nodes) {
                    if (n.isLernortGruppenarbeit && n !== current && !n.isBlocked) {
                        list.add(n)
                    }
                }
            }
        }
        // sortWith is stable, so nodes at equal distance from current keep their document order.
        if (list.size > 1) {
            list.sortWith(compareBy {getModdedEucDist(it, current)})
        }
        return list
    }

    companion object {
        //----------------------------------------------------------------------------------------------
        // Constants
        //----------------------------------------------------------------------------------------------
        const val DEFAULT_LEVEL = 100

        /**
         * Type codes accepted by getClosestPOIs; they are distinct from one another.
         */
        const val POI_ENTRANCE = 14
        const val POI_FIRSTAIDROOM = 11
        const val POI_DEFI = 12
        const val POI_TOILET = 18
        const val POI_RALLYINGPOINT = 13
        const val POI_CHANGING_ROOM = 19
        const val POI_NURSING_ROOM = 20
        const val POI_RELAXATION_ROOM = 21
        const val POI_LEARNING_ROOM_GENERAL = 23
        const val POI_FIRST_AID_KIT = 22

        private const val ELEVATOR_MULTILEVEL_TOLERANCE = 0.00005

        /**
         * Used both as a getModdedEucDist threshold and as a raw per-axis latitude and longitude
         * difference in blockObstacle.
         */
        private const val RANGE_FOR_BLOCK = 0.00005

    }
}
