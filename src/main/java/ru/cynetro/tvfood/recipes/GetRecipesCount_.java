/*
 * Wraps GetRecipesCount so an instance takes its REST client and owning MainActivity from a
 * Context, and so getRecipesCount returns at once while the parent's body runs on a
 * BackgroundExecutor worker. Construction goes through getInstance_, which stores the Context and
 * runs init_, and rebind repeats those same two steps with a new Context. Because init_ overwrites
 * both restClient and activity, a rebind swaps them for any later call.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient_;

/**
 * Fills activity and restClient from the Context and runs getRecipesCount on
 * BackgroundExecutor.
 */
public final class GetRecipesCount_
    extends GetRecipesCount
{

    private Context context_;

    private GetRecipesCount_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a fresh instance with its own client; keeping one instance across rotation
     * is done by retaining it and calling rebind, not by calling this again.
     */
    public static GetRecipesCount_ getInstance_(Context context) {
        return new GetRecipesCount_(context);
    }

    private void init_() {
        // A new FoodRestClient_ is made on every init_, so rebind replaces the client as well as
        // the activity.
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof MainActivity) {
            activity = (MainActivity) context_;
        } else {
            // Any other context leaves activity as it was, null after construction.
            Log.w("GetRecipesCount_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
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
    public void getRecipesCount(final long lastRecipeId, final long countInLocalBase) {
        // The arguments are final because the anonymous task reads them later, on the worker
        // thread, after this method has returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Calls the parent's body explicitly; calling this override again would only
                    // queue another task.
                    GetRecipesCount_.super.getRecipesCount(lastRecipeId, countInLocalBase);
                } catch (Throwable e) {
                    // Any failure is handed to the default uncaught-exception handler rather than
                    // dropped inside the executor, so an error in the request reaches the
                    // process's normal crash handling.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
