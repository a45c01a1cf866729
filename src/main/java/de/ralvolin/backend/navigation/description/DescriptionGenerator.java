/*
 * Turns a computed route of nodes into text navigation instructions. makeDescription first thins
 * the route with deleteUnnecessaryNodes, which drops intermediate nodes on nearly straight
 * stretches. It then walks the remaining nodes three at a time, using determineAngle to classify
 * each middle point as a left, right or forward step, or as a stairs or elevator step. Each step
 * becomes an Instruction through generateInstruction, which looks up localized text by key on the
 * interface given to the constructor, and two destination instructions close the list.
 */
package de.ralvolin.backend.navigation.description;

import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;
import de.ralvolin.backend.navigation.Node;

import java.util.ArrayList;

public class DescriptionGenerator {

    // positive values equal means turn to the left
    public static final String DIRECTION_LEFT = "left";
    // negative values equal means turn to the right
    public static final String DIRECTION_RIGHT = "right";
    /**
     * Direction tokens are stored in each Instruction, and generateInstruction chooses its texts
     * by them.
     */
    public static final String DIRECTION_FORWARD = "forward";
    public static final String DIRECTION_DESTINATION_REACHED = "destination";
    public static final String DIRECTION_STAIRS = "stairs";
    public static final String DIRECTION_ELEVATOR = "elevator";
    /**
     * The two _TO_LEVEL tokens are prefixes: makeDescription appends a level number, as in
     * "stairs:2", and getLevelFromDirection reads it back after the colon.
     */
    public static final String DIRECTION_STAIRS_TO_LEVEL = "stairs:";
    public static final String DIRECTION_ELEVATOR_TO_LEVEL = "elevator:";

    /**
     * Source of all localized strings, looked up by key in generateInstruction.
     */
    private BackendMainActivityInterface backendMainActivityInterface;
    /**
     * Angles within 25 degrees of 180, that is from 155 to 205 inclusive, count as going straight.
     */
    private static final int TOLERANCE = 25;
    private static final int DEGREES_HALF_CIRCLE = 180;

    public DescriptionGenerator(BackendMainActivityInterface backendMainActivityInterface){
        this.backendMainActivityInterface = backendMainActivityInterface;
    }

    /**
     * Calculates the angle between 3 nodes
     *
     * @param from first node
     * @param using mid node
     * @param to last node
     * @return angle (range between 0 and 360 degree)
     */
    private double determineAngle(Node from, Node using, Node to){
        // Longitude serves as x and latitude as y, so the turn is measured on raw coordinates.
        // atan2 of the cross product over the dot product of the two leg vectors gives the signed
        // turn in degrees, positive for a counterclockwise (left) turn.
        double xDiff1 = using.getLon() - from.getLon();
        double yDiff1 = using.getLat() - from.getLat();
        double xDiff2 = to.getLon() - using.getLon();
        double yDiff2 = to.getLat() - using.getLat();
        // Example as (lon,lat): from (0,0) via (1,0) to (1,1) gives cross 1 and dot 0, so 90,
        // returned as 270. Going on to (2,0) gives 0, returned as 180. Going to (1,-1) gives -90,
        // returned as 90. A zero-length leg gives atan2(0,0) = 0 and so also counts as straight.
        double angle = Math.toDegrees(Math.atan2(xDiff1*yDiff2-yDiff1*xDiff2,xDiff1*xDiff2+yDiff1*yDiff2));

        // A full reversal gives plus or minus 180 and is mapped to 0. Every other turn lands
        // strictly between 0 and 360, with 180 meaning straight on.
        if (Math.abs(angle) == DEGREES_HALF_CIRCLE) {
            return 0;
        }
        return angle + DEGREES_HALF_CIRCLE;
    }

