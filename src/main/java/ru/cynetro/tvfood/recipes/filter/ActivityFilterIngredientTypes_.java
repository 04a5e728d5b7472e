/*
 * Wires the ingredient-category filter screen: before the parent's onCreate it installs this
 * object's view notifier, reads the filteredIds extra and obtains the category task, reusing a
 * retained one after rotation. Each setContentView fires onViewChanged, which binds the list and
 * toolbar, sets the item click and calls init(). Results from the per-category picker, started
 * with REQ_GET_INGREDIENTS, come back through onActivityResult to onResult. The task's success and
 * failure callbacks are reposted to the main thread, and IntentBuilder_ starts this screen,
 * optionally through a support fragment.
 */
package ru.cynetro.tvfood.recipes.filter;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.IngredientsCategory;
import ru.cynetro.tvfood.recipes.GetIngredientsCategoryTask;
import ru.cynetro.tvfood.recipes.GetIngredientsCategoryTask_;

/**
 * The class the manifest names. It keeps the category task across rotation, sets activity_filter
 * after the base onCreate, binds the list, the filter menu and the per-category picker's result,
 * and moves the task callbacks onto the main thread.
 */
public final class ActivityFilterIngredientTypes_ extends ActivityFilterIngredientTypes
        implements HasViews, OnViewChangedListener {

    /**
     * Key used both by IntentBuilder_.filteredIds and injectExtras_; renaming one side breaks the
     * handoff.
     */
    public static final String FILTERED_IDS_EXTRA = "filteredIds";

    /**
     * Receives the listener registered in init_ and is notified by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration inside init_ attaches here; the
        // previous one is saved for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Has to precede the parent's onCreate, since a layout set there already runs
        // onViewChanged and init(), which need the extras and the task.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so later registrations elsewhere don't reach this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout after the parent's onCreate; this set fires onViewChanged and init()
        // once more.
        setContentView(R.layout.activity_filter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Goes through super to see the raw holder; the override below would hand back only the
        // parent's part.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // A holder exists only after a configuration change; then the running task is kept and
        // rebound so its callbacks reach this instance instead of the destroyed one.
        if (nonConfigurationInstance != null) {
            getIngredientsCategoryTask = nonConfigurationInstance.getIngredientsCategoryTask;
            ((GetIngredientsCategoryTask_) getIngredientsCategoryTask).rebind(this);
        } else {
            getIngredientsCategoryTask = GetIngredientsCategoryTask_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout set rebinds views and reruns init().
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
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null is assigned when the layout lacks an id; only listView is checked before it is
        // used.
        listView = ((ListView) hasViews.findViewById(android.R.id.list));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items in the adapter must be IngredientsCategory objects for this cast to
                    // hold on click.
                    ActivityFilterIngredientTypes_.this.onListViewClick(((IngredientsCategory) parent.getAdapter().getItem(position)));
                }

            });
        }
        // Runs after the fields are filled, so init() may rely on listView and toolbar being set.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_filter_ingredients, menu);
        // The menu is inflated before super so the parent can change it and choose the return
        // value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets first claim on every item; home and clear-all reach the checks below
        // only if it returned false.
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
            clearAll();
            return true;
        }
        return false;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the extra, the field's empty list stays.
        if (extras_ != null) {
            if (extras_.containsKey(FILTERED_IDS_EXTRA)) {
                filteredIds = extras_.getParcelableArrayList(FILTERED_IDS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reinjects extras for a replacement intent; without the key the field keeps its current
        // list.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super first, so fragments hosted by this activity also get their results.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // The per-category picker's outcome, cancellation included, goes to onResult with the raw
        // resultCode and data; other request codes are ignored.
        case REQ_GET_INGREDIENTS:
            onResult(resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public NonConfigurationInstancesHolder_ onRetainCustomNonConfigurationInstance() {
        // Bundles what the parent retains with the task, so both cross the configuration change.
        NonConfigurationInstancesHolder_ nonConfigurationInstanceState_ = new NonConfigurationInstancesHolder_();
        nonConfigurationInstanceState_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstanceState_.getIngredientsCategoryTask = getIngredientsCategoryTask;
        return nonConfigurationInstanceState_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Returns the parent's own retained object, hiding the holder from the parent and
        // framework.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @Override
    public void onGetIngredientsCategoryTaskSucceed(final List<IngredientsCategory> ingredientsCat) {
        // Posting delays the parent's handler to a later main-thread message, even if this call is
        // already on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Explicit parent call; going through this would repost indefinitely.
                ActivityFilterIngredientTypes_.super.onGetIngredientsCategoryTaskSucceed(ingredientsCat);
            }

        });
    }

    @Override
    public void onGetIngredientsCategoryTaskFailed(final int errMsg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Same hop as the success path, so error handling also runs on the UI thread.
                ActivityFilterIngredientTypes_.super.onGetIngredientsCategoryTaskFailed(errMsg);
            }

        });
    }

    /**
     * Builds the intent that launches this class, with filteredIds as its only extra.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFilterIngredientTypes_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFilterIngredientTypes_.class);
            // Stored so startForResult delivers the result to the fragment; the host activity it
            // passes up is null unless the fragment is attached.
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Started through the fragment, the result goes to the fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // No result is possible for a plain Context, so requestCode is not used here.
                    context.startActivity(intent, lastOptions);
                }
            }
        }

        public IntentBuilder_ filteredIds(ArrayList<ItemForIngredientsFilter> filteredIds) {
            return super.extra(FILTERED_IDS_EXTRA, ((Serializable) filteredIds));
        }
    }

    /**
     * Carries the parent's retained object and the task from
     * onRetainCustomNonConfigurationInstance into the next instance's init_.
     */
    private static class NonConfigurationInstancesHolder_ {

        public Object superNonConfigurationInstance;
        public GetIngredientsCategoryTask getIngredientsCategoryTask;

    }

}
