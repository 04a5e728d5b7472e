/*
 * Fetches one recipe by id through the REST client on a background thread and reports the outcome
 * to the host activity: the loaded RecipeStructure on success, or a string resource id for the
 * error on any exception.
 */
package ru.cynetro.tvfood.recipeinfo;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.recipes.model.RecipeStructure;

@EBean
public class GetRecipeInfoTask
{
    @RestService
    FoodRestClient restClient;

    public interface OnGetRecipeInfoTaskListener
    {
        void onGetRecipeInfoTaskSucceed(RecipeStructure recipeStructure);

        void onGetRecipeInfoTaskFailed(int stringId);
    }

    @RootContext
    ActivityRecipeInfo activity;

    @Background
    public void getRecipeInfo(long recId)
    {
        try
        {
            RecipeStructure item = restClient.getRecipes(recId);
            activity.onGetRecipeInfoTaskSucceed(item);

        } catch (Exception e)
        {
            // This catch also covers exceptions thrown by the success callback itself.
            activity.onGetRecipeInfoTaskFailed(R.string.recipeErrorDownloading);
        }
    }
}
