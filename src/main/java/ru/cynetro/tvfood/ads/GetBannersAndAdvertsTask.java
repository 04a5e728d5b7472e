/*
 * Fetches the ad banner and then the advert catalogue on a background thread. The banner goes to
 * MainActivity.initAdsBanner, and any failure there falls back to initGoogleAdmob; the adverts
 * step still runs afterwards. The adverts step replaces both local advert tables with the server's
 * copy, and isGetBannerInProgress reports whether the banner request is running.
 */
package ru.cynetro.tvfood.ads;

import com.orm.SugarTransactionHelper;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.Advert;
import ru.cynetro.tvfood.database.AdvertLinkTable;

@EBean
public class GetBannersAndAdvertsTask {

    @RestService
    FoodRestClient restClient;

    @RootContext
    MainActivity activity;

    /**
     * True only between the start of the banner request and its outcome; both the success path and
     * the failure path reset it.
     */
    private boolean isGetBannerInProgress = false;

    public GetBannersAndAdvertsTask() {
    }

    @Background
    public void load() {
        //получение баннера.
        try {
            isGetBannerInProgress = true;
            BannerResponse response = restClient.getBanner();
            // Runs on the background thread of load(), not on the UI thread.
            activity.initAdsBanner(response);
            isGetBannerInProgress = false;
        } catch (Exception ex) {
            isGetBannerInProgress = false;
            ex.printStackTrace();
            activity.initGoogleAdmob();
        }

        //Получение адвертов и сохранение их связей с рецептами.
        try {
            final AdvertsResponse advertsResponse = restClient.getAdverts();
            // Local rows are cleared only after the fetch returns, so a failed request keeps the
            // previous adverts; the deletes run before the transaction and outside it.
            Advert.deleteAll(Advert.class);
            AdvertLinkTable.deleteAll(AdvertLinkTable.class);
            SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
                @Override
                public void manipulateInTransaction() {

                    for (Advert advert : advertsResponse.getAdverts()) {
                        advert.save();
                    }
//создание связей
                    for (Map.Entry<Long, ArrayList<Long>> entry : advertsResponse.getMap().entrySet()) {

                        // Each recipe id in the list gets its own row, e.g. key 5 with [10, 11]
                        // saves two links, (5,10) and (5,11).
                        long advertId = entry.getKey();
                        ArrayList<Long> recipeKeys = entry.getValue();

                        for (Long recipeId : recipeKeys) {
                            AdvertLinkTable advertLinkTable = new AdvertLinkTable();
                            advertLinkTable.setAdvertId(advertId);
                            advertLinkTable.setRecipeId(recipeId);
                            advertLinkTable.save();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isGetBannerInProgress() {
        return isGetBannerInProgress;
    }
}
