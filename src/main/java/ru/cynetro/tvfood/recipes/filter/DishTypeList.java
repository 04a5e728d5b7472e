/*
 * Holds the dish types read from the JSON "data" field of a response, and ignores any other
 * fields.
 */
package ru.cynetro.tvfood.recipes.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.cynetro.tvfood.database.DishType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DishTypeList {
	@JsonProperty("data")
	public List<DishType> items;
}
