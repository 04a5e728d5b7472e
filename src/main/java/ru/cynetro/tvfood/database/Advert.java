/*
 * A row stored with the ORM whose fields are filled from JSON by Jackson.
 */
package ru.cynetro.tvfood.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

/**
 * An advert from get_adverts_android. The server's "id" goes to the row's _id through setId, so
 * AdvertLinkTable.advertId finds it with findById.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advert extends SugarRecord {

    /**
     * Only getters are offered, so image and url are set only by the JSON parse or the ORM.
     */
    @JsonProperty("image")
    private String image;

    @JsonProperty("url")
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
