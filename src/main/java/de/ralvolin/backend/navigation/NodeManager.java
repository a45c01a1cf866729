package de.ralvolin.backend.navigation;

import de.ralvolin.backend.database.DBHandlerInterface;
import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;
import de.ralvolin.backend.obstacles.Obstacle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * this class takes care of the nodes in the backend
 */
class NodeManager {

    /**
     * Level assigned to nodes whose XML gives no "indoor:level" tag.
     */
    static final int DEFAULT_LEVEL = 100;
    /**
     * maximum distance of a node to an obstacle for the node to be blocked
     */
    private static final double RANGE_FOR_BLOCK = 5e-05;
    /**
     * store all nodes
     */
    private final HashMap<Integer, Node> allNodes = new HashMap<>();
    /**
     * Same nodes as allNodes, in document order. All searches below iterate this list, so on ties
     * the node that comes first in the file wins.
     */
    private final ArrayList<Node> allNodesList = new ArrayList<>();
    /**
     * maps string to any corresponding id: example: "101.0.046"-> 123345
     */
    private HashMap<String, Integer> StringToID = new HashMap<>();
    /**
     * null when constructed without database access
     */
    private DBHandlerInterface dbHandler;

    /**
     * initialize without Database access - just read in Nodes and links in localWaymap
     * important: using this only makes any blocking impactless (db not accessible)
     * used for testing
     *
     * @param domFile xml dom with ways and nodes
     * @param langPref language preference
     */
    NodeManager(Document domFile, int langPref) {
        Element eloElement = domFile.getDocumentElement();
        NodeList nlList = eloElement.getChildNodes();

        readInAllNodes(nlList, langPref);
        // Nodes must be read before ways, because linking looks up every "nd" ref in allNodes.
        // Since each reader scans the whole list, the order of node and way elements in the XML
        // does not matter.
        readInAllWays(nlList);
    }

    /**
     * initialize with Database access
     *
     * @param domFile xml dom with ways and nodes
     * @param bmai    MainActivity interface
     */
    NodeManager(Document domFile, BackendMainActivityInterface bmai) {
        dbHandler = bmai.getDatabaseHandler();

        Element eloElement = domFile.getDocumentElement();
        NodeList nlList = eloElement.getChildNodes();

        readInAllNodes(nlList, bmai.getLanguage());
        // Same order as in the other constructor: nodes, then ways, then blocking, which needs the
        // nodes to exist.
        readInAllWays(nlList);

        initBlockedNodes();
    }