    /**
     * Deletes unwanted nodes
     *
     * @param route complete route
     * @return route with deleted unnecessary nodes
     */
    private ArrayList<Node> deleteUnnecessaryNodes(ArrayList<Node> route){
        ArrayList<Node> resultRoute = new ArrayList<>();

        // Each pass adds route[i] and tests whether the path bends at route[i+1].
        for (int i = 0; i < route.size() - 2; i++) {
            Node currentNode = route.get(i);
            Node nextNode = route.get(i+1);
            Node lastNode = route.get(i+2);
            resultRoute.add(currentNode);
            double angle = determineAngle(currentNode, nextNode, lastNode);

            // check angle (if 180 degrees -> between the nodes is only 1 node)
            if(angle <= DEGREES_HALF_CIRCLE + TOLERANCE && angle >= DEGREES_HALF_CIRCLE - TOLERANCE){
                // Stairway and elevator nodes are never merged away, even on a straight line,
                // because makeDescription needs them as instruction points.
                if(currentNode.isStairway() || currentNode.isElevator() || nextNode.isStairway() || nextNode.isElevator()) {
                    continue;
                }
                // Extends the straight stretch. Each further node route[i+max] is tested by its
                // angle from the fixed anchor route[i], so small bends add up and the stretch ends
                // once the total drift leaves the tolerance or a stairway or elevator is met.
                int max = 2;
                boolean reachedEnd = false;
                while(i+max < route.size()-1) {
                    nextNode = route.get(i+max);
                    lastNode = route.get(i+max+1);
                    angle = determineAngle(currentNode, nextNode, lastNode);
                    if(angle > DEGREES_HALF_CIRCLE + TOLERANCE || angle < DEGREES_HALF_CIRCLE - TOLERANCE
                            || nextNode.isStairway() || nextNode.isElevator()) {
                        // skip all nodes up to the one before the turn
                        max--;
                        // Trace with nodes A B C D, where A-B-C is straight and C turns. max is 2
                        // at the break and becomes 1, i becomes 1, and the loop's i++ resumes at
                        // C, so only B is dropped.
                        i += max;
                        break;
                    }
                    max++;
                    // reachedEnd is set only once route[i+max] is the last node and every tested
                    // bend stayed within tolerance.
                    if(i+max == route.size()-1) reachedEnd = true;
                }
                // the straight line leads to the end of the route
                if(reachedEnd) {
                    // Everything from route[i] to the last node is straight, so only the last node
                    // is appended and the closing check below is skipped.
                    resultRoute.add(route.get(route.size()-1));
                    return resultRoute;
                }
            }
        }

        // route must not be empty, since get(size-1) throws on an empty list. The loop only adds
        // nodes up to index size-3. This block keeps the second-to-last node if the path turns
        // there or it is an elevator or stairway, and then appends the last node.
        Node currentNode = route.get(route.size()-1);
        if(route.size()-3 >= 0) {
            Node oldNode = route.get(route.size()-3);
            Node nextNode = route.get(route.size()-2);
            double angle = determineAngle(oldNode, nextNode, currentNode);
            if(angle > DEGREES_HALF_CIRCLE + TOLERANCE || angle < DEGREES_HALF_CIRCLE - TOLERANCE ||
                    nextNode.isElevator() || nextNode.isStairway()) {
                resultRoute.add(nextNode);
            }
        }

        resultRoute.add(currentNode);
        return resultRoute;
    }

