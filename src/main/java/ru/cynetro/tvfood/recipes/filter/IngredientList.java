/*
 * Wraps the ingredient list found under the JSON "data" field of a response.
 */
package ru.cynetro.tvfood.recipes.filter;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.cynetro.tvfood.database.Ingredient;

public class IngredientList {
	@JsonProperty("data")
	public List<Ingredient> items;
}
