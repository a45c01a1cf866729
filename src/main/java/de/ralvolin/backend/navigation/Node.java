package de.ralvolin.backend.navigation;

import java.util.ArrayList;

/**
* This class represents a node on the graph of the ways. It stores all of the important data
 * and keeps a list of its neighbors, i.e. the nodes that represent vertices connected to this one.
 */

public class Node {

    /**
     * This turns lat-lon differences from getEucDist2D into larger numbers for display.
     */
    private static final int CONVERSION_FACTOR = 100000; // factor for distances to allow easy human interpretation
    /**
     * This is added per level of difference in lat-lon units. It reads as 50m only after scaling:
     * 0.0005 * CONVERSION_FACTOR = 50.
     */
    private static final double LEVEL_MALUS = 0.0005; // corresponds to 50m
    /**
     * f and g hold per-search scores written through the setters. They must be reset between
     * searches, because nothing here clears them.
     */
    protected double f;
    protected double g;
    protected int id;
    protected double lat;
    protected double lon;
    protected int indoorLevel;
    protected boolean door;
    protected boolean elevator;
    protected boolean stairway;
    protected String roomName;
    protected String name;
    protected boolean toilets;
    protected boolean femaleToilets;
    protected boolean maleToilets;
    protected boolean manualDoor;
    protected boolean blocked;
    protected boolean entry;
    protected boolean firstAidRoom;
    protected boolean defibrillator;
    protected boolean rallyingPoint;
    protected boolean disabledToilet;
    protected boolean allGender;
    protected boolean crowded;
    protected boolean changingRoom;
    protected boolean nursingRoom;
    protected boolean relaxationRoom;
    protected boolean firstAidKit;

    boolean lernort;
    boolean lernortEinzelarbeit;
    boolean lernortGruppenarbeit;
    boolean lernortElternKind;
    boolean lernortMedien;
    boolean lernortPCArbeitsplatz;
    boolean barrierFree;

    public static final int LERNORT_EINZELARBEIT = 3;
    public static final int LERNORT_GRUPPENARBEIT = 4;
    public static final int LERNORT_ELTERN_KIND = 1;
    public static final int LERNORT_MEDIEN = 2;
    public static final int LERNORT_PC_ARBEITSPLATZ = 0;
    public static final int LERNORT_NO_LERNORT = -1;

    protected int offset; // stores the position in the data file relative to the start of the data file
    protected ArrayList<Node> neighbors;

    /**
     * This is the predecessor on the current search path. getModdedEucDist also reads it to give
     * outdoor nodes a level.
     */
    protected Node previous;


    /**
     * The constructor of the Node class
     * @param id (int) : The unique identifier for this Node
     * @param lat (double) : the latitude position this Node maps to
     * @param lon (double) : the longitude position this Node maps to
     * @param indoorLevel (int) : the level this point is on, inside a building
     * @param door (boolean) : whether this node is a main door of a building
     * @param elevator (boolean) : whether this node is a connection point to an elevator
     * @param stairway (boolean) : whether this node is a connection point to a stairway
     * @param roomName (String) : the name of the room this node is in, if it is in one
     * @param name (String) : the name of the building this node lies on
     * @param toilets (boolean) : whether the node lies in a toilet or close to one
     * @param femaleToilets (boolean) : whether the node lies in a female toilet or close to one
     * @param maleToilets (boolean) : whether the node lies in a male toilet or close to one
     * @param manualDoor (boolean) : if the door at this point has to be opened manually
     * @param blocked (boolean) : if this node is blocked and therefore unavailable
     * @param entry (boolean) : if you can enter a main building here
     * @param offset (int) : the offset in the data file
     */
    public Node(int id, double lat, double lon, int indoorLevel, boolean door, boolean elevator, boolean stairway, String roomName, String name, boolean toilets, boolean femaleToilets, boolean maleToilets, boolean manualDoor, boolean blocked, boolean entry, boolean firstAidRoom, boolean defibrillator, boolean rallyingPoint, boolean disabledToilet, boolean allGender, boolean crowded, boolean changingRoom, boolean nursingRoom, boolean relaxationRoom, boolean firstAidKit, boolean lernort, boolean lernortEinzelarbeit, boolean lernortGruppenarbeit, boolean lernortElternKind, boolean lernortMedien, boolean lernortPCArbeitsplatz, boolean barrierFree, int offset) {
        super();
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.indoorLevel = indoorLevel;
        this.door = door;
        this.elevator = elevator;
        this.stairway = stairway;
        this.roomName = roomName;
        this.name = name;
        this.toilets = toilets;
        this.femaleToilets = femaleToilets;
        this.maleToilets = maleToilets;
        this.manualDoor = manualDoor;
        this.blocked = blocked;
        this.entry = entry;
        this.firstAidRoom = firstAidRoom;
        this.defibrillator = defibrillator;
        this.rallyingPoint = rallyingPoint;
        this.disabledToilet = disabledToilet;
        this.allGender = allGender;
        this.crowded = crowded;
        this.changingRoom = changingRoom;
        this.nursingRoom = nursingRoom;
        this.relaxationRoom = relaxationRoom;
        this.firstAidKit = firstAidKit;

        this.lernort = lernort;
        this.lernortEinzelarbeit = lernortEinzelarbeit;
        this.lernortGruppenarbeit = lernortGruppenarbeit;
        this.lernortElternKind = lernortElternKind;
        this.lernortMedien = lernortMedien;
        this.lernortPCArbeitsplatz = lernortPCArbeitsplatz;
        this.barrierFree = barrierFree;

        this.offset = offset;
        // Every node built here starts with no neighbors. Edges are only added through
        // addNeighbor.
        this.neighbors = new ArrayList<Node>();
    }

