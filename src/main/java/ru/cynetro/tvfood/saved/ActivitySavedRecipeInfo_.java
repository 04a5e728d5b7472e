/*
 * Wires the saved-recipe detail screen onto its base class. onCreate makes its notifier current
 * and reads title and recipeID from the intent extras, then runs the base onCreate. When the base
 * sets a layout, setContentView fires onViewChanged, which binds the toolbar and list, sets the
 * item click and calls init(). The options menu stores its add, save and remove items in fields,
 * and item selection routes home, add and remove to base methods. The static intent() builders put
 * the same extra keys that injectExtras_ reads.
 */
package ru.cynetro.tvfood.saved;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;

/**
 * The class the manifest names. It reads the extras before the base onCreate, then binds the views,
 * the list click and the options menu.
 */
public final class ActivitySavedRecipeInfo_ extends ActivitySavedRecipeInfo
        implements HasViews, OnViewChangedListener {

    /**
     * The builder writes these keys and injectExtras_ reads them, so both sides share these
     * constants.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String RECIPE_ID_EXTRA = "recipeID";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, and restores the
        // previous one once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The extras are read before the base onCreate, so title and recipeID are set by the time
        // init() runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-binds the views and calls init() on every layout change.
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
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        // The click listener is set only if the layout has a list with this id.
        listView = ((ListView) hasViews.findViewById(android.R.id.list));
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent's adapter counts the header row, so the position maps to the right
                    // item.
                    ActivitySavedRecipeInfo_.this.onListItemClick(parent.getAdapter().getItem(position));
                }

            });
        }
        // init() runs after every setContentView, once the view fields have been assigned.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_recipe_info, menu);
        // findItem returns null for an id missing from the menu resource. These fields are
        // refreshed each time the menu is created again, for example after invalidateOptionsMenu.
        itemAddFav = menu.findItem(R.id.item_add_fav);
        itemSaveTo = menu.findItem(R.id.item_save_to_device);
        itemRemoveFav = menu.findItem(R.id.item_remove_fav);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first; only unhandled items reach the id checks below.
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
        // The save-to-device item has no branch here. Unless the base handles it, it falls through
        // to false.
        if (itemId_ == R.id.item_remove_fav) {
            removeItemFav();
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
                // Example: recipeID(42L) on the builder stores 42 under "recipeID", and this line
                // reads back 42. If the key is absent, the field keeps its prior value.
                recipeID = extras_.getLong(RECIPE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent updates title and recipeID. Nothing is reloaded from here.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySavedRecipeInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached so that getActivity() gives a context.
            super(fragment.getActivity(), ActivitySavedRecipeInfo_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Started through the fragment, the result goes to the fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                // Started this way, the result goes to the fragment's onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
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
            // Stored as a long, so getLong in injectExtras_ reads it back without a type mismatch.
            return super.extra(RECIPE_ID_EXTRA, recipeID);
        }
    }

}
