/*
 * Creates the banner-and-advert bean for a Context and moves its load onto a worker thread.
 * MainActivity_ builds it in init_ and rebinds it after a rotation.
 */
package ru.cynetro.tvfood.ads;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient_;

/**
 * Fills restClient and activity from the Context and runs load on BackgroundExecutor.
 */
public final class GetBannersAndAdvertsTask_
    extends GetBannersAndAdvertsTask
{

    /**
     * The Context the bean was made with or last rebound to; init_ reads it.
     */
    private Context context_;

    private GetBannersAndAdvertsTask_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new bean on every call; no instance is cached.
     */
    public static GetBannersAndAdvertsTask_ getInstance_(Context context) {
        return new GetBannersAndAdvertsTask_(context);
    }

    private void init_() {
        // A new REST client is made on every init_, so rebind also replaces the client with one
        // tied to the new Context.
        restClient = new FoodRestClient_(context_);
        if (context_ instanceof MainActivity) {
            activity = (MainActivity) context_;
        } else {
            // Any other context leaves activity as it was, null after construction.
            Log.w("GetBannersAndAdvertsTask_", ("Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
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
    public void load() {
        // load returns at once and the base load runs later on BackgroundExecutor, so results can
        // only come back through activity callbacks, which MainActivity_ re-posts to the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GetBannersAndAdvertsTask_.super.load();
                } catch (Throwable e) {
                    // Throwables from the base load go to the default uncaught handler instead of
                    // being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

}