    /**
     * neighbors stays null here, so addNeighbor and getNeighbors fail until a subclass assigns the
     * list.
     */
    protected Node() {
        super();
    }

    /**
     * Check equality
     * @param node (Node) : Node to compare to
     * @return (boolean) : returns true if the nodes are equal
     */
    public boolean equals(Node node) {
        // Equality is decided by id alone, and a null argument throws a NullPointerException.
        return node.getId() == this.getId();
    }

    /**
     * Setter for the gScore
     * @param g (double) : new value for the gScore
     */
    public void setG(double g) {
        this.g = g;
    }

    /**
     * Getter for the gScore
     * @return (double) : the gScore of this Node
     */
    public double getG() {
        return g;
    }

    /**
     * Setter for the fScore
     * @param f (double) : new value for the fScore
     */
    void setF(double f) {
        this.f = f;
    }

    /**
     * Getter for the fScore
     * @return (double) : the fScore of this Node
     */
    double getF() {
        return f;
    }

    /**
     * Getter for the name
     * @return (String) : the name of this Node
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the name
     * @param name (String) : new name for this Node
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for the latitude
     * @return (double) : the latitude of this Node
     */
    public double getLat() {
        return this.lat;
    }

    /**
     * Getter for the longitude
     * @return (double) : the longitude of this Node
     */
    public double getLon() {
        return this.lon;
    }

    /**
     * Getter for the ID
     * @return (int) : the ID of this Node
     */
    public int getId() {
        return this.id;
    }

    /**
     * Checks if this Node is marked as overfilled
     * @return (boolean) : is this Node overfilled
     */
    public boolean isCrowded() {
        return crowded;

    }

    /**
     * Getter for the indoor level
     * @return (int) : indoor level
     */
    public int getIndoorLevel() {
        return this.indoorLevel;
    }

    /**
     * Adds another Node to the neighbor list
     * @param node (Node) : the new neighbor
     */
    void addNeighbor(Node node) {
        // contains() calls Object.equals, which the equals(Node) overload below does not replace.
        // Duplicates are therefore caught by reference, not by id. Each call scans the whole list,
        // and a node is never its own neighbor.
        if (!this.neighbors.contains(node) && node != this)
            this.neighbors.add(node);
    }

    /**
     * Getter for the list of neighbors
     * @return (ArrayList<Node>) : list of neighboring Nodes
     */
    public ArrayList<Node> getNeighbors() {
        // The returned list is the node's own, so changes made by the caller change the graph.
        return this.neighbors;
    }

    Node getPrevious() {
        return this.previous;
    }