    /**
     * Generates the description, instructions and chooses short and long language depending on
     * navigation instructions
     *
     * @param route complete route which has to be transformed to language
     * @return instructions for the route
     */
    public ArrayList<Instruction> makeDescription(ArrayList<Node> route){
        // Angles are computed on the thinned route, so each bend is measured between kept nodes
        // rather than between the original neighbours.
        ArrayList<Node> cleanedRoute = deleteUnnecessaryNodes(route);
        ArrayList<Instruction> instructions = new ArrayList<>();

        // distance sums the legs walked since the last emitted instruction. It grows past one leg
        // only when a stairs or elevator node is skipped with continue.
        double distance = 0;
        // Example: a thinned route A B C D yields an instruction at A carrying leg AB and one at B
        // carrying BC. The loop stops there, and the destination instructions below cover C and D.
        for(int i = 0; i < cleanedRoute.size() - 2 ; i++){

            Node currentNode = cleanedRoute.get(i);
            Node nextNode = cleanedRoute.get(i+1);
            Node lastNode = cleanedRoute.get(i+2);

            // calculate angle and determine whether its left or right
            // angle will always be positive (also values over 180 degrees)
            double angle = determineAngle(currentNode,nextNode,lastNode);

            distance += Node.getEucDist2D(currentNode,nextNode);

            // at an elevator, we don't declare the floor change until the elevator is left
            if(currentNode.isElevator()) {
                // An elevator node at level value 100 emits nothing, and its leg stays in distance
                // for the next instruction.
                if(currentNode.getIndoorLevel() == 100) {
                    continue;
                }
                // Heading to an elevator node at level 100 emits the floor change. The target
                // floor is taken from the node after it, as indoor level minus offset.
                if(nextNode.isElevator() && nextNode.getIndoorLevel() == 100){
                    instructions.add(generateInstruction(distance, DIRECTION_ELEVATOR_TO_LEVEL +(lastNode.getIndoorLevel()-lastNode.getOffset()),currentNode));
                    distance = 0;
                    continue;
                }
            }
            // This test runs before the stairway and angle tests, so a step onto an elevator never
            // becomes a turn.
            if(nextNode.isElevator()){
                instructions.add(generateInstruction(distance, DIRECTION_ELEVATOR,currentNode));
                distance = 0;
            // at stairs, we do the same
            } else if(currentNode.isStairway()){
                // A floor change on stairs is announced only at a stairway node whose level is not
                // 100 followed by a stairway node at level 100. Every other stairway node is
                // skipped, and its leg is carried in distance.
                if(currentNode.getIndoorLevel() == 100 || !nextNode.isStairway() || nextNode.getIndoorLevel() != 100) {
                    continue;
                }
                int level = -1;
                // Searches up to the last node. If no non-stair node is found, level stays -1 and
                // is shown as "01".
                for(int j = i+1; j<cleanedRoute.size();j++){
                    Node tempNode = cleanedRoute.get(j);
                    if(!tempNode.isStairway()){
                        level = tempNode.getIndoorLevel()-tempNode.getOffset();
                        break;
                    }
                }
                instructions.add(generateInstruction(distance, DIRECTION_STAIRS_TO_LEVEL + level,currentNode));
                distance = 0;
            } else if(nextNode.isStairway()){
                instructions.add(generateInstruction(distance, DIRECTION_STAIRS,currentNode));
                distance = 0;
            } else if(angle < (DEGREES_HALF_CIRCLE-TOLERANCE)){
                instructions.add(generateInstruction(distance, DIRECTION_RIGHT,currentNode));
                distance = 0;
            } else if(angle > (DEGREES_HALF_CIRCLE+TOLERANCE)){
                instructions.add(generateInstruction(distance, DIRECTION_LEFT,currentNode));
                distance = 0;
            } else {
                instructions.add(generateInstruction(distance, DIRECTION_FORWARD,currentNode));
                distance = 0;
            }
        }

        // generate destination reached instructions for the last leg and the last node
        Node secondToLastNode;
        // A one-node route has no second-to-last node, so that node is used for both, which gives
        // a final distance of 0.
        if (cleanedRoute.size()>=2)
            secondToLastNode = cleanedRoute.get(cleanedRoute.size()-2);
        else secondToLastNode = cleanedRoute.get(0);

        Node lastNode = cleanedRoute.get(cleanedRoute.size()-1);
        // The last leg is added to whatever is still held in distance.
        double finalDistance = distance + Node.getEucDist2D(secondToLastNode,lastNode);
        // The first destination instruction, at the second-to-last node, carries the remaining
        // distance. The second carries 0, so generateInstruction emits the bare
        // reached-destination text.
        instructions.add(generateInstruction(finalDistance, DIRECTION_DESTINATION_REACHED,secondToLastNode));
        instructions.add(generateInstruction(0,DIRECTION_DESTINATION_REACHED,lastNode));

        return instructions;
    }