    /**
     * stores all Nodes given in all level maps to a temporary ArrayList of
     * all nodes. At this point, we need to take the "ref", "level", "door", "elevator"
     * and "stairs" tags into account
     *
     * @param nlList   the NodeList from the dom, extracted from the document DOM
     * @param langPref the preferred language (1 for English, 0 for German)
     */
    private void readInAllNodes(NodeList nlList, int langPref) {
        org.w3c.dom.Node xmlNode;
        // Only direct children of the root element are scanned, so nested "node" elements are
        // ignored.
        for (int i = 0; i < nlList.getLength(); i++) {
            xmlNode = nlList.item(i);
            if (xmlNode.getNodeName().equals("node")) {
                NamedNodeMap attributes = xmlNode.getAttributes();
                // A missing id, lat or lon attribute or an unparsable number throws and aborts
                // construction.
                int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
                double latAttr = Double.valueOf(attributes.getNamedItem("lat").getNodeValue());
                double lonAttr = Double.valueOf(attributes.getNamedItem("lon").getNodeValue());
                NodeList children = xmlNode.getChildNodes();

                // initialization with default values (if node doesn't give a value, e.g. "barrier-free", it is likely to be true)
                boolean isDoor = false;
                String generalRoomNumber = null;
                double lat = latAttr;
                double lon = lonAttr;
                String location = "";
                String area = null;
                int level = DEFAULT_LEVEL;
                boolean accessWheelchair = true;
                boolean crowdly = false;

                // attributes and their values for toilet
                boolean toilet = false;
                boolean femaleToilet = false;
                boolean maleToilet = false;
                boolean manualButton = false;
                boolean disabledToilet = false;
                boolean allGenderToilet = false;

                // attributes & their values for entry
                boolean isEntrance = false;

                // attributes and their values for first help room
                boolean firstAidRoom = false;

                // attributes & their values for rallying point
                boolean rallyingPoint = false;

                // attributes & their values for defibrillator
                boolean defibrillator = false;

                // attributes & their values for general rooms
                boolean changingRoom = false;
                boolean nursingRoom = false;
                boolean relaxationRoom = false;
                boolean firstAidKit = false;

                // attributes & their values for learning-places
                boolean lernort = false;
                boolean lernortEinzelarbeit = false;
                boolean lernortGruppenarbeit = false;
                boolean lernortElternKind = false;
                boolean lernortMedien = false;
                boolean lernortPCArbeitsplatz = false;

                int offset = 0;

                for (int j = 0; j < children.getLength(); j++) {
                    if (children.item(j).getNodeName().equals("tag")) {
                        org.w3c.dom.Node tagElement = children.item(j);
                        String key = tagElement.getAttributes().getNamedItem("k").getNodeValue();
                        String value = tagElement.getAttributes().getNamedItem("v").getNodeValue();

                        // Tags are applied in document order, and a later tag overwrites an
                        // earlier one. A "ref" after a matching "ref_en"/"ref_de" replaces the
                        // room number, but StringToID keeps the localized entry. With a langPref
                        // other than 0 or 1, only "ref" is used and StringToID stays empty.
                        switch (key) {
                            case "ref":
                                generalRoomNumber = value;
                                break;
                            case "ref_en":
                                // 1 = English
                                if (langPref == 1) {
                                    StringToID.put(value, id);
                                    generalRoomNumber = value;
                                }
                                break;
                            case "ref_de":
                                // 0 = German
                                if (langPref == 0) {
                                    StringToID.put(value, id);
                                    generalRoomNumber = value;
                                }
                                break;
                            case "name":
                                location = value;
                                break;
                            case "indoor:level":
                                // A non-integer level throws NumberFormatException. Nodes without
                                // this tag stay on DEFAULT_LEVEL.
                                if (value != null) level = Integer.valueOf(value);
                                break;
                            case "indoor:door":
                                if (value != null)
                                    isDoor = value.equals("yes");
                                break;
                            case "indoor:area":
                                area = value;
                                break;
                            case "amenity": // is this toilet?
                                // Any other amenity value clears the flag, so the last "amenity"
                                // tag decides.
                                toilet = value.equals("toilets");
                                break;
                            case "male":
                                maleToilet = value.equals("yes");
                                break;
                            case "female":
                                femaleToilet = value.equals("yes");
                                break;
                            case "allGender":
                                allGenderToilet = value.equals("yes");
                                break;
                            case "disabilityToilet":
                                disabledToilet = value.equals("yes");
                                break;
                            case "barrier-free":
                                // Any value other than "no", including a missing tag, counts as
                                // wheelchair accessible.
                                accessWheelchair = !value.equals("no");
                                break;
                            case "manualDoor":
                                manualButton = value.equals("yes");
                                break;
                            case "indoor:entrance":
                                isEntrance = value.equals("yes");
                                break;
                            case "indoor:offset":
                                // A non-numeric offset throws and aborts construction.
                                offset = Integer.parseInt(value);
                                break;
                            case "crowdly":
                                crowdly = value.equals("yes");
                                break;
                            case "firstHelpRoom":
                                firstAidRoom = value.equals("yes");
                                break;
                            case "defi":
                                defibrillator = value.equals("yes");
                                break;
                            case "rallyingPoint":
                                rallyingPoint = value.equals("yes");
                                break;
                            case "changingRoom":
                                changingRoom = value.equals("yes");
                                break;
                            case "stillRoom":
                                nursingRoom = value.equals("yes");
                                break;
                            case "relaxationRoom":
                                relaxationRoom = value.equals("yes");
                                break;
                            case "firstAidKit":
                                firstAidKit = value.equals("yes");
                                break;
                            case "lernort":
                                lernort = value.equals("yes");
                                break;
                            case "lernortEinzelarbeit":
                                lernortEinzelarbeit = value.equals("yes");
                                break;
                            case "lernortGruppenarbeit":
                                lernortGruppenarbeit = value.equals("yes");
                                break;
                            case "lernortElternKind":
                                lernortElternKind = value.equals("yes");
                                break;
                            case "lernortMedien":
                                lernortMedien = value.equals("yes");
                                break;
                            case "lernortPCArbeitsplatz":
                                lernortPCArbeitsplatz = value.equals("yes");
                                break;
                        }
                    }
                }

                boolean isElevator = false;
                boolean isStairs = false;
                // Elevator and stairs are exclusive, and any other area value sets neither.
                if (area != null) {
                    if (area.equals("elevator")) {
                        isElevator = true;
                    } else if (area.equals("stairways")) {
                        isStairs = true;
                    }
                }

                Node node = new Node(id, lat, lon, level, isDoor, isElevator, isStairs, generalRoomNumber, location,
                        toilet, femaleToilet, maleToilet, manualButton, false,
                        isEntrance, firstAidRoom, defibrillator, rallyingPoint, disabledToilet, allGenderToilet, crowdly, changingRoom, nursingRoom, relaxationRoom, firstAidKit, lernort, lernortEinzelarbeit, lernortGruppenarbeit, lernortElternKind, lernortMedien, lernortPCArbeitsplatz, accessWheelchair, offset);

                // For a duplicate id, the map keeps the last node, but the list keeps every one,
                // so list-based lookups can return a node that getNode(id) does not.
                allNodes.put(id, node);
                allNodesList.add(node);
            }
        }
    }

