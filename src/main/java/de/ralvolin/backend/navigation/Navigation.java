/*
 * Loads an OSM XML routing file into a NodeManager and answers route requests over its node graph.
 * navigate resolves the start and end text (node ids, room numbers or labels looked up through
 * backendMainActivityInterface.getString) and rejects bad input with a chain of exceptions.
 * getNodeFromPOI turns the end into a list of candidate nodes, and calculateRoute runs an A*
 * search that returns the path to the first candidate it can reach. The search keeps its state
 * (previous, g, f) on the shared Node objects, so navigate resets that state on every node before
 * each search. The remaining public methods pass room lookup and obstacle blocking through to
 * NodeManager.
 */
package de.ralvolin.backend.navigation;

import de.ralvolin.backend.database.DBHandlerInterface;
import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;
import de.ralvolin.backend.obstacles.Obstacle;
import de.ralvolin.backend.userinputmapper.UserInputMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class Navigation {
    private final static String NAVIGATION_CONSTRUCTOR_LOG_TAG = "NavigationConstructor";
    private final static String OSM = "osm";
    /**
     * Message of the IOException raised when the document's root element is not named "osm".
     */
    private final static String READING_ERROR = "no .osm.xml header";

    /**
     * Stays null when parsing or NodeManager construction fails, and every lookup and route method
     * dereferences it, so callers should first check navigationFailedToInitializeProperly.
     */
    private NodeManager nodeManager;
    /**
     * Only the activity-based constructor sets this; when it is null, setDisabilities treats every
     * preference as off.
     */
    private DBHandlerInterface dbHandler;
    /**
     * Only the activity-based constructor sets this, yet navigate and getNodeFromPOI call
     * getString on it for every label comparison.
     */
    private BackendMainActivityInterface backendMainActivityInterface;
    /**
     * Only the activity-based constructor sets this flag; a failure in the file-based constructor
     * leaves it false.
     */
    private boolean failedToInitializeNavigation = false;
    /**
     * Indices into the boolean array built by setDisabilities and read by calculateRoute.
     */
    private static final int DISABILITY_STAIRWAYS = 0;
    private static final int DISABILITY_ELEVATOR = 1;
    private static final int DISABILITY_CROWD = 2;
    private static final int DISABILITY_MANUAL_DOORS = 3;

    /**
     * Parses the routing file supplied by the activity and builds the NodeManager. It then always
     * reports itself through navigationIsCreated and creates a UserInputMapper, even when parsing
     * failed.
     */
    public Navigation(BackendMainActivityInterface backendMainActivityInterface){
        dbHandler = backendMainActivityInterface.getDatabaseHandler();
        this.backendMainActivityInterface = backendMainActivityInterface;
        File xml = backendMainActivityInterface.getRouting();

        // The two features turn off external general and parameter entities, so parsing does not
        // pull in content referenced from outside the file. A parser that lacks them throws
        // ParserConfigurationException, which is ignored so that parsing still goes ahead.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(xml);
            // Rejects any XML whose root is not an osm element before NodeManager reads it.
            if(!document.getDocumentElement().getNodeName().equals(OSM)){
                throw new IOException(READING_ERROR);
            }
            nodeManager = new NodeManager(document,backendMainActivityInterface);
        } catch (Exception e) {
            failedToInitializeNavigation = true;
            System.out.println(NAVIGATION_CONSTRUCTOR_LOG_TAG + "Fatal error in navigation");
            System.out.println(NAVIGATION_CONSTRUCTOR_LOG_TAG + e.getMessage());
        }

        // This runs after a failed parse too, so the receiver must check
        // navigationFailedToInitializeProperly before it routes.
        backendMainActivityInterface.navigationIsCreated(this);

        // The new UserInputMapper receives this instance; Navigation keeps no reference to it.
        new UserInputMapper(backendMainActivityInterface,this);
    }

    /**
     * Builds a Navigation straight from a file and a level without an activity. dbHandler and
     * backendMainActivityInterface stay null, so only methods that need nothing beyond
     * nodeManager, such as navigateTest and the lookups, can be used. Errors are only printed and
     * leave nodeManager null.
     */
    public Navigation(File xml, boolean createNodeListFromChilds,int level){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(xml);

            if(!document.getDocumentElement().getNodeName().equals(OSM)){
                throw new IOException(READING_ERROR);
            }
            Document newDoc;
            if(createNodeListFromChilds) {
                newDoc = (Document) document.getChildNodes();
            }else{
                newDoc = document;
            }
            // The level is handed to NodeManager's level-taking constructor, unlike the activity
            // constructor, which passes the activity instead.
            nodeManager = new NodeManager(newDoc,level);
        } catch (Exception e) {
            System.out.println(NAVIGATION_CONSTRUCTOR_LOG_TAG + "Fatal error in navigation");
            System.out.println(NAVIGATION_CONSTRUCTOR_LOG_TAG + e.getMessage());
        }
    }

    /**
     * Returns true only when the activity-based constructor caught an exception.
     */
    public boolean navigationFailedToInitializeProperly(){
        return failedToInitializeNavigation;
    }

    /**
     * Resolves both inputs and validates them in a fixed order: empty, equal, category label as
     * start, unknown start, unknown end. It then builds the candidate list and routes without
     * revealing restricted rooms. Each failure surfaces as its own checked exception.
     */
    public ArrayList<Node> navigate(String startCoordinates, String endCoordinates)
            throws NoNodeToExpandFoundException, InputEmptyException, InputEqualException,
            InvalidStartPointException, StartPointNotExistException, EndpointNoExistException {
        Node start = null;
        Node end = null;
        ArrayList<Node> poiList;

        String startCoord=startCoordinates;
        String endCoord=endCoordinates;

        // calculateRoute relies on previous, f and g starting out clean, and earlier searches
        // leave them set on the shared nodes.
        for(Node n: getAllNodes()){
            n.setPrevious(null);
            n.setF(0);
            n.setG(0);
        }

        //Deleting Level from RoomNr
        if(startCoord.contains(":")){
            // This assumes one character, such as a space, follows the colon: for "2: 123",
            // indexOf(":") is 1, and substring(3) gives "123".
            startCoord = startCoord.substring(startCoord.indexOf(":")+2);
        }
        if(endCoord.contains(":")){
            endCoord = endCoord.substring(endCoord.indexOf(":")+2);
        }

        String tempStart = startCoord;
        // The minus is stripped only for the digit test; parseInt below receives the signed text,
        // so "-5" looks up id -5.
        if(tempStart.startsWith("-")){
            tempStart = tempStart.substring(1);
        }

        // If the text is numeric but getNode finds nothing, start stays null and the room-number
        // lookup further down still gets a chance.
        if(isNumeric(tempStart)){
            start = nodeManager.getNode(Integer.parseInt(startCoord));
        }


        String tempEnd = endCoord;
        if(tempEnd.startsWith("-")){
            tempEnd = tempEnd.substring(1);
        }

        if(isNumeric(tempEnd)){
            end = nodeManager.getNode(Integer.parseInt(endCoord));
        }

        // This runs after the level prefix is stripped, so an input that held only a prefix counts
        // as empty.
        if(endCoord.isEmpty()||startCoord.isEmpty()){
            throw new InputEmptyException();
        }

        // Plain text comparison, so an id and the room number of the same node are not treated as
        // equal.
        if(startCoord.equals(endCoord)){
            throw new InputEqualException();
        }

        // Labels that getNodeFromPOI resolves to a list of nearest facilities are not accepted as
        // a start.
        if(startCoord.equals(backendMainActivityInterface.getString("roomFunction_toilet"))
                || startCoord.equals(backendMainActivityInterface.getString("roomFunction_exit"))
                || startCoord.equals(backendMainActivityInterface.getString("roomFunction_toilet_wc"))
                || startCoord.equals(backendMainActivityInterface.getString("roomFunction_first_aid_room"))
                || startCoord.equals(backendMainActivityInterface.getString("roomFunction_defi"))
                || startCoord.equals(backendMainActivityInterface.getString("roomFunction_rallying_point"))
                || startCoord.equals(backendMainActivityInterface.getString("poi_ruheraum"))
                || startCoord.equals(backendMainActivityInterface.getString("poi_Stillraum"))
                || startCoord.equals(backendMainActivityInterface.getString("poi_Wickelraum"))){

            throw new InvalidStartPointException();
        }

        // A start passes only as a known node id, a known room number, or the canteen or tram
        // labels; the tram labels are rejected further down anyway.
        if(start==null&&(nodeManager.getNodeByRoomNr(startCoord)==null)&&!startCoord.equals(backendMainActivityInterface.getString("roomFunction_canteen"))&&
                !startCoord.equals(backendMainActivityInterface.getString("roomFunction_tram"))
                &&
                !startCoord.equals(backendMainActivityInterface.getString("roomFunction_tram_alternative"))){
            throw new StartPointNotExistException();
        }

        // An end passes as a node id, a room number, or any label that getNodeFromPOI maps to a
        // target; every other text fails here before any search starts.
        if(end==null&&(nodeManager.getNodeByRoomNr(endCoord)==null)&&!endCoord.equals(backendMainActivityInterface.getString("roomFunction_toilet"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_exit"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_toilet_wc"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_first_aid_room"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_defi"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_rallying_point"))
                && !endCoord.equals(backendMainActivityInterface.getString("canteen_mensa_x"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_tram"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_tram_alternative"))
                && !endCoord.equals(backendMainActivityInterface.getString("poi_Wickelraum"))
                && !endCoord.equals(backendMainActivityInterface.getString("poi_ruheraum"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_firstAidKit"))
                && !endCoord.equals(backendMainActivityInterface.getString("poi_Stillraum"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_einzelarbeit"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_eltern_kind"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_gruppenarbeit"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_medien"))
                && !endCoord.equals(backendMainActivityInterface.getString("romFunction_lernort_pc_arbeitsplatz"))
                && !endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_general"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_arbeitsraum"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_freie_raume"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_gruppenraum"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_gruppentische"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_arbeitsplaetze"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_sitzmoeglichkeiten"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernrote_alternative_sitzplaetze"))
                && !endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_arbeitsraum"))
                )
        {
            throw new EndpointNoExistException();
        }


        if(start==null){
            // Canteen and tram labels got through the check above without resolving, so they must
            // match a room number here or the next check throws.
            start = nodeManager.getNodeByRoomNr(startCoord);
        }
        if(start==null){
            throw new StartPointNotExistException();
        }
        // Tram labels that do resolve to a node are still refused as a start.
        if(startCoord.equals(backendMainActivityInterface.getString("roomFunction_tram")) || startCoord.equals(backendMainActivityInterface.getString("roomFunction_tram_alternative"))){
            throw new InvalidStartPointException();
        }


        poiList = getNodeFromPOI(startCoord,endCoord,start,end);


        // Passing false keeps the restricted room names in calculateRoute off the path, except for
        // the start and the end.
        return calculateRoute(start,poiList,false);
    }



    /**
     * Matches one or more digits 0-9 only, so the empty string, signs and spaces fail. A digit
     * string beyond int range passes this test, but Integer.parseInt then throws
     * NumberFormatException.
     */
    private boolean isNumeric(String string) {
        return Pattern.matches("\\d+",string);
    }

    /**
     * Maps the end text to the nodes calculateRoute tries in order. A facility label gives the
     * list from NodeManager.getClosestPOIs for that category, ranked from start; a tram or canteen
     * label or a room gives a single end node, which is appended last. Throws when both come out
     * empty.
     */
    public ArrayList<Node> getNodeFromPOI(String startCoord, String endCoord, Node start,Node end) throws EndpointNoExistException {
        ArrayList<Node> poiList = new ArrayList<>();

        if(endCoord.equals(backendMainActivityInterface.getString("roomFunction_toilet"))
                || endCoord.equals(backendMainActivityInterface.getString("roomFunction_toilet_wc"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_TOILET);
        }else if(endCoord.contains(backendMainActivityInterface.getString("roomFunction_exit"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_ENTRANCE);
        }else if(endCoord.equals(backendMainActivityInterface.getString("roomFunction_rallying_point"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_RALLYINGPOINT);
        }else if(endCoord.equals(backendMainActivityInterface.getString("roomFunction_defi"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_DEFI);
        }else if(endCoord.equals(backendMainActivityInterface.getString("roomFunction_firstAidKit"))) {
            poiList = nodeManager.getClosestPOIs(start, NodeManager.POI_FIRST_AID_KIT);
        }else if(endCoord.equals(backendMainActivityInterface.getString("roomFunction_first_aid_room"))) {
            poiList = nodeManager.getClosestPOIs(start, NodeManager.POI_FIRSTAIDROOM);
        }else if(endCoord.equals(backendMainActivityInterface.getString("poi_Wickelraum"))) {
           poiList = nodeManager.getClosestPOIs(start, NodeManager.POI_CHANGING_ROOM);
        }else if(endCoord.equals(backendMainActivityInterface.getString("poi_Stillraum"))) {
            poiList = nodeManager.getClosestPOIs(start, NodeManager.POI_NURSING_ROOM);
        }else if(endCoord.equals(backendMainActivityInterface.getString("poi_ruheraum"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_RELAXATION_ROOM);
        }else if (endCoord.equals(backendMainActivityInterface.getString("romFunction_lernort_pc_arbeitsplatz"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_PC_ARBEITSPLATZ);
        }else if (endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_medien"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_MEDIEN);
        }else if (endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_gruppenarbeit"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_GRUPPENARBEIT);
        }else if (endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_eltern_kind"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_ELTERN_KIND);
        }else if (endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_einzelarbeit"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_EINZELARBEIT);
        }else if (endCoord.equals(backendMainActivityInterface.getString("roomFunction_lernort_general"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_arbeitsplaetze"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_arbeitsraum"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_freie_raume"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_gruppenraum"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_GRUPPENARBEIT);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_gruppentische"))){
            poiList = nodeManager.getClosestPOIs(start,Node.LERNORT_GRUPPENARBEIT);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_arbeitsplaetze"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernorte_alternative_sitzmoeglichkeiten"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("lernrote_alternative_sitzplaetze"))){
            poiList = nodeManager.getClosestPOIs(start,NodeManager.POI_LEARNING_ROOM_GENERAL);
        }else if (endCoord.equals(backendMainActivityInterface.getString("roomFunction_tram")) || endCoord.equals(backendMainActivityInterface.getString("roomFunction_tram_alternative"))){
            String desiredTram;
            // Starting at one tram stop targets the other stop; otherwise the stop with the
            // smaller getModdedEucDist from start wins, and a tie goes to the second stop.
            if(startCoord.equals(backendMainActivityInterface.getString("roomFunction_Wellensiek"))||startCoord.equals(backendMainActivityInterface.getString("roomFunction_tram_Wellensiek"))){
                desiredTram = backendMainActivityInterface.getString("roomFunction_tram_University");
            }else if(startCoord.equals(backendMainActivityInterface.getString("roomFunction_tram_University"))){
                desiredTram = backendMainActivityInterface.getString("roomFunction_tram_Wellensiek");
            }else{
                if(Node.getModdedEucDist(start,nodeManager.getNodeByRoomNr(backendMainActivityInterface.getString("roomFunction_tram_University")))
                        < Node.getModdedEucDist(start,nodeManager.getNodeByRoomNr(backendMainActivityInterface.getString("roomFunction_tram_Wellensiek")))){
                    desiredTram = backendMainActivityInterface.getString("roomFunction_tram_University");
                }else{
                    desiredTram = backendMainActivityInterface.getString("roomFunction_tram_Wellensiek");
                }
            }
            Node node = nodeManager.getNodeByRoomNr(desiredTram);
            end = node;
        }else if(endCoord.equals(backendMainActivityInterface.getString("roomFunction_canteen"))){
            // The canteen label itself is used as the room number to look up.
            String mensa = backendMainActivityInterface.getString("roomFunction_canteen");
            Node node = nodeManager.getNodeByRoomNr(mensa);
            end = node;

        }else{
                // An end already resolved from a numeric id is kept; otherwise the text is looked
                // up as a room number.
                if(end==null) {
                    end = nodeManager.getNodeByRoomNr(endCoord);
                }
        }

        // Fails only when no facility candidate was found and no single end node was resolved.
        if(end == null && poiList.size()==0){
            throw new EndpointNoExistException();
        }

        if(end != null){
            // Being appended after the facility candidates, the explicit end is tried last.
            poiList.add(end);
        }
        return poiList;
    }


    /**
     * Routes from a room to the node with the given id and discards the path; failure shows only
     * as NoNodeToExpandFoundException. start first holds the target and is then reused for the
     * start room.
     */
    public void navigateTest(String startRoomNr,int id, boolean showEverything) throws NoNodeToExpandFoundException{
        Node start;
        start = nodeManager.getNode(id);
        ArrayList<Node> poiList = new ArrayList<>();
        poiList.add(start);
        start = nodeManager.getNodeByRoomNr(startRoomNr);

        calculateRoute(start,poiList,showEverything);
    }

    /**
     * Same as the id-based variant, except that the target node is passed in directly.
     */
    public void navigateTest(String startRoomNr, Node endNode,boolean showEverything) throws NoNodeToExpandFoundException{
        Node start;
        start = endNode;
        ArrayList<Node> poiList = new ArrayList<>();
        poiList.add(start);
        start = nodeManager.getNodeByRoomNr(startRoomNr);

        calculateRoute(start,poiList,showEverything);
    }


    /**
     * The exception classes are inner classes with package-private constructors, so only code in
     * this package that has a Navigation instance can create them.
     */
    public class NoNodeToExpandFoundException extends Exception{
        NoNodeToExpandFoundException(){
            super("No Node to expand found");
        }
    }

    public class InputEmptyException extends Exception{
        InputEmptyException(){
            super("At least one Input is empty");
        }
    }

    public class InputEqualException extends Exception{
        InputEqualException(){
            super("Inputs are equal");
        }
    }

    public class InvalidStartPointException extends Exception{
        InvalidStartPointException(){
            super("StartPoint not valid");
        }
    }

    public class StartPointNotExistException extends Exception{
        StartPointNotExistException(){
            super("StartPoint does not exist");
        }
    }
    public class EndpointNoExistException extends Exception{
        EndpointNoExistException(){
            super("Endpoint does not exist");
        }
    }

    /**
     * Runs a separate A* search from start to each candidate in list order and returns the first
     * path found. A candidate whose search runs out of nodes is skipped, and only the last
     * candidate's failure is rethrown. An empty list returns an empty path.
     */
    private ArrayList<Node> calculateRoute(Node start, ArrayList<Node> endPOIs, boolean showEverything)
            throws NoNodeToExpandFoundException {

        boolean[] disabilities = setDisabilities();


        Node current;
        ArrayList<Node> path = new ArrayList<>();

        // returns the route to the first reachable POI
        for(int i = 0; i < endPOIs.size(); i++) {
            Node end = endPOIs.get(i);
            try {
                start.setF(0);
                // The queue orders nodes by their f value as it is when they are inserted, which
                // is why f changes below go through remove and add.
                PriorityQueue<Node> queue = new PriorityQueue<>(100, new Comparator<Node>() {
                    @Override
                    public int compare(Node lhs, Node rhs) {
                        return Double.compare(lhs.getF(), rhs.getF());
                    }
                }); // PriorityQueue sorted by ascending f
                queue.add(start);
                Set<Node> closedList = new HashSet<>();
                current = queue.poll();
                // The loop ends when end is taken from the queue. A null end skips the loop, and
                // the path then holds start alone.
                while (current != null && end != null && !current.equals(end)) {
                    for (Node next : current.getNeighbors()) {
                        // Skips a neighbour that is blocked, excluded by a user preference, or
                        // already closed. It also skips all neighbours of a node that is not
                        // barrier-free when stairs are avoided, and, unless showEverything, rooms
                        // with restricted names other than the start and end.
                        if (next.isBlocked() ||
                                (next.isCrowded() && disabilities[DISABILITY_CROWD]) ||
                                (next.isStairway() && disabilities[DISABILITY_STAIRWAYS]) ||
                                (next.isElevator() && disabilities[DISABILITY_ELEVATOR]) ||
                                (next.isManualDoor() && disabilities[DISABILITY_MANUAL_DOORS]) ||
                                (closedList.contains(next)) ||
                                (!current.isBarrierFree() && disabilities[DISABILITY_STAIRWAYS]) ||
                                (!showEverything && (
                                        (next.getName().equals("Pers. Arbeitsraum")) ||
                                                (next.getName().equals("Seminarraum")) ||
                                                (next.getName().equals("Stinkraum")) ||
                                                (next.getName().equals("Labor")) ||
                                                (next.getName().equals("Präparationsraum")) ||
                                                (next.getName().equals("Sammlungsraum")) ||
                                                (next.getName().equals("Praktikumsraum")) ||
                                                (next.getName().equals("Besprechungsraum")) ||
                                                (next.getName().equals("Aufenthaltsraum")) ||
                                                (next.getName().equals("Putzraum")) ||
                                                (next.getName().equals("Seminar"))||
                                                (next.getName().equals("Konstruktionsraum"))||
                                                (next.getName().equals("Pa-Raum"))||
                                                (next.getName().equals("Sammlung"))||
                                                (next.getName().equals("ADV-Unterrichtsraum"))||
                                                (next.getName().equals("Elektronikwerkstatt"))||
                                                (next.getName().equals("Geschlossenes Buchmagazin"))||
                                                (next.getName().equals("Lüftungszentrale"))||
                                                (next.getName().equals("Theater"))||
                                                (next.getName().contains("Hörsaal"))

                                ) && (!next.equals(start) && !next.equals(end)))
                                ) {
                            continue;
                        }
                        // The penalty applies only when neither stairs nor elevators are excluded
                        // and current lies on indoor level 100. Example: a stairway going from
                        // level 0 through current to level 3 gives |0-3| = 3 > 2, so g gains 10.
                        // An elevator going from level 1 through current to level 2 gives 1 < 3
                        // and also gains 10.
                        int addPenalty = 0;

                        if (current.getPrevious() != null && !disabilities[DISABILITY_STAIRWAYS] && !disabilities[DISABILITY_ELEVATOR]
                                && ((current.isStairway() && current.getIndoorLevel() == 100 && next.isStairway() && current.getPrevious().isStairway()
                                && (Math.abs(current.getPrevious().getIndoorLevel() - next.getIndoorLevel())) > 2)
                                ||
                                (current.isElevator() && current.getIndoorLevel() == 100 && next.isElevator() && current.getPrevious().isElevator()
                                        && (Math.abs(current.getPrevious().getIndoorLevel() - next.getIndoorLevel())) < 3))) {
                            addPenalty = 10;
                        }

                        // previous is set before the cost comparison, and this saved value lets it
                        // be put back if the new path is not cheaper.
                        Node nextPrevious = next.getPrevious();
                        next.setPrevious(current);

                        // g is the cost from start along previous links; f adds the straight
                        // getModdedEucDist from next to end as the heuristic.
                        Double g = current.getG() + Node.getModdedEucDist(current, next) + addPenalty; //add gList punishment
                        Double f = g + Node.getModdedEucDist(end, next);

                        if (queue.contains(next)) { // already in open list
                            // Ties keep the existing path, so the first path found at equal cost
                            // wins.
                            if (g >= next.getG()) {
                                next.setPrevious(nextPrevious);
                                continue;
                            } else {
                                next.setG(g);
                                // f orders the queue, so next is taken out and put back with it.
                                queue.remove(next);
                                next.setF(f);
                                queue.add(next);
                                continue;
                            }
                        }

                        // The neighbour is neither closed nor queued, so it enters the open list
                        // with current as its predecessor.
                        next.setG(g);
                        next.setF(f);
                        queue.add(next);
                    }
                    // With nothing left to expand, end cannot be reached; the catch below moves on
                    // to the next candidate.
                    if (queue.isEmpty()) {
                        throw new NoNodeToExpandFoundException();
                    }
                    // Once closed, current is never expanded again during this candidate's search.
                    closedList.add(current);
                    current = queue.poll();
                }

                // Rebuilds the route by following previous links from end back to start and
                // prepending each one, so the result runs from start to end.
                path.add(current);
                while (current != null && !current.equals(start)) {
                    current = current.getPrevious();
                    path.add(0, current);
                }
                return path;

            } catch (NoNodeToExpandFoundException e) {
                // Failures for earlier candidates are swallowed so that the loop tries the next
                // one.
                if (i == endPOIs.size() -1) {
                    throw new NoNodeToExpandFoundException();
                }

            }
        }
        // Reached only when endPOIs is empty.
        return path;
    }

    /**
     * Reads four stored preferences into an array indexed by the DISABILITY_ constants. The key
     * "automatic_door" fills the manual-door flag. Without a database handler, every flag is
     * false.
     */
    private boolean[] setDisabilities() {
        boolean[] disabilities = new boolean[4];

        if(dbHandler != null) {
            disabilities[DISABILITY_STAIRWAYS] = dbHandler.getBoolean("stairs");
            disabilities[DISABILITY_ELEVATOR] = dbHandler.getBoolean("lifts");
            disabilities[DISABILITY_CROWD] = dbHandler.getBoolean("people");
            disabilities[DISABILITY_MANUAL_DOORS] = dbHandler.getBoolean("automatic_door");
        }else{
            disabilities[DISABILITY_STAIRWAYS] = false;
            disabilities[DISABILITY_ELEVATOR] = false;
            disabilities[DISABILITY_CROWD] = false;
            disabilities[DISABILITY_MANUAL_DOORS] = false;
        }
        return disabilities;
    }

    public ArrayList<Node> getAllNodes(){
        return nodeManager.getAllNodes();
    }


    public ArrayList<String> getAllRooms(){
        return nodeManager.getAllRooms();
    }


    public Obstacle getNextObstacleInRange(double lat, double lon,int level,int zoom){
        return nodeManager.getNextObstacleInRange(lat,lon,level,zoom);
    }

    /**
     * The returned Obstacle is what unBlock expects later to lift the block.
     */
    public Obstacle block(double lat, double lon,int level,int obstacleType){
        return nodeManager.blockObstacle(lat,lon,level,obstacleType);
    }

    public void unBlock(Obstacle obs){
        nodeManager.unblockObstacle(obs);
    }

    public String getClosestRoomToCoordinates(double lat, double lon,int level){
        // The NodeManager result is dereferenced directly, so a missing room node on that level
        // throws NullPointerException.
        return nodeManager.getClosestRoomNodeToCoordinates(lat,lon,level).getRoomName();
    }

    public Node getNodeByName(String name){
        // Looks up by room number, the same lookup navigate uses for non-numeric input.
        return nodeManager.getNodeByRoomNr(name);
    }

    /**
     * Returns -1 when the room number is unknown; a stored id of -1 cannot be told apart from
     * that.
     */
    public int getIdFromString(String roomNr){
        HashMap<String,Integer> map = nodeManager.getStringToIDHashmap();
        if(map.containsKey(roomNr)){
            return map.get(roomNr);
        }
        return -1;
    }

    public Node getNodeByID(int id){
        return nodeManager.getNode(id);
    }

}
