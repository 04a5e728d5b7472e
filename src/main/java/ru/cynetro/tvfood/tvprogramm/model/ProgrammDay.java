package ru.cynetro.tvfood.tvprogramm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.cynetro.tvfood.database.Programm;

/**
 * One day of the schedule: its date ("dd.MM.yyyy") and its programmes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgrammDay {

    @JsonProperty("date")
    private String date;

    @JsonProperty("programm")
    private List<Programm> programm;

    public String getDate() {
        return date;
    }

    public List<Programm> getProgramm() {
        return programm;
    }
}
