/*
 * Wires the ingredient-list screen for one category: before the parent's onCreate it installs this
 * object's view notifier, reads the title, categoryId and filteredIds extras, and obtains the
 * ingredients task, reusing a retained one after rotation. Each setContentView fires
 * onViewChanged, which binds the list, toolbar and progress bar, sets the item click and calls
 * init(). The task's callbacks are reposted to the main thread before the parent handles them.
 * IntentBuilder_ writes the three extras that injectExtras_ reads back.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Ingredient;

/**
 * The class the manifest names. It keeps the ingredients task across rotation, sets activity_filter
 * after the base onCreate, binds the list and the filter menu, and moves the task callbacks onto
 * the main thread.
 */
public final class ActivityFilterIngridientsInGroup_ extends ActivityFilterIngridientsInGroup
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_'s setters and injectExtras_; each pair must keep the
     * same string.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String CATEGORY_ID_EXTRA = "categoryId";
    public static final String FILTERED_IDS_EXTRA = "filteredIds";

    /**
     * Gathers the listener registered in init_ and is notified after each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier so the registration inside init_ lands on it, keeping the
        // previous one to restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Precedes the parent's onCreate because a layout set there already triggers onViewChanged
        // and init(), which need the extras and task ready.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the saved notifier so later registrations don't attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout again after the parent's onCreate, so views are bound and init() runs a
        // second time.
        setContentView(R.layout.activity_filter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Uses super to get the holder itself rather than the unwrapped parent object.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // Present only after a configuration change; the kept task is rebound so its results reach
        // this new instance rather than the old one.
        if (nonConfigurationInstance != null) {
            getIngredientsInGroupTask = nonConfigurationInstance.getIngredientsInGroupTask;
            ((GetIngredientsInGroupTask_) getIngredientsInGroupTask).rebind(this);
        } else {
            getIngredientsInGroupTask = GetIngredientsInGroupTask_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set rebinds the views and reruns init().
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
     * Only a Context form exists, so this screen cannot be started through a fragment for a
     * result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(android.R.id.list));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        // Also bound here, unlike the other filter screens; null if the layout has no
        // R.id.progressBar.
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter must hold Ingredient objects, since each click casts the item.
                    ActivityFilterIngridientsInGroup_.this.onListViewClick(((Ingredient) parent.getAdapter().getItem(position)));
                }

            });
        }
        // Runs once all three view fields are filled, so init() can use them.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_filter_ingredients, menu);
        // Inflates first, then lets the parent adjust the menu and choose the return value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles items first; home and clear-all run here only when it returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onHomeClick();
            return true;
        }
        if (itemId_ == R.id.item_filter_clear_all) {
            onClearFilter();
            return true;
        }
        return false;
    }

    private void injectExtras_() {
        // Each key is applied only when present, so a field whose key is absent keeps its declared
        // or previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_ID_EXTRA)) {
                // For example, categoryId(5) on the builder stores a long 5 here; a value stored
                // under this key as another type would come back as 0.
                categoryId = extras_.getLong(CATEGORY_ID_EXTRA);
            }
            if (extras_.containsKey(FILTERED_IDS_EXTRA)) {
                filteredIds = extras_.getParcelableArrayList(FILTERED_IDS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Rereads all three extras from a replacement intent; absent keys leave their fields
        // unchanged.
        injectExtras_();
    }

    @Override
    public NonConfigurationInstancesHolder_ onRetainCustomNonConfigurationInstance() {
        // Wraps the parent's retained object together with the task so both survive rotation.
        NonConfigurationInstancesHolder_ nonConfigurationInstanceState_ = new NonConfigurationInstancesHolder_();
        nonConfigurationInstanceState_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstanceState_.getIngredientsInGroupTask = getIngredientsInGroupTask;
        return nonConfigurationInstanceState_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Hands back only the parent's retained object, keeping the holder out of the parent's and
        // framework's view.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @Override
    public void onGetIngredientsTaskSucceed(final List<Ingredient> ingredients) {
        // Defers the parent's handler to a main-thread message, even when this is called on the UI
        // thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Calls the parent explicitly; calling through this would post again without end.
                ActivityFilterIngridientsInGroup_.super.onGetIngredientsTaskSucceed(ingredients);
            }

        });
    }

    @Override
    public void onGetIngredientsTaskFailed(final int errMsg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Same hop as success, so failure handling also runs on the UI thread.
                ActivityFilterIngridientsInGroup_.super.onGetIngredientsTaskFailed(errMsg);
            }

        });
    }

    /**
     * Builds the launch intent; title, categoryId and filteredIds each add one extra that
     * injectExtras_ reads.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ActivityFilterIngridientsInGroup_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other Context just starts the screen.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public IntentBuilder_ title(String title) {
            // A null title is stored as is and read back as null.
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ categoryId(long categoryId) {
            return super.extra(CATEGORY_ID_EXTRA, categoryId);
        }

        public IntentBuilder_ filteredIds(ArrayList<ItemForIngredientsFilter> filteredIds) {
            // Put in as Serializable under the key injectExtras_ reads.
            return super.extra(FILTERED_IDS_EXTRA, ((Serializable) filteredIds));
        }
    }

    /**
     * Carries the parent's retained object and the task from
     * onRetainCustomNonConfigurationInstance into the next instance's init_.
     */
    private static class NonConfigurationInstancesHolder_ {

        public Object superNonConfigurationInstance;
        public GetIngredientsInGroupTask getIngredientsInGroupTask;

    }

}
