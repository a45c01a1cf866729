package de.ralvolin.backend.canteen.canteenitems;

import java.util.ArrayList;

public class CanteenItem {
    private String description;
    private Ingredient mainComponent;
    private Ingredient sauce;
    private ArrayList<Ingredient> subs;
    private String[] prices;
    private String kind;
    private String comment;
    private String additionalInfo;

    /**
     * Constructor
     */
    public CanteenItem() {
        description = "";
        subs = new ArrayList<>();
        // Six price slots, each null until setPrices fills it, so readers of getPrices must handle
        // null entries.
        prices = new String[6];
        kind = "";
        comment = "";
        additionalInfo = "";
    }

    public String getIngredientsAsString() {
        StringBuilder result = new StringBuilder();
        // Stops one before the last sub so that a newline goes only between names. For example,
        // three subs give "a\nb\nc", and no subs give "".
        for(int i = 0; i < subs.size() - 1; i++) {
            result.append(subs.get(i).getMainComponent());
            result.append("\n");
        }
        if(subs.size() > 0) {
            result.append(subs.get(subs.size() - 1).getMainComponent());
        }
        return result.toString();
    }

    /**
     * Sets the description of this menu item.
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets one entry of the array with up to 6 prices belonging to this canteen menu item.
     * @param position index of the price array
     * @param price price of item
     */
    public void setPrices(int position, String price) {
        // The position must be 0 to 5. Any other value throws ArrayIndexOutOfBoundsException.
        this.prices[position] = price;
    }

    public void setSauce(Ingredient sauce) {
        this.sauce = sauce;
    }

    public void setMainComponent(Ingredient mainComponent) {
        this.mainComponent = mainComponent;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Ingredient getMainComponent() {
        return this.mainComponent;
    }

    public String[] getPrices() {
        // Returns the field array itself, so writes through it change this item's prices.
        return this.prices;
    }

    public Ingredient getSauce() {
        return this.sauce;
    }

    public ArrayList<Ingredient> getSubs() {
        return this.subs;
    }

    public String getDescription() {
        return this.description;
    }

    public String getKind() {
        return this.kind;
    }

    public String getComment() { return this.comment; }

    public void setComment(String comment) { this.comment = comment; }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Adds an {@link Ingredient} object to a {@link CanteenItem}
     * When the {@link CanteenItem} is a dessert (i.e. "kind") mainComponent is set to the
     * specific Ingredient. Otherwise it's added as a sub.
     * @param ingredient to be added to the ingredients
     */
    public void addSub(Ingredient ingredient) {
        // Reads kind at call time, so setKind must come before addSub. For these two dessert
        // kinds, each call replaces the main component, so only the last ingredient added is kept.
        if(kind.equals("Dessertbuffet") || kind.equals("Desserttheke")) {
            this.mainComponent = ingredient;
        } else {
            this.subs.add(ingredient);
        }
    }

    /**
     * @return returns a {@link ArrayList} with all {@link Ingredient}s
     */
    public ArrayList<Ingredient> getAllIngredients() {
        ArrayList<Ingredient> gatherer = new ArrayList<>();
        // The main component and the sauce are included only when their name is neither null nor
        // empty. Subs are added unfiltered, after them, in insertion order.
        if(mainComponent != null) {
            if (mainComponent.getMainComponent() != null) {
                if (!mainComponent.getMainComponent().equals("")) {
                    gatherer.add(mainComponent);
                }
            }
        }
        if(sauce != null) {
            if (sauce.getMainComponent() != null) {
                if(!sauce.getMainComponent().equals("")) {
                    gatherer.add(sauce);
                }
            }
        }
        if(!subs.isEmpty()) {
            gatherer.addAll(subs);
        }
        return gatherer;
    }
}
