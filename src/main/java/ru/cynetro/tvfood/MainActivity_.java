/*
 * Wires MainActivity to its views, saved state and background work through the AndroidAnnotations
 * runtime. init_ runs first and fills every field the base needs. When a layout is set, the
 * notifier calls onViewChanged, which finds the views and then calls init(). Across a
 * configuration change the six task beans travel in NonConfigurationInstancesHolder_ and are
 * rebound to the new instance, while bannerResponse travels in the saved-state Bundle. Callbacks
 * from the tasks are re-posted to the main looper so the base handles them on the UI thread.
 */
package ru.cynetro.tvfood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.ads.BannerResponse;
import ru.cynetro.tvfood.ads.GetBannersAndAdvertsTask;
import ru.cynetro.tvfood.ads.GetBannersAndAdvertsTask_;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.favourite.GetFavouritesTask;
import ru.cynetro.tvfood.favourite.GetFavouritesTask_;
import ru.cynetro.tvfood.purchaseinfo.ActivityEditItem;
import ru.cynetro.tvfood.recipes.GetRecipesCount;
import ru.cynetro.tvfood.recipes.GetRecipesCount_;
import ru.cynetro.tvfood.recipes.LoadRecipesTask;
import ru.cynetro.tvfood.recipes.LoadRecipesTask_;
import ru.cynetro.tvfood.recipes.SearchRecipesTask;
import ru.cynetro.tvfood.recipes.SearchRecipesTask_;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;
import ru.cynetro.tvfood.tvprogramm.GetTVProgrammTask;
import ru.cynetro.tvfood.tvprogramm.GetTVProgrammTask_;

/**
 * The launcher class. Before the base onCreate it fills the tab titles, prefs and the saved
 * banner, and takes over the six task beans kept across rotation. The base sets its own layout, which
 * binds the views and runs init(). It also moves the ad, search and recipe download callbacks onto the main thread
 * and the programme clean-up onto BackgroundExecutor.
 */
