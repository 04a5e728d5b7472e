/*
 * Recipe row that Jackson fills from JSON and Sugar ORM stores. The JSON supplies the name, course
 * id, chief id, video and image. The favourite, saved, uppercaseName and position columns are
 * purely local and are set only through the setters.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recipe extends SugarRecord {

    @JsonProperty("name")
    private String name;

    @JsonProperty("course")
    private long course;

    @JsonProperty("chief")
    private long chief;

    @JsonProperty("video")
    private String video;

    @JsonProperty("image")
    private String image;
    /**
     * Local columns with no JSON keys. After a JSON load they are false, null or 0 until the
     * setters run.
     */
    private boolean favourite;
    private boolean saved;
    private String uppercaseName;
    private long position;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public long getCourse() {
        return course;
    }

    public long getChief() {
        return chief;
    }

    public String getVideo() {
        return video;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setIsSaved(boolean isSaved) {
        this.saved = isSaved;
    }

    public String getUppercaseName() {
        return uppercaseName;
    }

    /**
     * Updates uppercaseName together with name, using the default locale. A null name throws
     * NullPointerException.
     */
    public void setName(String name) {
        this.name = name;
        this.uppercaseName = name.toUpperCase(Locale.getDefault());
    }

}
