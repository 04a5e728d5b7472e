/*
 * Jackson-only model of a dish type with a name, picture and id. It does not extend SugarRecord,
 * so it is never stored. isSelectedInFilter has no JSON key and exists only to track filter state
 * in memory.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DishType {

    @JsonProperty("name")
    private String name;

    @JsonProperty("pict")
    private String photo;

    @JsonProperty("cat_DishType_id")
    private long id;


    private boolean isSelectedInFilter;

    public String getPhoto() {
        return photo;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelectedInFilter() {
        return isSelectedInFilter;
    }

    public void setIsSelectedInFilter(boolean isSelectedInFilter) {
        this.isSelectedInFilter = isSelectedInFilter;
    }
}
