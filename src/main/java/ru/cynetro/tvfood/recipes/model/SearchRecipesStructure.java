/*
 * Maps one page of recipe search results from JSON: the summaries under "recepies" and the total
 * count. The page and perPage values are read too, but no getter exposes them.
 */
package ru.cynetro.tvfood.recipes.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SearchRecipesStructure{

    public List<RecipeListItem> getRecipeItems() {
        return recipeItems;
    }

    public long getCount() {
        return count;
    }

    @JsonProperty("perPage")
    private long perPage;

    @JsonProperty("count")
    private long count;

    @JsonProperty("page")
    private  int page;

    @JsonProperty("recepies")
    private List<RecipeListItem> recipeItems;

}
