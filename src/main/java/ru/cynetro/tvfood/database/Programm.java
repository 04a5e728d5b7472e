/*
 * Describes one TV programme that Jackson fills from schedule JSON by the keys in the annotations
 * and that SugarRecord stores as a row. Unknown keys are skipped instead of failing the parse. The
 * date and the reminder flag carry no JSON annotation and are set afterwards through their
 * setters.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

/**
 * One programme of the TV schedule. timestart is "HH:mm"; date is "dd.MM.yyyy" and is set from the
 * day the programme comes under. isRemind is local state (column IS_REMIND).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Programm extends SugarRecord {

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("short_description")
    private String short_description;

    @JsonProperty("timestart")
    private String timestart;

    @JsonProperty("photo")
    private String photo;

    private String date;

    private boolean isRemind;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getTimestart() {
        return timestart;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * A new instance starts with this flag false until setRemind changes it.
     */
    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }
}
