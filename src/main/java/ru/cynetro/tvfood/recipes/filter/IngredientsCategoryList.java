/*
 * Wraps the ingredient category list found under the JSON "data" field of a response.
 */
package ru.cynetro.tvfood.recipes.filter;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.cynetro.tvfood.database.IngredientsCategory;

public class IngredientsCategoryList {
	@JsonProperty("data")
	public List<IngredientsCategory> items;
}