    /**
     * reads in all ways and links their consecutive nodes as neighbors
     *
     * @param nlList the NodeList from the dom, extracted from the document DOM
     */
    private void readInAllWays(NodeList nlList) {
        org.w3c.dom.Node xmlNode; // each way
        for (int i = 0; i < nlList.getLength(); i++) {
            xmlNode = nlList.item(i);
            if (xmlNode.getNodeName().equals("way")) {
                NodeList children = xmlNode.getChildNodes();
                ArrayList<String> tempNds = new ArrayList<>();

                for (int j = 0; j < children.getLength(); j++) {
                    org.w3c.dom.Node nd = children.item(j); // each node
                    if (children.item(j).getNodeName().equals("nd")) {
                        tempNds.add(nd.getAttributes().getNamedItem("ref").getNodeValue());
                    }
                }

                // now create the connections (= neighborships) of the nodes
                for (int k = 0; k < tempNds.size(); k++) {
                    // connect all consecutive
                    if (k > 0 && k < tempNds.size() - 1) {
                        // If the second addNeighbor fails, the first one stays in place, so a
                        // middle node can end up linked to its successor only.
                        try {
                            allNodes.get(Integer.parseInt(tempNds.get(k)))
                                    .addNeighbor(allNodes.get(Integer.parseInt(tempNds.get(k + 1))));
                            allNodes.get(Integer.parseInt(tempNds.get(k)))
                                    .addNeighbor(allNodes.get(Integer.parseInt(tempNds.get(k - 1))));
                        }
                        // if the Way is corrupt, then just don't add a neighbor
                        catch (Exception e) {// do nothing
                        }
                    }
                    // the first and last node only have one neighbor...
                    else if (k == 0) {
                        // The first and last entries are linked outside the try, so their failures
                        // propagate. A way with a single "nd" throws on get(k + 1), and an unknown
                        // ref or a non-numeric ref throws out of the constructor.
                        allNodes.get(Integer.parseInt(tempNds.get(k)))
                                .addNeighbor(allNodes.get(Integer.parseInt(tempNds.get(k + 1))));
                    } else {
                        allNodes.get(Integer.parseInt(tempNds.get(k)))
                                .addNeighbor(allNodes.get(Integer.parseInt(tempNds.get(k - 1))));
                    }
                }
            }
        }
    }

    /**
     * blocks all nodes that belong to an obstacle stored in the database
     */
    private void initBlockedNodes() {
        // This needs the database constructor, because dbHandler is null otherwise. The same holds
        // for blockObstacle when anything gets blocked, unblockObstacle, getNextObstacleInRange
        // and the toilet case of getClosestPOIs.
        ArrayList<Obstacle> allObstacles = dbHandler.getObstacles();
        ArrayList<Integer> allBlockedNodes = new ArrayList<>();
        // first collect the ids of all blocked nodes
        for (Obstacle obstacle : allObstacles) {
            allBlockedNodes.addAll(obstacle.getBlockedNodesIDs());
        }

        // then block the nodes with these ids
        if (allBlockedNodes.size() != 0) {
            for (Node node : allNodesList) {
                // ArrayList.contains is a linear scan, so this costs nodes times blocked ids.
                // Duplicate ids across obstacles are harmless here.
                if (allBlockedNodes.contains(node.getId())) {
                    node.block();
                }
            }
        }
    }