    /**
     * Generates a language-navigation-description with the type short or long depending on the navigation-description
     *
     * @param distance which should be translated to language
     * @param navigationDescription open navigation-description
     * @param node that should be passed to the instruction
     * @return instruction with long and short description
     */
    public Instruction generateInstruction(double distance, String navigationDescription, Node node) {
        // Math.round rounds half up, so 12.5 becomes 13 and 0.4 becomes 0. This whole-meter value
        // is both shown in the text and stored in the Instruction.
        int distanceInt = (int) Math.round(distance);

        String longDescription = "";
        String shortDescription = "";
        // Most tokens must match exactly, but the _TO_LEVEL tokens are matched by prefix. An
        // unknown token leaves both texts empty.
        if (navigationDescription.equals(DIRECTION_RIGHT)) {
            longDescription = backendMainActivityInterface.getString("navigation_item_after_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter_right");
            shortDescription = longDescription;
        }
        else if (navigationDescription.equals(DIRECTION_LEFT)){
            longDescription = backendMainActivityInterface.getString("navigation_item_after_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter_left");
            shortDescription = longDescription;
        }
        else if(navigationDescription.equals(DIRECTION_DESTINATION_REACHED)) {
            // A remaining distance under half a meter rounds to 0 and shows only the reached text.
            if (distanceInt >= 1) {
                longDescription = backendMainActivityInterface.getString("navigation_item_after_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter") + ": " + backendMainActivityInterface.getString("navigation_item_reached_destination");
                shortDescription = longDescription;
            }
            else {
                longDescription = backendMainActivityInterface.getString("navigation_item_reached_destination");
                shortDescription = longDescription;
            }
        }
        else if(navigationDescription.equals(DIRECTION_FORWARD)) {
            longDescription = distanceInt + backendMainActivityInterface.getString("navigation_item_meter");
            shortDescription = longDescription;
        }
        else if(navigationDescription.equals(DIRECTION_STAIRS)) {
            longDescription = backendMainActivityInterface.getString("navigation_item_after_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter_stairs");
            // For stairs and elevator steps the short text is built from different keys than the
            // long one, whereas the other directions reuse the long text.
            shortDescription = backendMainActivityInterface.getString("navigation_item_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter");
        }
        else if(navigationDescription.startsWith(DIRECTION_STAIRS_TO_LEVEL)){
            int level = getLevelFromDirection(navigationDescription);
            String finalLevel;
            // A negative level is written with a leading 0 and no minus sign, so -2 becomes "02".
            if (level < 0) {
                finalLevel = "0" + Math.abs(level);
            } else {
                finalLevel = String.valueOf(level);
            }
            longDescription = backendMainActivityInterface.getString("navigation_item_takeStairs") + " " + finalLevel;
            shortDescription = backendMainActivityInterface.getString("navigation_item_toFloorNo") + " " + finalLevel;
        }
        else if(navigationDescription.equals(DIRECTION_ELEVATOR)) {
            longDescription = backendMainActivityInterface.getString("navigation_item_after_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter_elevator");
            shortDescription = backendMainActivityInterface.getString("navigation_item_in") + " " + distanceInt + backendMainActivityInterface.getString("navigation_item_meter");
        }
        else if(navigationDescription.startsWith(DIRECTION_ELEVATOR_TO_LEVEL)){
            int level = getLevelFromDirection(navigationDescription);
            String finalLevel;
            if (level < 0) {
                finalLevel = "0" +  Math.abs(level);
            } else {
                finalLevel = String.valueOf(level);
            }
            longDescription = backendMainActivityInterface.getString("navigation_item_takeElevator") + " " + finalLevel;
            shortDescription = backendMainActivityInterface.getString("navigation_item_toFloorNo") + " " + finalLevel;
        }
        return new Instruction(distanceInt,navigationDescription,longDescription,shortDescription,node);
    }

    /**
     * Splitting "elevator:3" gives 3 and "stairs:-1" gives -1. "stairs:" alone splits into one
     * part, because split drops trailing empty strings, and so returns -1. A non-numeric level
     * makes Integer.valueOf throw NumberFormatException.
     */
    private int getLevelFromDirection(String direction) {
        String[] sp = direction.split(":");
        if(sp.length != 2)
            return -1;

        return Integer.valueOf(sp[1]);
    }
}
