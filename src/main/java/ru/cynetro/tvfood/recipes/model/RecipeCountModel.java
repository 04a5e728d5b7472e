/*
 * Holds one count read from JSON by Jackson. Any other fields in the payload are ignored.
 */
package ru.cynetro.tvfood.recipes.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecipeCountModel{

    private long count;

    public long getCount() {
        return count;
    }
}