    /**
     * get the corresponding node to the given id
     *
     * @param id of the node
     * @return the node
     */
    Node getNode(int id) {
        return allNodes.get(id);
    }

    /**
     * method to get all nodes in one arraylist
     *
     * @return an ArrayList with all nodes in the map
     */
    ArrayList<Node> getAllNodes() {
        // This returns the internal list itself, so a caller's changes affect every search in this
        // class.
        return allNodesList;
    }

    /**
     * get corresponding node to a roomNumber
     *
     * @param roomNumber as given in app
     * @return Node if found, otherwise null
     */
    Node getNodeByRoomNr(String roomNumber) {
        // The match ignores case and returns the first node in document order. A null roomNumber
        // throws.
        for (Node node : allNodesList) {
            if (roomNumber.equalsIgnoreCase(node.getRoomName())) {
                return node;
            }
        }
        return null;
    }

    /**
     * sets an obstacle in the database and blocks its corresponding nodes
     *
     * @param lat       latitude of obstacle
     * @param lon       longitude of obstacle
     * @param level     of obstacle
     * @param blockType of obstacle
     * @return the new obstacle, or null if no node was blocked
     */
    Obstacle blockObstacle(double lat, double lon, int level, int blockType) {
        // This is computed on the level before any blocking. It is null when no node on the level
        // has a room name, and the obstacle then names no room.
        Node closestNode = getClosestRoomNodeToCoordinates(lat, lon, level);
        ArrayList<Integer> blockedNodes = new ArrayList<>();

        // iterate through all nodes, save the blocked nodes
        for (Node blockCandidate : allNodesList) {
            // The comparison is strict, so a node at exactly RANGE_FOR_BLOCK is not blocked.
            if (blockCandidate.getIndoorLevel() == level && Node.getModdedEucDist(blockCandidate, lat, lon, level) < RANGE_FOR_BLOCK) {

                // for block type 1 only elevators will be blocked
                if (blockType != Obstacle.OBSTACLE_TYPE_BROKEN_ELEVATOR
                        || blockCandidate.isElevator()) {

                    blockedNodes.add(blockCandidate.getId());
                    // Nodes are blocked in memory as they match, before the database write below,
                    // so they stay blocked even if storing the obstacle throws.
                    blockCandidate.block();
                }
            }
        }

        // if there are no blocked nodes, this is not a valid obstacle
        if (blockedNodes.isEmpty()) {
            // Nothing was blocked and nothing is stored, so there is nothing to undo.
            return null;
        } else {
            Obstacle obstacle = new Obstacle(blockedNodes, closestNode != null ? closestNode.getRoomName() : "", blockType, level, lat, lon);
            dbHandler.addObstacle(obstacle);
            return obstacle;
        }
    }

    /**
     * iterates over all nodes and gives one back closes to the (virtual) given coordinates
     *
     * @param lat   latitude of these coordinates
     * @param lon   longitude of these coordinates
     * @param level level of these coordinates
     * @return the node closes to the given coordinates
     */
    Node getClosestRoomNodeToCoordinates(double lat, double lon, int level) {
        Node closestNode = null;
        double minimum = Double.MAX_VALUE;

        for (Node candidate : allNodesList) {
            // Nodes without a room name are never returned. The comparison is strict, so a tie
            // keeps the earlier node. The result is null when the level has no named node.
            if (candidate.getIndoorLevel() == level && Node.getModdedEucDist(candidate, lat, lon, level) < minimum && candidate.getRoomName() != null) {
                minimum = Node.getModdedEucDist(candidate, lat, lon, level);
                closestNode = candidate;
            }
        }

        return closestNode;
    }


    /**
     * gives all Nodes that have an associated roomName back - might not actually exist in all levels
     *
     * @return all room names, no doubles
     */
    ArrayList<String> getAllRooms() {
        ArrayList<String> allRooms = new ArrayList<>();
        for (Node node : allNodesList) {
            allRooms.add(node.getRoomName());
        }

        // Nodes without a room name add null, so the result holds a null entry whenever such a
        // node exists. The HashSet drops document order.
        HashSet<String> hs = new HashSet<>(allRooms);
        allRooms.clear();
        allRooms.addAll(hs);

        return allRooms;
    }

