/*
 * Second level of the ingredient filter: lists the ingredients of one category, whose id and title
 * arrive as extras, and lets the user toggle them. Ingredients load through
 * GetIngredientsInGroupTask while a progress bar shows, and those matching the incoming selections
 * are pre-checked. Home and back both return the checked ingredients, together with the category
 * id, as the result for ActivityFilterIngredientTypes.onResult.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.utils.Utils;

@EActivity(R.layout.activity_filter)
@OptionsMenu(R.menu.menu_filter_ingredients)
public class ActivityFilterIngridientsInGroup extends ActionBarActivity implements GetIngredientsInGroupTask.OnGetIngredientsInGroupTaskListener {
    @ViewById(android.R.id.list)
    ListView listView;
    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;
    @Extra
    String title;
    @Extra
    long categoryId;
    /**
     * Selections for this category passed in by the parent screen; they are matched against
     * ingredients by ingredient id.
     */
    @Extra
    ArrayList<ItemForIngredientsFilter> filteredIds = new ArrayList<>();

    /**
     * Loaded ingredients; each one's own selected flag is the selection state on this screen.
     */
    List<Ingredient> items;
    AdapterIngredientsInGroup adapter;

    @Bean
    @NonConfigurationInstance
    GetIngredientsInGroupTask getIngredientsInGroupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isItTablet(this)) {
            Utils.setupFloatingWindow(this);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState, so init can show it without
            // refetching.
            items = savedInstanceState.getParcelableArrayList("list");
        }
    }

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        if (items == null) {
            // Fetches only when there is no restored list; onGetIngredientsTaskSucceed hides the
            // progress bar again.
            getIngredientsInGroupTask.getIngredients((int)categoryId);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            adapter = new AdapterIngredientsInGroup(this, items);
            listView.setAdapter(adapter);
        }
    }

    protected List<Ingredient> getAllItemsFromDatabase() {
        // Selects the rows whose CATEGORY column equals this screen's category id, ordered by
        // NAME.
        return Ingredient.find(Ingredient.class,
                "CATEGORY=?", new String[]{String.valueOf(categoryId)},
                null, "NAME", null);
    }

    /**
     * Checks each ingredient whose item id appears among the incoming selections, stopping at the
     * first match for that ingredient. For example, selections for ids 4 and 8 check ingredients 4
     * and 8 and leave the rest unchecked.
     */
    private List<Ingredient> markFilteredItems(List<Ingredient> items) {
        if (filteredIds.size() != 0) {
            for (Ingredient item : items) {
                for (ItemForIngredientsFilter id : filteredIds) {
                    if (id.getIngredientId() == item.getItem_id()) {
                        item.setSelectedInFilter(true);
                        break;
                    }
                }

            }
        }
        return items;
    }

    @ItemClick(android.R.id.list)
    void onListViewClick(Ingredient ingredient) {
        // Flips only the tapped ingredient's flag; the adapter redraw shows the new state.
        ingredient.setSelectedInFilter(!ingredient.isSelectedInFilter());
        adapter.notifyDataSetChanged();
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        sendFilteredItemsToPreviousActivity();
    }

    @Override
    public void onBackPressed() {
        // Back returns the current selection instead of performing the default cancel; the helper
        // calls finish itself.
        sendFilteredItemsToPreviousActivity();
    }

    @OptionsItem(R.id.item_filter_clear_all)
    void onClearFilter() {
        // Before loading there is nothing to clear, and the adapter is also still null.
        if (items == null) return;
        for (Ingredient ingredient : items) {
            ingredient.setSelectedInFilter(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void sendFilteredItemsToPreviousActivity() {
        // the list has not been loaded yet, so there is nothing to return
        if (adapter == null) {
            finish();
            return;
        }
        ArrayList<ItemForIngredientsFilter> filteredIds = new ArrayList<ItemForIngredientsFilter>();
        List<Ingredient> allItems = adapter.getAllItems();
        for (Ingredient item : allItems) {
            if (item.isSelectedInFilter()) {
                // Each checked ingredient is sent with its own category, which the parent uses to
                // regroup picks when this screen is reopened.
                filteredIds.add(new ItemForIngredientsFilter(item.getItem_id(), item.getCategory()));
            }
        }
        final Intent intent = new Intent();
        intent.putExtra("filter", filteredIds);
        // The category id tells the parent screen which category's pick list to replace.
        intent.putExtra("category", categoryId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // If loading has not finished, null is saved, so after recreation init fetches again.
        savedInstanceState.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) items);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    @UiThread
    public void onGetIngredientsTaskSucceed(List<Ingredient> ingredients) {
        items = ingredients;
        // items is assigned first and then marked in place; the adapter is built over the marked
        // list.
        items = markFilteredItems(items);
        adapter = new AdapterIngredientsInGroup(this, items);
        progressBar.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }

    @Override
    @UiThread
    public void onGetIngredientsTaskFailed(int errMsg) {

    }
}