    void setPrevious(Node previous) {
        this.previous = previous;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isDoor() {
        return door;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isToilet() {
        return toilets;
    }

    public boolean isFemaleToilet() {
        return femaleToilets;
    }

    public boolean isMaleToilet() {
        return maleToilets;
    }

    public boolean isGenderToilet() {
        return allGender;
    }

    public boolean isDisabledToilet() {
        return disabledToilet;
    }

    public boolean isDefibrillator() {
        return defibrillator;
    }

    public boolean isFirstAidRoom() {
        return firstAidRoom;
    }

    public boolean isRallyingPoint() {
        return rallyingPoint;
    }

    public boolean isElevator() {
        return elevator;
    }

    public boolean isStairway() {
        return stairway;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * block and unBlock change the flag in place, so every path that holds this node sees the new
     * state.
     */
    void block() {
        this.blocked = true;
    }

    void unBlock() {
        this.blocked = false;
    }

    public boolean isManualDoor() {
        return manualDoor;
    }

    public boolean isEntry() {
        return entry;
    }

    public boolean isChangingRoom() {
        return changingRoom;
    }

    public boolean isNursingRoom() {
        return nursingRoom;
    }

    public boolean isRelaxationRoom() {
        return relaxationRoom;
    }

    public boolean isFirstAidKit() {
        return firstAidKit;
    }


    public boolean isLernort() {
        return lernort;
    }

    public boolean isLernortEinzelarbeit() {
        return lernortEinzelarbeit;
    }

    public boolean isLernortGruppenarbeit() {
        return lernortGruppenarbeit;
    }

    public boolean isLernortMedien() {
        return lernortMedien;
    }

    public boolean isLernortElternKind() {
        return lernortElternKind;
    }

    public boolean isLernortPCArbeitsplatz() {
        return lernortPCArbeitsplatz;
    }

    public boolean isBarrierFree() {
        return barrierFree;
    }

    static double getModdedEucDist(Node node, Node endNode) {
        /*
            Get Modded Euclidian Distance between two nodes
         */
        int startLevel = node.getIndoorLevel();
        int endLevel = endNode.getIndoorLevel();

        // if Outdoor Node, request IndoorLevel of previously connected Node, if exists
        if (startLevel == 100 && node.getPrevious() != null) {
            startLevel = node.getPrevious().getIndoorLevel();
        }
        if (endLevel == 100 && endNode.getPrevious() != null) {
            endLevel = endNode.getPrevious().getIndoorLevel();
        }

        return getModdedEucDist(node.getLat(), node.getLon(), startLevel, endNode.getLat(), endNode.getLon(), endLevel);
    }

    /**
     * The node keeps its own level even when it is 100, because previous is not looked at in this
     * overload.
     */
    static double getModdedEucDist(Node node, double lat, double lon, int indoorLevel) {
        /*
            Get Modded Euclidian Distance between a latitude, longitude, level
            combination and a node
         */
        return getModdedEucDist(node.getLat(), node.getLon(), node.getIndoorLevel(), lat, lon, indoorLevel);
    }

    /**
     * The result is in raw lat-lon units and is not scaled by CONVERSION_FACTOR. For example, the
     * same lat and lon on levels 0 and 2 gives sqrt((0.0005 * 2)^2) = 0.001.
     */
    static double getModdedEucDist(double startLat, double startLon, int startLevel, double endLat, double endLon, int endLevel) {
        /*
            Get Modded Euclidian Distance between two lat-lon-level combinations.
            This metric also adds an extra Distance to a level change!
         */

        // add height extra for the level difference
        return Math.sqrt(Math.pow(startLat - endLat, 2) + Math.pow(startLon - endLon, 2) + Math.pow(LEVEL_MALUS * Math.abs(startLevel - endLevel), 2));
    }

    /**
     * Calculates the distance in the two dimensional space between two Nodes
     * in lat-lon space
     * @param node (Node) : The first node
     * @param node2 (Node) : The node to measure the distance to
     * @return (double) : the two dimensional Euclidean distance between the two Nodes
     */
    public static double getEucDist2D(Node node, Node node2) {
        // Level is ignored here, and lat and lon degrees are weighted alike. For example, a
        // difference of 0.0003 in lat and 0.0004 in lon gives 0.0005 * 100000 = 50.
        return Math.sqrt(Math.pow(node.lat - node2.lat, 2) + Math.pow(node.lon - node2.lon, 2)) * CONVERSION_FACTOR;
    }

}
