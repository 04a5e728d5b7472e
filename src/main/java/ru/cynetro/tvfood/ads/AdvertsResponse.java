/*
 * Decoded reply of the adverts request, skipping unknown JSON keys; GetBannersAndAdvertsTask saves
 * its adverts and its link map.
 */
package ru.cynetro.tvfood.ads;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

import ru.cynetro.tvfood.database.Advert;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertsResponse {

    private ArrayList<Advert> adverts = new ArrayList<>();
    /**
     * Maps an advert id to its linked recipe ids; each pair becomes one AdvertLinkTable row.
     */
    private HashMap<Long, ArrayList<Long>> map = new HashMap<>();

    public ArrayList<Advert> getAdverts() {
        return adverts;
    }

    public HashMap<Long, ArrayList<Long>> getMap() {
        return map;
    }
}
