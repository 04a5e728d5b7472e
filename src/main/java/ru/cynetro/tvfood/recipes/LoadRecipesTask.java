/*
 * Downloads recipes one per request on a background thread, saving each to the local database and
 * reporting progress to MainActivity. Each request asks for the recipe after the last id seen,
 * starting from the last RECIPE row by POSITION, or uses the id-less request when nothing is
 * stored. The volatile isRunning flag is shared between this worker and callers of isRunning and
 * tryToStopThread on other threads.
 */
package ru.cynetro.tvfood.recipes;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.MySugarHelper;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.recipes.model.RecipeStructure;
import ru.cynetro.tvfood.utils.Log;

@EBean
public class LoadRecipesTask {

    @RestService
    FoodRestClient restClient;

    private volatile boolean isRunning;

    public interface OnRecipeDownloadListener {
        void onAllRecipesDownloaded(long totalCount, long loadedCount);

        void onRecipesDownloadingProgress(long loadedRecipesCount);

        void onRecipeDownloadError(int errorId, long totalRecipesCount, long loadedRecipesCount);
    }

    @RootContext
    MainActivity activity;

    /**
     * The loop ends on a null recipe, a zero count from the server, an image that fails to load,
     * any exception, or tryToStopThread clearing isRunning between requests. The activity hears of
     * each saved recipe, then of the error or of the recipes left and loaded.
     */
    @Background
    void getRecipesFromServer(long countOfUnloadedRecipes) {
        // Set on the worker itself, so a tryToStopThread call made before the task starts is
        // overwritten.
        isRunning = true;
        RecipeStructure recipeStructure;
        long lastRecipeId = 0;
        long lastRecipePosition = 0;
        long countOfLoadedRecipes;

        // Resume after the last recipe stored locally
        Cursor c = MySugarHelper.getRawData("SELECT * FROM RECIPE ORDER BY POSITION");
        if (c != null) {
            // On an empty cursor this is moveToPosition(-1), which returns false, so lastRecipeId
            // stays 0 and the first request carries no id.
            if (c.moveToPosition(c.getCount() - 1)) {
                lastRecipeId = c.getLong(c.getColumnIndex("_id"));
                lastRecipePosition = c.getLong(c.getColumnIndex("POSITION"));
                Log.d("last recipe id from db: " + lastRecipeId);
            }
            c.close();
        }

        // Counts every stored recipe, so progress continues from there: 40 stored plus 3 saved in
        // this run reports 43.
        countOfLoadedRecipes = Recipe.count(Recipe.class);

        ImageLoader imageLoader = ImageLoader.getInstance();
        do {
            try {
                if (lastRecipeId == 0) {
                    recipeStructure = restClient.getRecipes();
                } else {
                    recipeStructure = restClient.getRecipes(lastRecipeId);
                }
                // A null recipe ends the run normally, and the count sent with it becomes the
                // final unloaded count.
                if (recipeStructure.getRecipe() == null) {
                    isRunning = false;
                    countOfUnloadedRecipes = recipeStructure.getCount();
                } else {

                    if(!TextUtils.isEmpty(recipeStructure.getRecipe().getImage())) { // stop if the recipe image can't be loaded
                        // The image is fetched synchronously before saving; a null bitmap aborts
                        // the run with an error, and this recipe is not saved.
                        Bitmap bitmap = imageLoader.loadImageSync("http://img.recipes.example/" + recipeStructure.getRecipe().getImage());
                        if(bitmap == null)
                        {
                            isRunning = false;
                            activity.onRecipeDownloadError(R.string.recipeErrorDownloading, countOfUnloadedRecipes, countOfLoadedRecipes);
                            return;
                        }
                    }

                    long count = recipeStructure.getCount();
                    lastRecipePosition++;
                    recipeStructure.saveAllDataToDatabase();
                    countOfLoadedRecipes++;
                    // The server's count is the number still left after this recipe, and 0 stops
                    // the loop after the save. For example, counts 2, 1, 0 give three saves and
                    // then onAllRecipesDownloaded(0, loaded).
                    countOfUnloadedRecipes = count;
                    activity.onRecipesDownloadingProgress(countOfLoadedRecipes);
                    lastRecipeId = recipeStructure.getRecipe().getId();
                    if (count == 0) {
                        isRunning = false;
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a null response, reports the counts reached so far and
                // returns without onAllRecipesDownloaded. Before the first response, the unloaded
                // count is still the argument.
                ex.printStackTrace();
                isRunning = false;
                activity.onRecipeDownloadError(R.string.recipeErrorDownloading, countOfUnloadedRecipes, countOfLoadedRecipes);
                return;
            }
        } while (isRunning);
        isRunning = false;
        activity.onAllRecipesDownloaded(countOfUnloadedRecipes, countOfLoadedRecipes);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Only clears the flag: a request already running completes, and its recipe is saved, before
     * the loop condition sees the change.
     */
    public void tryToStopThread() {
        isRunning = false;
    }

}
