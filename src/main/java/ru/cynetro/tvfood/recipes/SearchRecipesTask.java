/*
 * Runs a recipe search on a background thread through the REST client and reports back to the root
 * MainActivity. On success it passes the returned recipe list and total count; on any exception it
 * passes the recipeErrorDownloading string resource id.
 */
package ru.cynetro.tvfood.recipes;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;
import ru.cynetro.tvfood.recipes.model.SearchRecipesStructure;

@EBean
public class SearchRecipesTask {
    @RestService
    FoodRestClient restClient;
    @RootContext
    MainActivity activity;

    public interface OnSearchRecipesTaskListener {
        public void onSearchRecipesTaskSucceed(List<RecipeListItem> recipes, long count);

        public void onSearchRecipesTaskError(int errMsg);
    }

    @Background
    void SearchRecipes(String name, String cooks, String ingredients, String dishTypes, int page) {
        try {
            final SearchRecipesStructure items = restClient.searchRecipes(name, cooks, ingredients, dishTypes, page);

            activity.onSearchRecipesTaskSucceed(items.getRecipeItems(), items.getCount());
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.onSearchRecipesTaskError(R.string.recipeErrorDownloading);
        }
    }

}
