/*
 * Chief filter screen built on ActivityParentFilters. Chiefs arrive from GetChiefsTask and are
 * handed to the parent's fillListView, which marks preselected ids and puts an "all chiefs" row
 * first. The clear-all menu item returns the selection to that first row.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.view.MenuItem;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.recipes.GetChiefsTask;

@EActivity(R.layout.activity_filter)
public class ActivityFilterChiefs extends ActivityParentFilters<Chief> implements GetChiefsTask.OnGetChiefsTaskListener {

    @Bean
    @NonConfigurationInstance
    GetChiefsTask getChiefsTask;

    @Override
    protected List<Chief> getAllItemsFromDatabase() {
        // Reads every locally stored Chief row through the ORM; init loads through getItems
        // instead.
        return Chief.listAll(Chief.class);
    }

    @Override
    protected void getItems() {
        // Starts the asynchronous fetch; the list comes back through onGetChiefsTaskSucceed.
        getChiefsTask.getChiefs();
    }

    @Override
    protected Chief createItemForAllElements(boolean isSelectedInFilter) {
        // The row gets ALL_ELENTS_ID (-1), so the parent's click handler and result builder can
        // tell it apart from real chiefs.
        return new Chief(ALL_ELENTS_ID, getString(R.string.recipesAllChiefs), isSelectedInFilter);
    }

    @Override
    protected ParentFilterAdapter<Chief> createAdapter(List<Chief> items) {
        return new AdapterChiefs(this, items);
    }

    @Override
    @UiThread
    public void onGetChiefsTaskSucceed(List<Chief> chiefs) {
        // items must be replaced before fillListView, because that method marks, extends and wraps
        // the items field, not a parameter.
        items = chiefs;
        fillListView();
    }

    @Override
    @UiThread
    public void onGetChiefsTaskFailed(int errMsg) {

    }

    @OptionsItem(R.id.item_filter_clear_all)
    void onClearFilter() {
        for (Chief chief : items) {
            chief.setSelectedInFiler(false);
        }
        // Index 0 holds the all-elements row that fillListView inserted, so checking it restores
        // the unfiltered state.
        items.get(0).setSelectedInFiler(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean res;
        // The generated handlers reached through super are tried first; the switch only handles
        // clicks they did not consume.
        res = super.onOptionsItemSelected(menuItem);
        if (!res) {
            switch (menuItem.getItemId()) {
                case R.id.item_filter_clear_all:
                    onClearFilter();
                    res = true;
                    break;
                default:
                    if (android.R.id.home == menuItem.getItemId()) {
                        onHomeClick();
                        res = true;
                    } else {
                        res = false;
                    }
                    break;
            }
        }
        return res;
    }
}
