/*
 * Wires GetChiefsTask to a context. Construction and rebind both create a fresh FoodRestClient_
 * and set activity only when the context is an ActivityFilterChiefs. Otherwise they log a warning
 * and leave activity as it was, which is null for a new instance. getChiefs returns at once and
 * runs the parent body on BackgroundExecutor, so both callbacks arrive on a worker thread.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.base.FoodRestClient_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterChiefs;

public final class GetChiefsTask_
    extends GetChiefsTask
{

    private Context context_;

    private GetChiefsTask_(Context context) {
        context_ = context;
        init_();
    }

    public static GetChiefsTask_ getInstance_(Context context) {
        return new GetChiefsTask_(context);
    }

    private void init_() {
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof ActivityFilterChiefs) {
            activity = (ActivityFilterChiefs) context_;
        } else {
            Log.w("GetChiefsTask_",("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext ActivityFilterChiefs won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getChiefs() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GetChiefsTask_.super.getChiefs() ;
                } catch (Throwable e) {
                    // Anything escaping the parent body, such as a NullPointerException from an
                    // unset activity, goes to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
