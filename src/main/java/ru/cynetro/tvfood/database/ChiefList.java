/*
 * Jackson wrapper for a response whose "data" array holds the Chief records.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChiefList {

    @JsonProperty("data")
    public List<Chief> chiefs;

}
