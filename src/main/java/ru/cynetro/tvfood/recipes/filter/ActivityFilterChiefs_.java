/*
 * Wires the chief filter screen: onCreate installs this object's view notifier, reads the
 * filteredIds extra and obtains the chiefs task before the parent's onCreate runs, then restores
 * the previous notifier. Each setContentView fires onViewChanged, which looks up the list and
 * toolbar, attaches the item click and calls init(). The chiefs task survives rotation inside
 * NonConfigurationInstancesHolder_, and its success and failure callbacks are reposted to the main
 * thread before the parent handles them. IntentBuilder_ starts the screen with the extra.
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
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.recipes.GetChiefsTask;
import ru.cynetro.tvfood.recipes.GetChiefsTask_;

/**
 * The class the manifest names. Besides its own task and callbacks it carries what
 * ActivityParentFilters declares: the filteredIds extra, the list and toolbar, the list click and the
 * filter menu.
 */
public final class ActivityFilterChiefs_ extends ActivityFilterChiefs
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by IntentBuilder_.filteredIds when writing and injectExtras_ when reading, so
     * both sides change together.
     */
    public static final String FILTERED_IDS_EXTRA = "filteredIds";

    /**
     * Collects the listener registered in init_ and is notified after every setContentView
     * overload; it is the current notifier only for the span of onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current so the registration in init_ lands on it; the old
        // notifier is kept to restore afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate because that call already sets the layout, which fires
        // onViewChanged and init(), and those need filteredIds and getChiefsTask in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so listeners registered elsewhere later don't attach to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The parent's onCreate has already set this layout once; setting it again binds the new
        // views and runs init() a second time.
        setContentView(R.layout.activity_filter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Read through super to get the holder itself; this class's own
        // getLastCustomNonConfigurationInstance unwraps it and would return the parent's object
        // instead.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // After a configuration change the retained task is reused and rebound to this new
        // instance so its results reach the live screen; only a first start creates one.
        if (nonConfigurationInstance != null) {
            getChiefsTask = nonConfigurationInstance.getChiefsTask;
            ((GetChiefsTask_) getChiefsTask).rebind(this);
        } else {
            getChiefsTask = GetChiefsTask_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set rebinds views, the click listener and init(), not just the first.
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
        // A lookup yields null when the current layout lacks that id; only the list is checked
        // before use here.
        listView = ((ListView) hasViews.findViewById(android.R.id.list));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's items must be Chief objects, since the cast runs on every
                    // click.
                    ActivityFilterChiefs_.this.onListViewClick(((Chief) parent.getAdapter().getItem(position)));
                }

            });
        }
        // Called after the fields are assigned, so the parent's init() can use listView and
        // toolbar.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_filter_ingredients, menu);
        // Inflating first and then deferring to super lets the parent adjust the menu and decide
        // whether it is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActivityFilterChiefs routes home and clear-all itself, so super returns true for both
        // and the checks below only see other ids.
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
        // The parent's handler for the same id; the check above always wins.
        if (itemId_ == R.id.item_filter_clear_all) {
            onAcceptFilter();
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the extra, the parent's empty list stays and the "all" row starts ticked.
        if (extras_ != null) {
            if (extras_.containsKey(FILTERED_IDS_EXTRA)) {
                // Unchecked cast: a value under this key that is not an ArrayList of Long throws
                // ClassCastException here, during onCreate.
                filteredIds = ((ArrayList<Long>) extras_.getSerializable(FILTERED_IDS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are reread when the intent is replaced, so filteredIds follows the newest intent;
        // an intent without the key leaves the old list in place.
        injectExtras_();
    }

    @Override
    public NonConfigurationInstancesHolder_ onRetainCustomNonConfigurationInstance() {
        // Wraps whatever the parent retains together with the task, so both survive the
        // configuration change.
        NonConfigurationInstancesHolder_ nonConfigurationInstanceState_ = new NonConfigurationInstancesHolder_();
        nonConfigurationInstanceState_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstanceState_.getChiefsTask = getChiefsTask;
        return nonConfigurationInstanceState_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Unwraps the holder so the parent and framework see only what the parent retained; init_
        // reads the holder directly through super.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @Override
    public void onGetChiefsTaskSucceed(final List<Chief> chiefs) {
        // Even when already on the main thread, the parent's handler runs later as a posted
        // message, not inside this call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Names the parent's method explicitly; calling through this would post again
                // without end.
                ActivityFilterChiefs_.super.onGetChiefsTaskSucceed(chiefs);
            }

        });
    }

    @Override
    public void onGetChiefsTaskFailed(final int errMsg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActivityFilterChiefs_.super.onGetChiefsTaskFailed(errMsg);
            }

        });
    }

    /**
     * Builds the launch intent for this class; filteredIds adds the extra that injectExtras_ reads
     * on the other side.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFilterChiefs_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFilterChiefs_.class);
            // Kept so startForResult can route through the fragment; the Context passed up is its
            // host activity, which is null unless the fragment is attached.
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
                    // A plain Context cannot receive a result, so requestCode is dropped here.
                    context.startActivity(intent, lastOptions);
                }
            }
        }

        public IntentBuilder_ filteredIds(ArrayList<Long> filteredIds) {
            // Stored as Serializable, matching getSerializable in injectExtras_.
            return super.extra(FILTERED_IDS_EXTRA, ((Serializable) filteredIds));
        }
    }

    /**
     * Plain pair of the parent's retained object and the task, carried from
     * onRetainCustomNonConfigurationInstance to the next instance's init_.
     */
    private static class NonConfigurationInstancesHolder_ {

        public Object superNonConfigurationInstance;
        public GetChiefsTask getChiefsTask;

    }

}
