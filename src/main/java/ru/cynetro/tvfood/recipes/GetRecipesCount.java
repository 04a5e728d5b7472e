package ru.cynetro.tvfood.recipes;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.utils.Log;

/**
 * Asks the server for the recipe count after lastRecipeId on a background thread and reports it,
 * or the failure, to the activity.
 */
@EBean
public class GetRecipesCount {

    private boolean isRunning;

    public interface OnGetCountRecipesListener{
        void onRecipesCountSuccess(long countInServer, long countInLocalBase);
        void onRecipesCountError(long countInLocalBase);
    }

    @RootContext
    MainActivity activity;

    @RestService
    FoodRestClient restClient;

    /**
     * isRunning is true only while the request is in flight; exceptions from the request go to
     * onRecipesCountError, so the flag is always reset afterwards.
     */
    @Background
    public void getRecipesCount(long lastRecipeId, long countInLocalBase) {
        isRunning = true;
        Log.d("Получаем кол-во рецептов. Последний айди = " + lastRecipeId);
        try {
            activity.onRecipesCountSuccess(restClient.getRecipesCount(lastRecipeId).getCount(), countInLocalBase);
        } catch (Exception ex) {
            activity.onRecipesCountError(countInLocalBase);
        }
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
