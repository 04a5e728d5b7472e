/*
 * Holds one row of a shopping list that SugarRecord stores: the item name, the id of the list it
 * belongs to, an amount with its measure, a price and a bought flag. Callers fill it through the
 * setters, and only the name can be read back here.
 */
package ru.cynetro.tvfood.database;

import com.orm.SugarRecord;

/**
 * An entry of a shopping list (table INGREDIENT_LIST_ITEM), tied to its IngredientList by listId.
 * It has no JSON mapping.
 */
public class IngredientListItem extends SugarRecord {

    private String name;
    private long listId;
    private long volume;
    private long price;
    private String measure;
    private boolean isBought;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public void setIsBought(boolean isBought) {
        this.isBought = isBought;
    }
}
