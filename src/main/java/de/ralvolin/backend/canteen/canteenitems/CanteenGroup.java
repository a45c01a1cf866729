/*
 * Groups CanteenItem objects under one kind string, keeping them in the order addCanteenItem
 * appends them.
 */
package de.ralvolin.backend.canteen.canteenitems;

import java.util.ArrayList;

/**
 * A collection of canteen items i.e an item group
 */
public class CanteenGroup {
    private ArrayList<CanteenItem> canteenItems;
    private String groupKind;

    public CanteenGroup(String groupKind) {
        canteenItems = new ArrayList<>();
        this.groupKind = groupKind;
    }
    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this group.
     */
    public ArrayList<CanteenItem> getCanteenItems() {
        return canteenItems;
    }
    public void addCanteenItem(CanteenItem canteenItem) {
        canteenItems.add(canteenItem);
    }
    public String getGroupKind() {
        return groupKind;
    }
}
