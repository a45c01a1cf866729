/*
 * Holds one ingredient's name and an ordered list of property strings added by addProperty.
 */
package de.ralvolin.backend.canteen.canteenitems;

import java.util.ArrayList;

/**
 * Collecting each ingredient of an canteen item
 */
public class Ingredient {
    private String mainComponent;
    private ArrayList<String> properties;

    public Ingredient() {
        // An empty name, not null, makes CanteenItem.getAllIngredients skip an unnamed ingredient
        // by its empty-string test.
        this.mainComponent = "";
        properties = new ArrayList<>();
    }

    public ArrayList<String> getProperties() {
        return properties;
    }

    public String getMainComponent() {
        return mainComponent;
    }
    public void setMainComponent(String name) {
        this.mainComponent = name;
    }
    public void addProperty(String property) {
        properties.add(property);
    }
}