public final class MainActivity_ extends MainActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while it is the current notifier (this activity, from init_)
     * and tells them when a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current is what lets registerOnViewChangedListener in
        // init_ attach the listener here and not to some other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, which already uses the beans, prefs and bannerResponse.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was current before, so later registrations by other objects
        // don't land on this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Order matters here: the listener is registered first, then saved state, prefs and strings
     * are read, and the task beans are chosen last.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
        prefs = new MyPrefs_(this);
        tabTitlePurcuaes = resources_.getString(R.string.mainTabPurcuases);
        tabTitleRecipes = resources_.getString(R.string.mainTabRecipes);
        tabTitleTV = resources_.getString(R.string.mainTabTV);
        tabTitleFavourite = resources_.getString(R.string.mainTabFavourite);
        tabTitleSaved = resources_.getString(R.string.mainTabSaved);
        // After a rotation the running tasks are taken over and pointed at this instance, so their
        // callbacks reach the new screen.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // Null on a first start and after the process was recreated, because a retained
        // non-configuration object survives only an in-process configuration change.
        if (nonConfigurationInstance != null) {
            // Each retained bean is cast to its concrete class only so rebind can point its
            // context and activity at this new instance.
            getBannersAndAdvertsTask = nonConfigurationInstance.getBannersAndAdvertsTask;
            ((GetBannersAndAdvertsTask_) getBannersAndAdvertsTask).rebind(this);
            getFavouritesTask = nonConfigurationInstance.getFavouritesTask;
            ((GetFavouritesTask_) getFavouritesTask).rebind(this);
            loadRecipesTask = nonConfigurationInstance.loadRecipesTask;
            ((LoadRecipesTask_) loadRecipesTask).rebind(this);
            searchRecipesTask = nonConfigurationInstance.searchRecipesTask;
            ((SearchRecipesTask_) searchRecipesTask).rebind(this);
            getRecipesCountRequest = nonConfigurationInstance.getRecipesCountRequest;
            ((GetRecipesCount_) getRecipesCountRequest).rebind(this);
            getTVProgrammTask = nonConfigurationInstance.getTVProgrammTask;
            ((GetTVProgrammTask_) getTVProgrammTask).rebind(this);
        } else {
            // Fresh beans bound to this activity as their Context; for GetBannersAndAdvertsTask_,
            // getInstance_ builds a new object on every call, so nothing is shared with an earlier
            // screen.
            getBannersAndAdvertsTask = GetBannersAndAdvertsTask_.getInstance_(this);
            getFavouritesTask = GetFavouritesTask_.getInstance_(this);
            loadRecipesTask = LoadRecipesTask_.getInstance_(this);
            searchRecipesTask = SearchRecipesTask_.getInstance_(this);
            getRecipesCountRequest = GetRecipesCount_.getInstance_(this);
            getTVProgrammTask = GetTVProgrammTask_.getInstance_(this);
        }
    }

    /**
     * Each form of setContentView notifies only after the base has inflated, so onViewChanged
     * searches the new view tree; setting a layout again rebinds the fields and runs init() again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder's Intent names MainActivity_, the class that carries the injection in this
     * class, so starting the screen through it keeps the binding working.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The tab strip and the left menu list each exist in only one of the layouts; the other
        // stays null.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPagerMain));
        pagerSlidingTabStrip = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.tabsMain));
        listViewLeftMenu = ((ListView) hasViews.findViewById(android.R.id.list));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        imageViewMyAds = ((ImageView) hasViews.findViewById(R.id.imageViewMyAds));
        googleAdsBlock = ((AdView) hasViews.findViewById(R.id.googleAdsBlock));
        imageButtonCloseAds = ((ImageButton) hasViews.findViewById(R.id.imageButtonCloseAds));
        viewAdsBlockOnMaainScreen = hasViews.findViewById(R.id.viewAdsBlockOnMaainScreen);
        // A layout without the close button leaves the field null, and then no click handler is
        // set.
        if (imageButtonCloseAds != null) {
            imageButtonCloseAds.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.onCloseAdsClick();
                }

            });
        }
        // Called last, so init() in the base sees every field above already assigned, some
        // possibly null.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        // bannerResponse may be null; putParcelable stores the null, and the restore path then
        // reads null back.
        super.onSaveInstanceState(bundle_);
        // The key must match the one read in restoreSavedInstanceState_.
        bundle_.putParcelable("bannerResponse", bannerResponse);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first start has no Bundle, so bannerResponse keeps whatever value it already had.
        if (savedInstanceState == null) {
            return;
        }
        bannerResponse = savedInstanceState.getParcelable("bannerResponse");
    }

    @Override
    public NonConfigurationInstancesHolder_ onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstanceState_ = new NonConfigurationInstancesHolder_();
        // The base's own retained object is wrapped, not replaced;
        // getLastCustomNonConfigurationInstance below unwraps it, so the base gets back exactly
        // what it returned.
        nonConfigurationInstanceState_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        // The same bean objects, not copies, are handed to the next instance, which rebinds them
        // in init_.
        nonConfigurationInstanceState_.getBannersAndAdvertsTask = getBannersAndAdvertsTask;
        nonConfigurationInstanceState_.getFavouritesTask = getFavouritesTask;
        nonConfigurationInstanceState_.loadRecipesTask = loadRecipesTask;
        nonConfigurationInstanceState_.searchRecipesTask = searchRecipesTask;
        nonConfigurationInstanceState_.getRecipesCountRequest = getRecipesCountRequest;
        nonConfigurationInstanceState_.getTVProgrammTask = getTVProgrammTask;
        return nonConfigurationInstanceState_;
    }

    /**
     * Hands callers what the base retained, not the holder that wraps it.
     */
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // With nothing retained, callers see null, just as the base alone would return.
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base handles the result first, then the request code picks a handler; for example
        // REQ_ING_EDIT from ActivityEditItem calls handleResult() with no arguments, and unknown
        // codes do nothing more.
        switch (requestCode) {
        case REQ_RESULT_FROM_FAV:
            onFavChooseChiefResult(resultCode, data);
            break;
        case ActivityEditItem.REQ_ING_EDIT:
            handleResult();
            break;
        default:
            break;
        }
    }

    @Override
    public void onSearchRecipesTaskError(final int errMsgId) {
        // Always posted, even when the call comes from the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onSearchRecipesTaskError(errMsgId);
            }

        });
    }

    /**
     * Same hop to the main looper; listItems and recipesCount are captured as finals and passed on
     * unchanged.
     */
    @Override
    public void onSearchRecipesTaskSucceed(final List<RecipeListItem> listItems, final long recipesCount) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onSearchRecipesTaskSucceed(listItems, recipesCount);
            }

        });
    }

    /**
     * The caller returns as soon as the call is queued; the base runs later on the UI thread with
     * the same two counts.
     */
    @Override
    public void onAllRecipesDownloaded(final long totalCount, final long loadedCount) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onAllRecipesDownloaded(totalCount, loadedCount);
            }

        });
    }

    /**
     * The error id and both counts are captured so the base sees exactly the values from the
     * moment of the error.
     */
    @Override
    public void onRecipeDownloadError(final int errorId, final long totalRecipesCount, final long loadedRecipesCount) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onRecipeDownloadError(errorId, totalRecipesCount, loadedRecipesCount);
            }

        });
    }

    /**
     * The server count and the local count arrive together, so the base compares them on the UI
     * thread.
     */
    @Override
    public void onRecipesCountSuccess(final long countInServer, final long countInLocalBase) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onRecipesCountSuccess(countInServer, countInLocalBase);
            }

        });
    }

    @Override
    public void onRecipesCountError(final long countInLocalBase) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onRecipesCountError(countInLocalBase);
            }

        });
    }

    /**
     * The parameter shadows the bannerResponse field; the posted call receives the argument, and
     * this override does not assign the field.
     */
    @Override
    public void initAdsBanner(final BannerResponse bannerResponse) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.initAdsBanner(bannerResponse);
            }

        });
    }

    /**
     * Posted like the others, so the ad view is only touched on the UI thread.
     */
    @Override
    public void initGoogleAdmob() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.initGoogleAdmob();
            }

        });
    }

    /**
     * The caller returns at once; the base clean-up runs later on a BackgroundExecutor thread with
     * no delay.
     */
    @Override
    void clearPastProgramm() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.clearPastProgramm();
                } catch (Throwable e) {
                    // Throwables escaping the call go to the default uncaught handler instead of
                    // being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

    /**
     * Fluent builder for this screen's Intent; extras and options set on it are used when it
     * starts the activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other Context just starts the screen.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // ActivityCompat passes the options only where the platform accepts them.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }

    /**
     * Carries what must outlive one activity instance across a configuration change; it lives only
     * between onRetainCustomNonConfigurationInstance and the next init_.
     */
    private static class NonConfigurationInstancesHolder_ {

        /**
         * What the base would have retained on its own, unwrapped again by
         * getLastCustomNonConfigurationInstance.
         */
        public Object superNonConfigurationInstance;
        public GetBannersAndAdvertsTask getBannersAndAdvertsTask;
        public GetFavouritesTask getFavouritesTask;
        public LoadRecipesTask loadRecipesTask;
        public SearchRecipesTask searchRecipesTask;
        public GetRecipesCount getRecipesCountRequest;
        public GetTVProgrammTask getTVProgrammTask;

    }

}
