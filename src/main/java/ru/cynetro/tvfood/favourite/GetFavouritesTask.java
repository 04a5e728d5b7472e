/*
 * Downloads the linked user's favourite recipes on a background thread and flags each one as
 * favourite in the local database. It uses the stored VK id if present, otherwise the Facebook id,
 * and requests the favourites list from the REST client. It fetches any recipe not yet stored,
 * saves it with the favourite flag, and records the sync time. Progress, success and failure are
 * reported to the activity's favourites fragment, whose UI-thread methods update the screen.
 */
package ru.cynetro.tvfood.favourite;

import android.text.TextUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;
import ru.cynetro.tvfood.recipes.model.SearchRecipesStructure;

@EBean
public class GetFavouritesTask {
    @RootContext
    MainActivity activity;
    @Pref
    MyPrefs_ prefs;
    @RestService
    FoodRestClient restClient;
    /**
     * True while getFavourite runs; FragmentFavourites checks it before starting another sync.
     */
    private boolean isRunning;

    @Background
    void getFavourite() {
        isRunning = true;
        String socialNetwork = null;
        String indentificatorId = null;
        // VK wins when both ids are stored; the service is named by the string sent with the
        // request.
        if (!TextUtils.isEmpty(prefs.identificatorVk().get())) {
            socialNetwork = "vk";
            indentificatorId = prefs.identificatorVk().get();
        } else if (!TextUtils.isEmpty(prefs.indentificatorFb().get())) {
            socialNetwork = "facebook";
            indentificatorId = prefs.indentificatorFb().get();
        }
        // With no id stored nothing is requested, and the flag is simply reset.
        if (!TextUtils.isEmpty(indentificatorId)) {
            activity.getFragmentFavourites().showProgressBar();
            try {
                SearchRecipesStructure recipesStructure = restClient.getFavourites(indentificatorId, socialNetwork);
                for (RecipeListItem recipeListItem : recipesStructure.getRecipeItems()) {
                    // The server id is parsed with Long.valueOf, so a non-numeric id throws and
                    // ends in the catch below.
                    Recipe recipe = Recipe.findById(Recipe.class, Long.valueOf(recipeListItem.getRecipe_id()));
                    if (recipe == null) {
                        recipe = restClient.getRecipes(recipeListItem.getRecipe_id()).getRecipe();
                    }
                    recipe.setFavourite(true);
                    recipe.save();
                }
                // The time is saved only after every recipe is saved, and setTimeOfSync shows it.
                prefs.syncTime().put(System.currentTimeMillis());
                activity.getFragmentFavourites().onGetFavsSuccess();
            } catch (Exception ex) {
                ex.printStackTrace();
                activity.getFragmentFavourites().onGetFavsError(null);
            }
        }
        // Reached on success, failure and the no-id path alike, since exceptions are caught above.
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
