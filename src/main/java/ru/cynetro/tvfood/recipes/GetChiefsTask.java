/*
 * Fetches the chef list through the REST client and hands it to the ActivityFilterChiefs root
 * context, or, on any exception, prints the trace and passes a string resource id for the error
 * message. The success callback sits inside the try, so an exception it throws also ends in the
 * failure callback.
 */
package ru.cynetro.tvfood.recipes;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterChiefs;

@EBean
public class GetChiefsTask {


    @RootContext
    ActivityFilterChiefs activity;

    @RestService
    FoodRestClient restClient;

    @Background
    public void getChiefs() {
        try {
            List<Chief> items = restClient.getChiefs().chiefs;
            activity.onGetChiefsTaskSucceed(items);
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.onGetChiefsTaskFailed(R.string.chiefsErrorDownloading);
        }
    }

    public interface OnGetChiefsTaskListener {
        void onGetChiefsTaskSucceed(List<Chief> items);

        void onGetChiefsTaskFailed(int messageId);
    }
}
