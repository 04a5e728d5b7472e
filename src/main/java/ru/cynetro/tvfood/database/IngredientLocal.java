/*
 * Ingredient subclass with no members of its own, deserialized leniently.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IngredientLocal extends Ingredient {
}
