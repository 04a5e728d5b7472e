/*
 * Builds a favourites task from a Context. The constructor and rebind both rebuild prefs and the
 * rest client from that context and take it as the activity when it is a MainActivity.
 * getFavourite then returns at once while the base work runs on a worker thread.
 */
package ru.cynetro.tvfood.favourite;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient_;
import ru.cynetro.tvfood.base.MyPrefs_;

/**
 * Fills prefs, restClient and activity from the Context and runs getFavourite on
 * BackgroundExecutor.
 */
public final class GetFavouritesTask_
    extends GetFavouritesTask
{

    private Context context_;

    private GetFavouritesTask_(Context context) {
        context_ = context;
        init_();
    }

    public static GetFavouritesTask_ getInstance_(Context context) {
        // Each call makes a new task; nothing is cached.
        return new GetFavouritesTask_(context);
    }

    private void init_() {
        prefs = new MyPrefs_(context_);
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof MainActivity) {
            activity = (MainActivity) context_;
        } else {
            // Any other context leaves activity as it was, null after construction.
            Log.w("GetFavouritesTask_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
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
    void getFavourite() {
        // Returns immediately; the base getFavourite runs later on a BackgroundExecutor thread
        // with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GetFavouritesTask_.super.getFavourite();
                } catch (Throwable e) {
                    // A failure goes to the process's default uncaught handler along with this
                    // worker thread, not back to the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
