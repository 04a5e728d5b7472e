/*
 * Broadcast receiver subclass. Each onReceive builds a fresh FoodRestClient_ from the given
 * context and then runs the base handling. checkCountOfNewRecipes is moved onto a
 * BackgroundExecutor thread, and createNotificationForRecipe is posted to the main looper. So the
 * check runs off the main thread while the notification step runs on it.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.base.FoodRestClient_;

/**
 * The class the alarms are addressed to. It creates the REST client on every broadcast, runs the
 * recipe check on BackgroundExecutor and posts the recipe notification to the main thread.
 */
public final class EventAlarmReciever_
    extends EventAlarmReciever
{

    private Handler handler_ = new Handler(Looper.getMainLooper());

    private void init_(Context context) {
        // Set before the base onReceive, so restClient is ready when the base starts the check.
        restClient = new FoodRestClient_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    @Override
    void createNotificationForRecipe(final Context context, final Bundle extras, final int countOfNewRecipes) {
        // Posted to the main looper. The base method runs later on the main thread with the
        // captured context, extras and count.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EventAlarmReciever_.super.createNotificationForRecipe(context, extras, countOfNewRecipes);
            }

        });
    }

    @Override
    void checkCountOfNewRecipes(final Bundle extras, final Context context) {
        // The task runs asynchronously, so onReceive returns before the check finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EventAlarmReciever_.super.checkCountOfNewRecipes(extras, context);
                } catch (Throwable e) {
                    // Any Throwable from the check is passed to the default uncaught-exception
                    // handler together with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
