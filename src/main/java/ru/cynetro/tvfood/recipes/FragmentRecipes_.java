/*
 * Subclass of FragmentRecipes that puts its annotations into effect. It binds the to-top button
 * and list clicks, then calls init once the view exists. It also saves and restores the
 * instance-state fields and routes activity results by request code. Its main-thread overrides
 * post each result callback to a main-looper Handler. Create the fragment through builder(), which
 * returns this subclass.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;

public final class FragmentRecipes_ extends FragmentRecipes
        implements HasViews, OnViewChangedListener {

    /**
     * View returned by onCreateView; findViewById searches only inside it and returns null before
     * it is set.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to this fragment's notifier while it is current.
        // The previous notifier is put back afterwards so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // State is restored and the options menu enabled before the parent onCreate runs.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setHasOptionsMenu(true);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here runs onViewChanged, which binds views and then calls init,
        // after the view hierarchy is built.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views and click listeners are bound before init runs, so init and the scroll listener
        // can rely on toTopButton and the list's click routing.
        toTopButton = (LinearLayout) hasViews.findViewById(R.id.toTopButtonLayout);
        if (toTopButton != null) {
            toTopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentRecipes_.this.toTopButtonClick(view);
                }

            });
        }
        AdapterView<?> view_list = (AdapterView<?> ) hasViews.findViewById(android.R.id.list);
        if (view_list!= null) {
            view_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FragmentRecipes_.this.onListViewClick(position);
                }

            });
        }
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
        outState.putSerializable("filteredIdsOfChiefs", filteredIdsOfChiefs);
        outState.putLong("countOfUnloadedRecipes", countOfUnloadedRecipes);
        outState.putString("curSearch", curSearch);
        outState.putParcelableArrayList("filteredIdsOfIngredientTypes", filteredIdsOfIngredientTypes);
        outState.putSerializable("filteredIdsOfTypes", filteredIdsOfTypes);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state, the field initializers stay, so the filters start empty and
        // curSearch starts null.
        if (savedInstanceState != null) {
            filteredIdsOfChiefs = ((ArrayList<Long> ) savedInstanceState.getSerializable("filteredIdsOfChiefs"));
            countOfUnloadedRecipes = savedInstanceState.getLong("countOfUnloadedRecipes");
            curSearch = savedInstanceState.getString("curSearch");
            filteredIdsOfIngredientTypes = savedInstanceState.getParcelableArrayList("filteredIdsOfIngredientTypes");
            filteredIdsOfTypes = ((ArrayList<Long> ) savedInstanceState.getSerializable("filteredIdsOfTypes"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unknown request codes are ignored; each known one goes to the annotated handler for that
        // screen.
        switch (requestCode) {
        case REQ_FILTER_CHIEFS:
            onResultFilterChiefs(resultCode, data);
            break;
        case REQ_FILTER_TYPES:
            onResultFilterTypes(resultCode, data);
            break;
        case REQ_RECIPE_INFO:
            onResultRecipeInfo(resultCode, data);
            break;
        case REQ_FILTER__INGREDIENT_TYPES:
            onResultFilterIngredientTypes(resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRecipesCountError(final long countInLocalBase) {
        // Every callback is posted to the main looper even when already called on it, so the base
        // method runs later on the UI thread, after the current message.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentRecipes_.super.onRecipesCountError(countInLocalBase);
            }

        });
    }

    @Override
    public void onAllRecipesDownloaded(final long countOfUnloadedRecipes,final long countOfLoadedRecipes) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentRecipes_.super.onAllRecipesDownloaded(countOfUnloadedRecipes, countOfLoadedRecipes);
            }

        });
    }

    @Override
    public void onSearchRecipeTaskError(final int errorMessageId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentRecipes_.super.onSearchRecipeTaskError(errorMessageId);
            }

        });
    }

    @Override
    public void onRecipesCountSuccess(final long countOfRecipes, final long countInLocalBase) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentRecipes_.super.onRecipesCountSuccess(countOfRecipes, countInLocalBase);
            }

        });
    }

    @Override
    public void onSearchRecipesFinished(final List<RecipeListItem>  listItems, final long recipesCount) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentRecipes_.super.onSearchRecipesFinished(listItems, recipesCount);
            }

        });
    }

    @Override
    public void onRecipeDownloadError(final int errorMessageId, final long countOfUnloadedRecipes,final long countOfLoadedRecipes) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentRecipes_.super.onRecipeDownloadError(errorMessageId, countOfUnloadedRecipes, countOfLoadedRecipes);
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentRecipes> {

        @Override
        public FragmentRecipes build() {
            // Always builds this subclass, so the annotation wiring is in place, and passes on the
            // builder's arguments.
            FragmentRecipes_ fragment_ = new FragmentRecipes_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
