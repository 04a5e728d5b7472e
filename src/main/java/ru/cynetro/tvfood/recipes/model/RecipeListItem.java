/*
 * Maps one recipe summary from JSON. The id comes from the "recepies_id" key and the recipe text
 * from "name", and read-only getters expose both along with the image.
 */
package ru.cynetro.tvfood.recipes.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RecipeListItem {

    public long getRecipe_id() {
        return recipe_id;
    }

    public String getRecipe() {
        return recipe;
    }

    public String getImage() {
        return image;
    }

    @JsonProperty("recepies_id")
    private long recipe_id;

    @JsonProperty("name")
    private String recipe;

    @JsonProperty("image")
    private String image;

}
