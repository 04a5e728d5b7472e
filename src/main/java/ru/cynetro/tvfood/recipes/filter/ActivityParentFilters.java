/*
 * Base for single-level filter screens whose items are Chief or a subclass of it, each with an id
 * and a selected flag. A subclass starts loading in getItems and, once data arrives, sets items
 * and calls fillListView; it also supplies the all-elements row and the adapter. fillListView puts
 * the all-elements row, with id -1, first. Choosing that row clears the other selections, and
 * choosing any other row unchecks it. Home returns the selected ids, without -1, in a "filter"
 * extra.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.utils.Utils;

@EActivity
@OptionsMenu(R.menu.menu_filter_ingredients)
public abstract class ActivityParentFilters <T extends Chief> extends ActionBarActivity {
    /**
     * Sentinel id of the all-elements row; it is never returned in the result.
     */
    public static final long ALL_ELENTS_ID = -1;
    @ViewById(android.R.id.list)
    ListView listView;
    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    @Extra
    ArrayList<Long> filteredIds = new ArrayList<Long>();


    List<T> items;
    ParentFilterAdapter<T> adapter;




    protected abstract List<T> getAllItemsFromDatabase();
    protected abstract void getItems();

    protected abstract ParentFilterAdapter<T> createAdapter(List<T> items);
    protected abstract T createItemForAllElements(boolean isSelectedInFilter);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isItTablet(this)) {
            Utils.setupFloatingWindow(this);
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_filter);
        if (savedInstanceState != null) {
            // A restored list already contains the all-elements row, because it was saved after
            // fillListView. That is why init passes it straight to createAdapter without inserting
            // the row again.
            items = savedInstanceState.getParcelableArrayList("list");
        }
    }

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (items == null) {
            getItems();
        } else {
            adapter = createAdapter(items);
            listView.setAdapter(adapter);
        }
    }

    private List<T> markFilteredItems(List<T> items) {
        if (filteredIds.size() != 0) {
            for (T type : items) {
                for (Long id : filteredIds) {
                    // equals compares the boxed Long by value, not by reference.
                    if (id.equals(type.getId())) {
                        type.setSelectedInFiler(true);
                        break;
                    }
                }

            }
        }
        return items;
    }

    @ItemClick(android.R.id.list)
    void onListViewClick(Chief chief) {
        // Tapping the -1 row clears every item and checks that row. Tapping a real item, say id 5,
        // unchecks the first row and toggles item 5.
        if (chief.getId() == ALL_ELENTS_ID) {
            for (T item : adapter.getAllItems()) {
                item.setSelectedInFiler(false);
            }
            chief.setSelectedInFiler(true);
        } else {
            adapter.unCheckFirstElement();
            chief.setSelectedInFiler(!chief.isSelectedInFiler());
        }
        adapter.notifyDataSetChanged();
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        if (adapter == null) {
            finish();
        } else {
            ArrayList<Long> filteredIds = new ArrayList<Long>();
            for (T item : adapter.getAllItems()) {
                // When only the all-elements row is checked, the result list is empty, which
                // callers read as no filter.
                if (item.getId() != ALL_ELENTS_ID && item.isSelectedInFiler()) {
                    filteredIds.add(item.getId());
                }
            }
            final Intent intent = new Intent();
            intent.putExtra("filter", filteredIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OptionsItem(R.id.item_filter_clear_all)
    void onAcceptFilter() {
        // Before loading, items is null and there is nothing to reset.
        if (items != null) {
            for (T item : items) {
                item.setSelectedInFiler(false);
            }
            // Relies on the all-elements row sitting at index 0.
            items.get(0).setSelectedInFiler(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves null while loading, so after recreation init loads again.
        savedInstanceState.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) items);
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void fillListView() {
        // Example: filteredIds [3] leaves the all-elements row unchecked and checks only the item
        // with id 3, while an empty list checks only the all-elements row.
        final boolean isSelectedInFilter = filteredIds.size() == 0;
        final T allElementsItem = createItemForAllElements(isSelectedInFilter);
        if (!isSelectedInFilter) {
            items = markFilteredItems(items);
        }
        // Inserting at index 0 is what the clear actions rely on. Each freshly loaded list must
        // pass through here exactly once, or a second all-elements row appears.
        items.add(0, allElementsItem);
        adapter = createAdapter(items);
        listView.setAdapter(adapter);
    }
}
