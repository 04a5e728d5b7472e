/*
 * Subclass that fills in the dependencies and runs getRecipeInfo off the calling thread.
 * getInstance_ builds it for a context, and init_ creates the REST client and takes that context
 * as the activity when it is an ActivityRecipeInfo. For any other context it only logs a warning
 * and leaves activity unset.
 */
package ru.cynetro.tvfood.recipeinfo;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.base.FoodRestClient_;

public final class GetRecipeInfoTask_
    extends GetRecipeInfoTask
{

    private Context context_;

    private GetRecipeInfoTask_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static GetRecipeInfoTask_ getInstance_(Context context) {
        return new GetRecipeInfoTask_(context);
    }

    private void init_() {
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof ActivityRecipeInfo) {
            activity = ((ActivityRecipeInfo) context_);
        } else {
            Log.w("GetRecipeInfoTask_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext ActivityRecipeInfo won't be populated");
        }
    }

    /**
     * Swaps in a new context and reruns init_, which also builds a new REST client and sets
     * activity again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getRecipeInfo(final long recId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GetRecipeInfoTask_.super.getRecipeInfo(recId);
                } catch (Throwable e) {
                    // Any Throwable from the work is passed to the default uncaught exception
                    // handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
