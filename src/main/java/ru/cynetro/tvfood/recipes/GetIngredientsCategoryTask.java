/*
 * Fetches the ingredient categories through the REST client and hands the list to the
 * ActivityFilterIngredientTypes root context. On any exception it prints the trace and passes a
 * string resource id for the error message instead. An exception thrown by the success callback is
 * caught too and ends in the failure callback.
 */
package ru.cynetro.tvfood.recipes;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.IngredientsCategory;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterIngredientTypes;

@EBean
public class GetIngredientsCategoryTask {


    @RootContext
    ActivityFilterIngredientTypes activity;

    @RestService
    FoodRestClient restClient;

    @Background
    public void getIngredientsCategory() {
        try {
            List<IngredientsCategory> items = restClient.getIngredientsCategory().items;
            activity.onGetIngredientsCategoryTaskSucceed(items);
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.onGetIngredientsCategoryTaskFailed(R.string.chiefsErrorDownloading);
        }
    }

    public interface OnGetIngredientsCategoryTask{
        void onGetIngredientsCategoryTaskSucceed(List<IngredientsCategory> items);
        void onGetIngredientsCategoryTaskFailed(int messageId);
    }
}
