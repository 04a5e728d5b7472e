/*
 * A Fragment subclass that is obtained through builder(). onCreate makes its notifier current
 * while init_ registers the listener, turns on the options menu and restores curSearch.
 * onViewCreated then notifies, so the list click is bound and init() runs only once the view
 * exists. The view returned by onCreateView is kept so that findViewById works from the fragment.
 * Results from the recipe screen are dispatched by request code to onResultRecipeInfo.
 */
package ru.cynetro.tvfood.saved;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;

/**
 * This subclass is what the builder returns. It binds the item click, the options menu, the
 * search text in the instance state and the recipe screen's result.
 */
public final class FragmentSavedRecipes_ extends FragmentSavedRecipes
        implements HasViews, OnViewChangedListener {

    /**
     * The root view from onCreateView. findViewById searches under it and returns null while it is
     * unset.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base creates the view; this line only records it for findViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        // Restored in onCreate. On a first creation the bundle is null and curSearch keeps its
        // field default.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, when contentView_ is already set, so the lookups in
        // onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up as any AdapterView, so the click is wired for whatever adapter view carries
        // the list id.
        AdapterView<?> view_list = (AdapterView<?> ) hasViews.findViewById(android.R.id.list);
        if (view_list!= null) {
            view_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is handed to onListViewClick, not the adapter item.
                    FragmentSavedRecipes_.this.onListViewClick(position);
                }

            });
        }
        // Called each time the view is created, so also after the fragment's view is rebuilt.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recipe, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under "curSearch", the same key restoreSavedInstanceState_ reads. getString
        // there yields null if it is absent.
        outState.putString("curSearch", curSearch);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            curSearch = savedInstanceState.getString("curSearch");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base runs first. Request codes other than REQ_RECIPE_INFO get no further handling
        // here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQ_RECIPE_INFO:
            onResultRecipeInfo(resultCode, data);
            break;
        default:
            break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentSavedRecipes> {

        @Override
        public FragmentSavedRecipes build() {
            // Returns this subclass, so the wiring above applies. Constructing the base class
            // directly would skip it.
            FragmentSavedRecipes_ fragment_ = new FragmentSavedRecipes_();
            // args holds whatever was set on the builder, and it must be attached before the
            // fragment is added.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
