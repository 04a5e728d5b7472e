/*
 * First level of a two-level ingredient filter, listing ingredient categories. Categories load
 * through GetIngredientsCategoryTask, and the incoming selections are distributed into each
 * category's ingredient list by category id. Tapping a category opens
 * ActivityFilterIngridientsInGroup with that category's picks, and onResult merges the returned
 * picks back. Going home flattens every category's picks into one "filter" extra for the caller.
 * The category list survives recreation through the saved-state bundle.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.IngredientsCategory;
import ru.cynetro.tvfood.recipes.GetIngredientsCategoryTask;
import ru.cynetro.tvfood.utils.Utils;

@EActivity(R.layout.activity_filter)
@OptionsMenu(R.menu.menu_filter_ingredients)
public class ActivityFilterIngredientTypes extends ActionBarActivity implements GetIngredientsCategoryTask.OnGetIngredientsCategoryTask {
    /**
     * Request code that ties the per-category screen's result to onResult.
     */
    public static final int REQ_GET_INGREDIENTS = 150;
    @Extra
    ArrayList<ItemForIngredientsFilter> filteredIds = new ArrayList<>();
    @ViewById(android.R.id.list)
    ListView listView;
    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    /**
     * Categories shown in the list. Each category's getIngredients list holds the picks made for
     * it, and those lists are the only selection state on this screen.
     */
    List<IngredientsCategory> items;
    AdapterIngredientsTypes adapter;

    @Bean
    @NonConfigurationInstance
    GetIngredientsCategoryTask getIngredientsCategoryTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isItTablet(this)) {
            Utils.setupFloatingWindow(this);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reuses the categories saved in onSaveInstanceState, so init skips the network fetch.
            items = savedInstanceState.getParcelableArrayList("list");
        }
    }

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Header row for all ingredient types; clicking it empties every category's pick list in
        // place and redraws.
        View headerAllItems = LayoutInflater.from(this).inflate(R.layout.header_filter_ingredient_types, null);
        ((TextView) headerAllItems.findViewById(R.id.textViewFilterTitle)).setText(getString(R.string.recipesAllIngridientTypes));
        headerAllItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (IngredientsCategory item : items) {
                    item.getIngredients().clear();
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The header is added before any setAdapter call on this list, which older ListView
        // versions require.
        listView.addHeaderView(headerAllItems, null, true);
        if (items == null) {
            getAllItems();
        } else {
            adapter = new AdapterIngredientsTypes(this, items);
            listView.setAdapter(adapter);
        }
    }

    protected ArrayList<IngredientsCategory> getAllItemsFromDatabase(){
        // Loads every category from the local table ordered by the NAME column; the null arguments
        // give no where clause, grouping or limit.
        return (ArrayList<IngredientsCategory>) IngredientsCategory.find(IngredientsCategory.class,
                null,null,null,"NAME",null);
    }

    protected void getAllItems(){
        // Asynchronous fetch; the result comes back through onGetIngredientsCategoryTaskSucceed.
        getIngredientsCategoryTask.getIngredientsCategory();
    }

    /**
     * Appends each incoming selection to the category whose id matches its category id; selections
     * whose category is not loaded are dropped. For example, picks (ingredient 7, category 2) and
     * (ingredient 9, category 2) both end up in category 2's list. The items field must already be
     * set, because findCategoryById scans the field rather than this parameter.
     */
    private List<IngredientsCategory> markFilteredItems(List<IngredientsCategory> items) {
        if (filteredIds.size() != 0) {
            for (ItemForIngredientsFilter item : filteredIds) {
                final IngredientsCategory cat = findCategoryById(item.getCategoryId());
                if (cat != null) {
                    cat.getIngredients().add(item);
                }
            }
        }
        return items;
    }

    private IngredientsCategory findCategoryById(long categoryId) {
        // Linear scan in which the first matching id wins; returns null when no category matches.
        for (IngredientsCategory category : items) {
            if (categoryId == category.getId()) {
                return category;
            }
        }
        return null;
    }

    @ItemClick(android.R.id.list)
    void onListViewClick(IngredientsCategory ingredientsCategory) {
        // Hands the category's current pick list to the child screen so it can pre-check those
        // ingredients; the result returns under REQ_GET_INGREDIENTS.
        ActivityFilterIngridientsInGroup_
                .intent(this)
                .categoryId(ingredientsCategory._getId())
                .title(ingredientsCategory.getName())
                .filteredIds(ingredientsCategory.getIngredients())
                .startForResult(REQ_GET_INGREDIENTS);
    }

    @OptionsItem(R.id.item_filter_clear_all)
    void clearAll() {
        if (adapter == null) return;
        // Empties only the categories that have picks and redraws after each one that changed.
        List<IngredientsCategory> allItems = adapter.getAllItems();
        for (IngredientsCategory item : allItems) {
            if (item.getIngredients().size() > 0) {
                item.getIngredients().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        // With no adapter the categories never loaded, so the screen closes without setting a
        // result and the caller receives RESULT_CANCELED.
        if (adapter == null) {
            finish();
        } else {
            // This local list shadows the field and collects every category's picks into one flat
            // list.
            ArrayList<ItemForIngredientsFilter> filteredIds = new ArrayList<ItemForIngredientsFilter>();
            List<IngredientsCategory> allItems = adapter.getAllItems();
            for (IngredientsCategory item : allItems) {
                if (item.getIngredients().size() > 0) {
                    filteredIds.addAll(item.getIngredients());
                }
            }
            final Intent intent = new Intent();
            intent.putExtra("filter", filteredIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // items are still null while the categories are loading
        if (items != null) {
            savedInstanceState.putParcelableArrayList("list", new ArrayList<IngredientsCategory>(items));
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @OnActivityResult(ActivityFilterIngredientTypes.REQ_GET_INGREDIENTS)
    void onResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Defaults to 0 when the child sends no category id; no loaded category is expected to
            // match that value.
            final long categoryId = data.getLongExtra("category", 0);
            if (resultCode == RESULT_OK || categoryId != 0) {
                // The child sends its picks under "filter". A null list is stored as an empty
                // list, so that category ends up cleared.
                final ArrayList<ItemForIngredientsFilter> filter = (ArrayList<ItemForIngredientsFilter>) data.getSerializableExtra("filter");
                IngredientsCategory category = null;
                // Finds the category the child edited; if the id matches none, nothing changes.
                for (IngredientsCategory item : items) {
                    if (item.getId() == categoryId) {
                        category = item;
                        break;
                    }
                }
                if (category != null) {
                    if (filter == null) {
                        category.setIngredients(new ArrayList<ItemForIngredientsFilter>());
                    } else {
                        category.setIngredients(filter);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    @UiThread
    public void onGetIngredientsCategoryTaskFailed(int errMsg) {

    }

    @Override
    @UiThread
    public void onGetIngredientsCategoryTaskSucceed(List<IngredientsCategory> ingredientsCat) {
        // items is assigned before markFilteredItems runs, because findCategoryById reads the
        // field.
        items = ingredientsCat;
        items = markFilteredItems(items);
        adapter = new AdapterIngredientsTypes(this, items);
        listView.setAdapter(adapter);
    }
}
