/*
 * Plain mutable holder with no logic or validation: each field is read and written only through
 * its getter and setter pair, so a row built without every setter keeps the defaults of zero id,
 * null name, null quantity text and false for the shopping-list flag.
 */
package ru.cynetro.tvfood.recipeinfo;

/**
 * An ingredient row of the recipe screen: the Ingredient's row id, its name, the quantity with
 * the unit's word form, and whether it is on the recipe's shopping list.
 */
public class IngredientForRecipeInfo {

    private long id;
    private String name;
    /**
     * One ready display string rather than a number and a unit, so callers get no numeric quantity
     * from this class.
     */
    private String quantityWithMeasure;
    private boolean inPurchaseList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantityWithMeasure() {
        return quantityWithMeasure;
    }

    public void setQuantityWithMeasure(String quantityWithMeasure) {
        this.quantityWithMeasure = quantityWithMeasure;
    }

    public boolean isInPurchaseList() {
        return inPurchaseList;
    }

    public void setInPurchaseList(boolean inPurchaseList) {
        this.inPurchaseList = inPurchaseList;
    }
}