    /**
     * unblock obstacle at one of it's corresponding nodes and remove from database
     * unblocks only if no other Obstacle blocks this node
     *
     * @param toUnblock obstacle with its blocked nodes
     */
    void unblockObstacle(Obstacle toUnblock) {
        // the other obstacles may still block some of the nodes
        ArrayList<Obstacle> otherObstacles = dbHandler.getObstacles();

        ArrayList<Integer> blocked = toUnblock.getBlockedNodesIDs();

        ArrayList<Node> allBlockedNodes = new ArrayList<>();


        for (Node node : allNodesList) {
            if (blocked.contains(node.getId())) {
                allBlockedNodes.add(node);
            }
        }
        for (Integer id : blocked) {
            // prefer the node found in the loop, otherwise look it up in all nodes
            int nodeID = id;
            Node blockMe = allNodes.get(nodeID);

            // When an id appears more than once in allBlockedNodes, the last matching node in list
            // order wins.
            for (Node cand : allBlockedNodes) {
                if (cand.getId() == nodeID) {
                    blockMe = cand;
                }
            }

            if (blockMe != null) {
                // maybe another obstacle blocks here:
                boolean alsoBlocked = false;
                for (Obstacle cand : otherObstacles) {
                    // only compare to others
                    if (cand.getTimestamp() != toUnblock.getTimestamp()) {
                        for (Integer toCompare : cand.getBlockedNodesIDs()) {
                            if (toCompare == blockMe.getId()) {
                                alsoBlocked = true;
                            }
                        }
                    }
                }
                // A node shared with any other stored obstacle stays blocked.
                if (!alsoBlocked) {
                    blockMe.unBlock();
                }
            }
        }

        // Removal comes last, because the check above relies on the database list, which still
        // contains toUnblock.
        dbHandler.removeObstacle(toUnblock);
    }

    /**
     * uses how low the user zooms in to decide if we should give back the next obstacle close to it,
     * or null if there is none "close enough".
     * Depending on the users zoom, the range we should look for a close Obstacle changes.
     *
     * @param userLatitude  latitude of the user position
     * @param userLongitude longitude of the user position
     * @param userLevel     the indoorLevel, the user is currently on
     * @param zoom          the zoom level, the user uses for navigation at the moment
     * @return the closest obstacle in range, or null
     */
    Obstacle getNextObstacleInRange(double userLatitude, double userLongitude, int userLevel, int zoom) {
        double rangeInMeters;

        // the higher the zoom, the smaller the range in which an obstacle is searched
        rangeInMeters = 0.5 * Math.pow(0.1, (((double) zoom) / 5));

        Obstacle closest = null;
        double eucDist;
        double dist = Double.MAX_VALUE;
        ArrayList<Obstacle> allObstacles = dbHandler.getObstacles();

        for (Obstacle candidate : allObstacles) {
            if (candidate.getLevel() != userLevel) continue;
            eucDist = Node.getModdedEucDist(userLatitude, userLongitude, userLevel, candidate.getLatitude(), candidate.getLongitude(), candidate.getLevel());
            // The range bound is inclusive, unlike the strict bound in blockObstacle. Obstacles on
            // other levels were already skipped above.
            if ((eucDist < dist) && (eucDist <= rangeInMeters)) {
                closest = candidate;
                dist = eucDist;
            }
        }

        return closest;
    }

    // constants for POI type
    static final int POI_FIRSTAIDROOM = 11;
    static final int POI_DEFI = 12;
    static final int POI_RALLYINGPOINT = 13;
    static final int POI_ENTRANCE = 14;
    static final int POI_TOILET = 18;
    static final int POI_CHANGING_ROOM = 19;
    static final int POI_NURSING_ROOM = 20;
    static final int POI_RELAXATION_ROOM = 21;
    static final int POI_FIRST_AID_KIT = 22;
    static final int POI_LEARNING_ROOM_GENERAL = 23;

