/*
 * Sugar ORM row from JSON that links an ingredient id to a recipe id. It holds an integer quantity
 * and a sort value that orders the ingredients within the recipe.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecipesIngredient extends SugarRecord {

    @JsonProperty("ingredient")
    private long ingredient;

    @JsonProperty("quantity")
    private int quantity;

    @JsonProperty("recipe")
    private long recipe;

    @JsonProperty("sort")
    private int sort;

    public long getIngredient() {
        return ingredient;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getRecipe() {
        return recipe;
    }

    public int getSort() {
        return sort;
    }
}
