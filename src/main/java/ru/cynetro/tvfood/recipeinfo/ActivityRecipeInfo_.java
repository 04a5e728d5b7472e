/*
 * Opens the details of one recipe by id and title and keeps its loading task alive across
 * rotation. Before the base onCreate, onCreate creates prefs, copies the extras and either takes
 * over the task retained from the previous instance and rebinds it or makes a new one. When the
 * base sets its layout, the progress bar, toolbar and list are bound and init() runs. The menu
 * stores the add, remove and save items and routes them along with home. The task's success and
 * failure callbacks are reposted to the UI thread.
 */
package ru.cynetro.tvfood.recipeinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.recipes.model.RecipeStructure;

/**
 * The class the manifest names. It keeps the recipe task across rotation, binds the views, the
 * list click and the options menu, and moves the task callbacks onto the main thread.
 */
public final class ActivityRecipeInfo_ extends ActivityRecipeInfo
        implements HasViews, OnViewChangedListener {

    public static final String TITLE_EXTRA = "title";
    /**
     * Keys shared by the builder and injectExtras_; recipeID is stored and read as a long.
     */
    public static final String RECIPE_ID_EXTRA = "recipeID";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed first so init_ registers the activity with it; the previous
        // one returns once the base onCreate ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // prefs exists before the base onCreate runs.
        prefs = new MyPrefs_(this);
        injectExtras_();
        // After a rotation the running task is taken over and pointed at this instance, so its
        // result reaches the new screen.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // The base getter is called directly, not the override below, because only it returns the
        // holder; null means a first start.
        if (nonConfigurationInstance != null) {
            getRecipeInfoTask = nonConfigurationInstance.getRecipeInfoTask;
            ((GetRecipeInfoTask_) getRecipeInfoTask).rebind(this);
        } else {
            // A fresh start gets a new task bound to this activity.
            getRecipeInfoTask = GetRecipeInfoTask_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload triggers binding, so init() runs once per call.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        // Use this form from a support fragment so that startForResult delivers the result to that
        // fragment.
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar2));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        listView = ((ListView) hasViews.findViewById(android.R.id.list));
        // If the layout has no framework list, no click listener is set.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent's adapter counts the header row, so the position maps to the right
                    // item.
                    ActivityRecipeInfo_.this.onListItemClick(parent.getAdapter().getItem(position));
                }

            });
        }
        // init() runs after the three views are assigned.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_recipe_info, menu);
        // The three items are stored before the base method runs, and the base's return value
        // decides whether Android shows the menu.
        itemAddFav = menu.findItem(R.id.item_add_fav);
        itemRemoveFav = menu.findItem(R.id.item_remove_fav);
        itemSaveTo = menu.findItem(R.id.item_save_to_device);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base gets the first chance; home, add, remove and save are dispatched only when it
        // returns false, and each then returns true.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onHomeClick();
            return true;
        }
        if (itemId_ == R.id.item_add_fav) {
            addItemToFav();
            return true;
        }
        if (itemId_ == R.id.item_remove_fav) {
            removeItemFav();
            return true;
        }
        if (itemId_ == R.id.item_save_to_device) {
            saveToDevice();
            return true;
        }
        return false;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(RECIPE_ID_EXTRA)) {
                // recipeID is read as a long, matching recipeID(long) in the builder; an extra of
                // another type yields 0.
                recipeID = extras_.getLong(RECIPE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The fields are refreshed from the new intent, but the task and the views keep their
        // state.
        injectExtras_();
    }

    @Override
    public NonConfigurationInstancesHolder_ onRetainCustomNonConfigurationInstance() {
        // Wraps whatever the base retains together with the task, so both survive the rotation;
        // getLastCustomNonConfigurationInstance below unwraps the base part.
        NonConfigurationInstancesHolder_ nonConfigurationInstanceState_ = new NonConfigurationInstancesHolder_();
        nonConfigurationInstanceState_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstanceState_.getRecipeInfoTask = getRecipeInfoTask;
        return nonConfigurationInstanceState_;
    }

    /**
     * Hands callers what the base retained, not the holder that wraps it.
     */
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // On a first start there is no holder and null is returned; after a rotation the base's
        // own retained object comes back.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @Override
    public void onGetRecipeInfoTaskSucceed(final RecipeStructure recStruct) {
        // Always posted, even from the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActivityRecipeInfo_.super.onGetRecipeInfoTaskSucceed(recStruct);
            }

        });
    }

    @Override
    public void onGetRecipeInfoTaskFailed(final int errmsg) {
        // errmsg is captured and passed to the base on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActivityRecipeInfo_.super.onGetRecipeInfoTaskFailed(errmsg);
            }

        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the fragment constructor; startForResult checks it first.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRecipeInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity at this moment becomes the context for the intent.
            super(fragment.getActivity(), ActivityRecipeInfo_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Started through the fragment, the result goes to the fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                // This path hands no lastOptions to the launch.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Here the options set on the builder go with the launch, and the result
                    // returns to that activity.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ recipeID(long recipeID) {
            return super.extra(RECIPE_ID_EXTRA, recipeID);
        }
    }

    private static class NonConfigurationInstancesHolder_ {

        /**
         * What the base activity retained, passed back through
         * getLastCustomNonConfigurationInstance.
         */
        public Object superNonConfigurationInstance;
        /**
         * The running task handed to the next instance, which rebinds it in init_.
         */
        public GetRecipeInfoTask getRecipeInfoTask;

    }

}