    /**
     * get a list of POIs from all POIs sorted by distance
     * based on the type of the current POI
     *
     * @param current current POI
     * @param type    of the current POI (constants above, 0 to 4 for learning place types)
     * @return closest POIs according to its type
     */
    ArrayList<Node> getClosestPOIs(final Node current, int type) {
        ArrayList<Node> list = new ArrayList<>();
        switch (type) {
            case POI_TOILET:
                boolean forMale = dbHandler.getBoolean("setting_male");
                boolean forFemale = dbHandler.getBoolean("setting_female");
                boolean forGender = dbHandler.getBoolean("setting_gender");
                boolean forWheelChair = dbHandler.getBoolean("setting_handicap");

                for (Node node : allNodesList) {
                    // The wheelchair setting must equal the node's disabled flag exactly. With the
                    // setting on, only disabled toilets are listed; with it off, disabled toilets
                    // are excluded.
                    if (!node.isToilet() || node.isBlocked() || forWheelChair != node.isDisabledToilet()) {
                        continue;
                    }

                    // The gender settings are OR'ed. If all three are off, no toilet qualifies and
                    // the result is empty.
                    if ((forFemale && node.isFemaleToilet())
                            || (forMale && node.isMaleToilet())
                            || (forGender && node.isGenderToilet())) {
                        // The check is by identity, so a different node object at the same spot is
                        // still listed.
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_ENTRANCE:
                for (Node node : allNodesList) {
                    if (node.isEntry() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_DEFI:
                for (Node node : allNodesList) {
                    if (node.isDefibrillator() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_RALLYINGPOINT:
                for (Node node : allNodesList) {
                    if (node.isRallyingPoint() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_FIRSTAIDROOM:
                for (Node node : allNodesList) {
                    if (node.isFirstAidRoom() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_CHANGING_ROOM:
                for (Node node : allNodesList) {
                    if (node.isChangingRoom() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_LEARNING_ROOM_GENERAL:
                for (Node node : allNodesList) {
                    if (node.isLernort() && (node != current) && (!node.isBlocked())) {
                        list.add(node);
                    }
                }
                break;

            case POI_NURSING_ROOM:
                for (Node node : allNodesList) {
                    if (node.isNursingRoom() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_FIRST_AID_KIT:
                for (Node node : allNodesList) {
                    if (node.isFirstAidKit() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            case POI_RELAXATION_ROOM:
                for (Node node : allNodesList) {
                    if (node.isRelaxationRoom() && (!node.isBlocked())) {
                        if (node != current) {
                            list.add(node);
                        }
                    }
                }
                break;

            // The learning place subtypes use 0 to 4, below the POI constants that start at 11, so
            // the two numberings cannot collide.
            case Node.LERNORT_PC_ARBEITSPLATZ: // learning place with PC
                for (Node node : allNodesList) {
                    if (node.isLernortPCArbeitsplatz() && (node != current) && (!node.isBlocked())) {
                        list.add(node);
                    }
                }
                break;

            case Node.LERNORT_ELTERN_KIND: // learning place for parents with children
                for (Node node : allNodesList) {
                    if (node.isLernortElternKind() && (node != current) && (!node.isBlocked())) {
                        list.add(node);
                    }
                }
                break;

            case Node.LERNORT_MEDIEN: // learning place with media
                for (Node node : allNodesList) {
                    if (node.isLernortMedien() && (node != current) && (!node.isBlocked())) {
                        list.add(node);
                    }
                }
                break;

            case Node.LERNORT_EINZELARBEIT: // learning place for individual work
                for (Node node : allNodesList) {
                    if (node.isLernortEinzelarbeit() && (node != current) && (!node.isBlocked())) {
                        list.add(node);
                    }
                }
                break;

            case Node.LERNORT_GRUPPENARBEIT: // learning place for group work
                for (Node node : allNodesList) {
                    if (node.isLernortGruppenarbeit() && (node != current) && (!node.isBlocked())) {
                        list.add(node);
                    }
                }
                break;

            // An unknown type yields an empty list.
            default:
                break;
        }

        // sort all rooms by Distance
        Collections.sort(list, new Comparator<Node>() {
            @Override
            public int compare(Node left, Node right) {
                return Double.compare(Node.getModdedEucDist(left, current), Node.getModdedEucDist(right, current));
            }
        });

        return list;
    }

    /**
     * This returns the internal map. It holds only "ref_en"/"ref_de" values for the chosen
     * language, and for a repeated value the last node id read wins.
     */
    HashMap<String, Integer> getStringToIDHashmap() {
        return StringToID;
    }

}
