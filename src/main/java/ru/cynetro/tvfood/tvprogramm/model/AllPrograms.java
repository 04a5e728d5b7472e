package ru.cynetro.tvfood.tvprogramm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The get_tv answer: the schedule by day, under "days".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllPrograms {

    @JsonProperty("days")
    private List<ProgrammDay> days;

    public List<ProgrammDay> getDays() {
        return days;
    }
}
