/*
 * Wires GetIngredientsCategoryTask to a context. Construction and rebind each create a new
 * FoodRestClient_ and set activity only if the context is an ActivityFilterIngredientTypes.
 * Otherwise they log a warning and keep the previous value, which is null for a new instance.
 * getIngredientsCategory queues the parent body on BackgroundExecutor and returns immediately, so
 * both callbacks run off the calling thread.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.base.FoodRestClient_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterIngredientTypes;

public final class GetIngredientsCategoryTask_
    extends GetIngredientsCategoryTask
{

    private Context context_;

    private GetIngredientsCategoryTask_(Context context) {
        context_ = context;
        init_();
    }

    public static GetIngredientsCategoryTask_ getInstance_(Context context) {
        return new GetIngredientsCategoryTask_(context);
    }

    private void init_() {
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof ActivityFilterIngredientTypes) {
            activity = (ActivityFilterIngredientTypes) context_;
        } else {
            Log.w("GetIngredientsCategoryTask_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext ActivityFilterIngredientTypes won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getIngredientsCategory() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GetIngredientsCategoryTask_.super.getIngredientsCategory();
                } catch (Throwable e) {
                    // Throwables that the parent's catch lets through, such as one thrown by the
                    // failure callback itself, are passed to the default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
