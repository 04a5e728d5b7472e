/*
 * One cooking step read from JSON and stored by Sugar ORM. It holds the step text and an optional
 * image, tied to a recipe id. The sort value orders the steps within that recipe.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CookingProces extends SugarRecord {

    @JsonProperty("text")
    private String text;

    @JsonProperty("recipe")
    private long recipe;

    @JsonProperty("sort")
    private long sort;

    @JsonProperty("image")
    private String image;

    public String getText() {
        return text;
    }

    public long getRecipe() {
        return recipe;
    }

    public long getSort() {
        return sort;
    }

    public String getImage() {
        return image;
    }
}
