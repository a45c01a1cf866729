/*
 * A plain holder for one navigation step built by DescriptionGenerator: distance, direction token,
 * long and short texts, and the route node it belongs to, all read through getters with no
 * setters.
 */
package de.ralvolin.backend.navigation.description;

import de.ralvolin.backend.navigation.Node;

public class Instruction {

    /**
     * Filled with the rounded whole-meter value from generateInstruction.
     */
    private double distance;
    private String direction;
    private String longDescription;
    private String shortDescription;
    private Node node;

    /**
     * Package-private, so only code in this package, such as generateInstruction, can create
     * instances.
     */
    Instruction(double distance, String direction, String longDescription, String shortDescription, Node node) {
        this.distance = distance;
        this.direction = direction;
        this.longDescription = longDescription;
        this.shortDescription = shortDescription;
        this.node = node;
    }

    public double getDistance() {
        return distance;
    }

    public Node getNode() { return node; }

    public String getDirection() {
        return direction;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
