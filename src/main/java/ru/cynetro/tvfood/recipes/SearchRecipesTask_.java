/*
 * Wraps SearchRecipesTask so an instance gets its REST client and owning MainActivity from a
 * Context and so SearchRecipes runs the parent's search on a BackgroundExecutor worker.
 * getInstance_ and rebind both end in init_, which resets restClient and activity from the stored
 * Context. All five search arguments, including the page number, are passed through unchanged; any
 * meaning of null or empty values is left to the parent's body.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient_;

/**
 * Fills restClient and activity from the Context and runs SearchRecipes on BackgroundExecutor.
 */
public final class SearchRecipesTask_
    extends SearchRecipesTask
{

    private Context context_;

    private SearchRecipesTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance each time, each with its own freshly built client.
     */
    public static SearchRecipesTask_ getInstance_(Context context) {
        return new SearchRecipesTask_(context);
    }

    private void init_() {
        // Replaced on every init_, so after rebind the search uses a client built from the new
        // Context.
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof MainActivity) {
            activity = (MainActivity) context_;
        } else {
            // Any other context leaves activity as it was, null after construction.
            Log.w("SearchRecipesTask_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
    }

    /**
     * The bean is kept across rotation, so the new activity rebinds it and the callbacks reach
     * that activity instead of the destroyed one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void SearchRecipes(final String name, final String cooks, final String ingredients, final String dishTypes, final int page) {
        // The five parameters are captured as finals because the task runs them later on a worker
        // thread; this method itself returns as soon as the task is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Invokes the parent's search itself; going through the override would just
                    // queue another task.
                    SearchRecipesTask_.super.SearchRecipes(name, cooks, ingredients, dishTypes, page);
                } catch (Throwable e) {
                    // A thrown error goes to the default uncaught-exception handler, so a failing
                    // search reaches the process's normal crash handling rather than being lost in
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
