/*
 * Binds a GetIngredientsInGroupTask to a Context by creating its REST client and, if the context
 * is an ActivityFilterIngridientsInGroup, assigning it as the result receiver. getIngredients
 * queues the inherited request on a background executor and returns immediately. rebind repeats
 * the same wiring for a new context.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.base.FoodRestClient_;

public final class GetIngredientsInGroupTask_ extends GetIngredientsInGroupTask {
    private Context context_;

    private GetIngredientsInGroupTask_(Context context) {
        context_ = context;
        init_();
    }

    public static GetIngredientsInGroupTask_ getInstance_(Context context) {
        return new GetIngredientsInGroupTask_(context);
    }

    private void init_() {
        restClient = new FoodRestClient_(context_);
        // With any other context, the activity field keeps its previous value (null after
        // construction) and only a warning is logged.
        if (context_ instanceof ActivityFilterIngridientsInGroup) {
            activity = ((ActivityFilterIngridientsInGroup) context_);
        } else {
            Log.w("GetIngredientsInGroupTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext ActivityFilterIngridientsInGroup won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getIngredients(final int groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GetIngredientsInGroupTask_.super.getIngredients(groupId);
                } catch (Throwable e) {
                    // Throwables escaping the inherited method are handed to the default uncaught
                    // exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
