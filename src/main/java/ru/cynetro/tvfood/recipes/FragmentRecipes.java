/*
 * Shows the recipe list with a header of chef, type and ingredient-type filter counts, a search
 * box and paged loading. Each filter change, query change or header action resets currpage to 1
 * and asks the SearchRecipesTask held by MainActivity for results. Results arrive through
 * onSearchRecipesFinished, which either replaces the adapter or appends to it, depending on
 * isPagination. It then installs a scroll listener that requests the next page near the list end.
 * The count and download callbacks only switch the header between its empty, counter,
 * partial-download and unknown-count states.
 */
package ru.cynetro.tvfood.recipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.HeaderGridView;
import ru.cynetro.tvfood.base.ParentProgressFragment;
import ru.cynetro.tvfood.recipeinfo.ActivityRecipeInfo_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterChiefs_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterIngredientTypes_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterTypes_;
import ru.cynetro.tvfood.recipes.filter.ItemForIngredientsFilter;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;
import ru.cynetro.tvfood.utils.Log;
import ru.cynetro.tvfood.utils.Utils;

/**
 * The annotations route views, clicks, saved state, activity results and UI-thread calls through
 * the FragmentRecipes_ subclass, so that subclass is the class to instantiate.
 */
@EFragment
@OptionsMenu(R.menu.menu_recipe)
public class FragmentRecipes extends ParentProgressFragment implements OnHeaderRecipesClickListener, SearchView.OnQueryTextListener {

    /**
     * The next page number sent to the search. It is set to 1 for every fresh search and advanced
     * by the scroll listener before each further page is requested.
     */
    private int currpage = 1;
    /**
     * Set just before a further page is requested, so that onSearchRecipesFinished appends the
     * result instead of replacing the list. It is cleared after the append or on a search error.
     */
    private boolean isPagination = false;
    /**
     * Request codes that onActivityResult uses to tell the four launched screens apart; each must
     * stay distinct.
     */
    public final static int REQ_FILTER_CHIEFS = 0;
    public final static int REQ_FILTER_TYPES = 1;
    public final static int REQ_RECIPE_INFO = 2;
    public final static int REQ_FILTER__INGREDIENT_TYPES = 3;

    @ViewById(R.id.toTopButtonLayout)
    LinearLayout toTopButton;

    @InstanceState
    String curSearch;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recipes;
    }

    /**
     * Last remote count reported by onRecipesCountSuccess; it is kept across recreation but not
     * read in this class.
     */
    @InstanceState
    long countOfUnloadedRecipes = 0;
    /**
     * Selected filter ids, kept across recreation; their sizes feed the header counters and their
     * comma-joined ids feed every search.
     */
    @InstanceState
    ArrayList<Long> filteredIdsOfChiefs = new ArrayList<Long>();
    @InstanceState
    ArrayList<Long> filteredIdsOfTypes = new ArrayList<Long>();
    @InstanceState
    ArrayList<ItemForIngredientsFilter> filteredIdsOfIngredientTypes = new ArrayList<ItemForIngredientsFilter>();

    private AdapterListRecipes adapter;
    RecipesHeaderView headerView;

    @AfterViews
    void init() {
        // The header is attached before setAdapter is called, and it is not selectable, which is
        // why list positions are shifted in onListViewClick.
        headerView = RecipesHeaderView_.build(getActivity());

        if (listView instanceof ListView) {
            ((ListView) listView).addHeaderView(headerView, null, false);
        } else {
            ((HeaderGridView) listView).addHeaderView(headerView, null, false);
        }

        headerView.setClickListener(this);

        // After recreation the lists already hold the restored filters, so the header counters
        // show them at once.
        headerView.setCheifsCount(filteredIdsOfChiefs.size());
        headerView.setTypesCount(filteredIdsOfTypes.size());
        headerView.setIngredientsTypesCount(filteredIdsOfIngredientTypes.size());

        headerView.showEmptyState();

        setDataView();
        listView.setAdapter(adapter);
    }

    @ItemClick(android.R.id.list)
    void onListViewClick(int position) {
        // Positions include the header. A ListView header takes one position, so position 3 maps
        // to item 2. A HeaderGridView header fills a whole row, so with 2 columns position 3 maps
        // to item 1.
        RecipeListItem recipe;
        if (listView instanceof HeaderGridView)
            recipe = adapter.getItem(position - ((HeaderGridView) listView).getNumColumns());
        else {
            recipe = adapter.getItem(position - 1);
        }
        ActivityRecipeInfo_.intent(this).recipeID(recipe.getRecipe_id()).title(recipe.getRecipe()).startForResult(REQ_RECIPE_INFO);
    }

    private LoadRecipesTask getLoaderRecipeTask() {
        return ((MainActivity) getActivity()).getLoadRecipesTask();
    }

    private GetRecipesCount getRecipesCountTask() {
        return ((MainActivity) getActivity()).getGetRecipesCountRequest();
    }

    /**
     * Hooks the action-bar SearchView to this fragment's query callbacks and sets its hint; the
     * null check covers a menu item without an action view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getActivity() != null) {
            MenuItem item = menu.findItem(R.id.item_search);

            SearchView sv = (SearchView) MenuItemCompat.getActionView(item);

            if (sv != null) {
                sv.setOnQueryTextListener(this);
                sv.setQueryHint(getString(R.string.resipeSearchHint));
            }
        }
    }

    /**
     * Обработчик кнопки к списку наверху
     *
     * @param view кнопка
     */
    @Click(R.id.toTopButtonLayout)
    public void toTopButtonClick(final View view) {
        // The jump to the top is posted to run after the current click handling, and the button is
        // hidden right away rather than waiting for a scroll event.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });

        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when no filter is set, which avoids a redundant search; otherwise it clears all
     * three filters, zeroes the header counters and searches again from page 1 with the current
     * query.
     */
    void clearFilters() {
        if (filteredIdsOfChiefs.isEmpty() && filteredIdsOfIngredientTypes.isEmpty() && filteredIdsOfTypes.isEmpty())
            return;
        else {
            filteredIdsOfChiefs.clear();
            filteredIdsOfIngredientTypes.clear();
            filteredIdsOfTypes.clear();
            headerView.setCheifsCount(0);
            headerView.setIngredientsTypesCount(0);
            headerView.setTypesCount(0);

            currpage = 1;
            getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);
        }

    }

    /**
     * Joins the ids with commas, so [3, 7] gives "3,7"; an empty list gives "".
     */
    private String convertLongArrayToString(ArrayList<Long> arrayToConvert) {
        StringBuilder sb = new StringBuilder();
        for (Long id : arrayToConvert) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(id);
        }

        return sb.length() == 0 ? "" : sb.toString();
    }

    /**
     * Same joining as convertLongArrayToString, but it uses each item's ingredient id.
     */
    private String convertIngredientsArrayToString(ArrayList<ItemForIngredientsFilter> arrayToConvert) {
        StringBuilder sb = new StringBuilder();
        for (ItemForIngredientsFilter item : arrayToConvert) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(item.getIngredientId());
        }

        return sb.length() == 0 ? "" : sb.toString();
    }

    /**
     * Called with one page of results and the total match count. The adapter is rebuilt when none
     * exists or when this is not a pagination result; callers that set adapter to null force a
     * rebuild. A rebuild also shows the total in the header.
     */
    @UiThread
    public void onSearchRecipesFinished(List<RecipeListItem> listItems, long recipesCount) {
        if (getActivity() != null) {
            if (headerView == null)
                return;
            if (adapter == null || !isPagination) {
                adapter = new AdapterListRecipes(getActivity(), listItems);
                headerView.showCounterState(recipesCount);
                listView.setAdapter(adapter);
            } else {
                if (isPagination) {
                    adapter.addAll(listItems);
                    isPagination = false;
                }
            }

            // A new listener replaces the old one on every result, so its paging state starts over
            // each time while currpage carries on.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private boolean userScrolled = false;
                private boolean _loading = true;
                private int _previousTotal = 0;
                private int _currentPage = 1;
                private int _visibleThreshold = 1;
                private long _pagesCount = 0;
                private boolean isToTopShown = false;

                {
                    // Page count assumes 30 recipes per page, rounded up; for example, 61 recipes
                    // gives 2 + 1 = 3 pages.
                    _pagesCount = (recipesCount % 30 == 0 ? recipesCount / 30 : recipesCount / 30 + 1);
                }

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Nothing reacts until the user has touch-scrolled once, so the layout passes
                    // of a fresh list cannot trigger loading or the to-top button.
                    if (userScrolled) {
                        if (toTopButton != null) {
                            // The button appears once the first visible position passes 1 and
                            // hides again at 0 or 1; isToTopShown keeps visibility from being set
                            // on every scroll event.
                            if (firstVisibleItem > 1 && !isToTopShown) {
                                isToTopShown = true;
                                toTopButton.setVisibility(View.VISIBLE);
                            }
                            if (firstVisibleItem <= 1 && isToTopShown) {
                                isToTopShown = false;
                                toTopButton.setVisibility(View.INVISIBLE);
                            }
                        }
                        // _loading starts as true. The first growth of totalItemCount marks the
                        // previous page as arrived, and currpage then advances to the next page to
                        // request; _currentPage follows it for the page-limit check.
                        if (_loading) {
                            if (totalItemCount > _previousTotal) {
                                _loading = false;
                                _previousTotal = totalItemCount;
                                currpage++;
                                _currentPage = currpage;
                            }
                        }
                        // Loads when the remaining unseen rows fit within the threshold and pages
                        // remain. For example, with total 31, visible 10 and first 20, 31 - 10 =
                        // 21 <= 1 + 20. Then with _currentPage 2, 2 - 1 = 1 < 3 pages, so page 2
                        // is requested.
                        if (!_loading && (totalItemCount - visibleItemCount) <= (_visibleThreshold + firstVisibleItem) && (_currentPage - 1) < _pagesCount) {

                            getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);
                            isPagination = true;
                            _loading = true;
                        }
                    }

                }
            });
        }

    }

    /**
     * Clearing isPagination makes the next result replace the list instead of appending to stale
     * pages.
     */
    @UiThread
    public void onSearchRecipeTaskError(int errorMessageId) {
        isPagination = false;
        if (getActivity() != null) {
            Utils.showToast(getActivity(), errorMessageId);

            if (headerView != null)
                headerView.showDownloadUnknownCountState();
        }
    }

    /**
     * Picks the header state after a failed download. Remaining recipes show the partial-download
     * state. With none remaining, the empty state shows if nothing was loaded, otherwise the
     * unknown-count state.
     */
    @UiThread
    public void onRecipeDownloadError(int errorMessageId, long countOfUnloadedRecipes, long countOfLoadedRecipes) {
        if (getActivity() != null) {
            Utils.showToast(getActivity(), errorMessageId);

            if (headerView != null) {
                if (countOfUnloadedRecipes != 0) {
                    headerView.showDownloadSomeRecipesState(countOfUnloadedRecipes);
                } else {
                    if (countOfLoadedRecipes == 0)
                        headerView.showEmptyState();
                    else
                        headerView.showDownloadUnknownCountState();
                }
            }
        }
    }

    @UiThread
    public void onAllRecipesDownloaded(long countOfUnloadedRecipes, long countOfLoadedRecipes) {
        if (getActivity() != null && headerView != null) {
            if (countOfUnloadedRecipes != 0) {
                headerView.showDownloadSomeRecipesState(countOfUnloadedRecipes);
            } else {
                headerView.showCounterState(countOfLoadedRecipes);
            }
        }
    }

    /**
     * The header is only changed when the loader task is not running. A non-zero remote count
     * offers the download; zero shows the local total.
     */
    @UiThread
    public void onRecipesCountSuccess(long countOfRecipes, long countInLocalBase) {
        countOfUnloadedRecipes = countOfRecipes;

        if (getActivity() != null && headerView != null && !getLoaderRecipeTask().isRunning()) {
            if (countOfRecipes != 0) {
                headerView.showDownloadSomeRecipesState(countOfRecipes);
            } else {
                headerView.showCounterState(countInLocalBase);
            }
        }
    }

    @UiThread
    public void onRecipesCountError(long countInLocalBase) {
        if (getActivity() != null) {
            Utils.showToast(getActivity(), R.string.recipeErrorLoadingCountOfRecipes);

            if (headerView != null) {
                if (countInLocalBase == 0) {
                    headerView.showEmptyState();
                } else {
                    headerView.showDownloadUnknownCountState();
                }
            }
        }
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, since searching already
     * happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query becomes null, and each keystroke starts a new page-1 search; clearing the
        // adapter makes that result replace the list.
        curSearch = TextUtils.isEmpty(newText) ? null : newText;
        Log.d("search: " + curSearch);
        currpage = 1;

        getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);

        adapter = null;

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader thread is stopped only when the activity itself is finishing, so a recreated
        // fragment keeps the running download.
        if (getActivity().isFinishing()) {
            getLoaderRecipeTask().tryToStopThread();
        }
    }

    @Override
    public void onHeaderRecipeClickStartDownloadAllRecipes() {
        currpage = 1;
        getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);

        adapter = null;
    }

    @Override
    public void onHeaderRecipeClickStopLoading() {
        // Disables the cancel button before asking the loader thread to stop, so it cannot be
        // pressed twice.
        if (getLoaderRecipeTask().isRunning()) {
            headerView.madeCancelButtonDisabled();
            getLoaderRecipeTask().tryToStopThread();
        }
    }

    @Override
    public void onHeaderRecipeClickClearFilters() {
        clearFilters();
    }

    @Override
    public void onHeaderRecipeClickChefsFilter() {
        // Each filter screen receives the current selection and returns the new list under the
        // "filter" extra, handled in the matching onResult method.
        ActivityFilterChiefs_.intent(this).filteredIds(filteredIdsOfChiefs).startForResult(REQ_FILTER_CHIEFS);
    }

    @Override
    public void onHeaderRecipeClickTypesFilter() {
        ActivityFilterTypes_.intent(this).filteredIds(filteredIdsOfTypes).startForResult(REQ_FILTER_TYPES);
    }

    @Override
    public void onHeaderRecipeClickIngredientTypesFilter() {
        ActivityFilterIngredientTypes_.intent(this).filteredIds(filteredIdsOfIngredientTypes).startForResult(REQ_FILTER__INGREDIENT_TYPES);
    }

    @OnActivityResult(REQ_FILTER_CHIEFS)
    void onResultFilterChiefs(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The returned list replaces the field, and the header count and search then use it.
            filteredIdsOfChiefs = (ArrayList<Long>) data.getSerializableExtra("filter");

            currpage = 1;

            headerView.setCheifsCount(filteredIdsOfChiefs.size());

            getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);

            adapter = null;
        }
    }

    /**
     * Keeps the given chef list as the filter and clears the other two. headerView must already
     * exist, so this must run only after init.
     */
    public void setChiefFilterFromFavScreen(ArrayList<Long> filteredChief) {
        filteredIdsOfTypes.clear();
        filteredIdsOfIngredientTypes.clear();
        filteredIdsOfChiefs = filteredChief;

        headerView.setCheifsCount(filteredIdsOfChiefs.size());
        headerView.setIngredientsTypesCount(filteredIdsOfIngredientTypes.size());
        headerView.setTypesCount(filteredIdsOfTypes.size());

        currpage = 1;


        getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);

        adapter = null;
    }

    @OnActivityResult(REQ_FILTER_TYPES)
    void onResultFilterTypes(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Unlike the chef handler, this one leaves the adapter as it is before searching.
            filteredIdsOfTypes = (ArrayList<Long>) data.getSerializableExtra("filter");
            currpage = 1;


            getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);

            headerView.setTypesCount(filteredIdsOfTypes.size());
        }
    }

    @OnActivityResult(REQ_RECIPE_INFO)
    void onResultRecipeInfo(int resultCode, Intent data) {
        // Takes the chef filter from the recipe screen, clears the other filters and searches
        // again from the first page.
        if (resultCode == Activity.RESULT_OK) {
            filteredIdsOfTypes.clear();
            filteredIdsOfIngredientTypes.clear();
            filteredIdsOfChiefs = (ArrayList<Long>) data.getSerializableExtra("filter");
            headerView.setCheifsCount(filteredIdsOfChiefs.size());
            headerView.setIngredientsTypesCount(filteredIdsOfIngredientTypes.size());
            headerView.setTypesCount(filteredIdsOfTypes.size());
            currpage = 1;
            getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);
        }
    }

    @OnActivityResult(REQ_FILTER__INGREDIENT_TYPES)
    void onResultFilterIngredientTypes(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            filteredIdsOfIngredientTypes = (ArrayList<ItemForIngredientsFilter>) data.getSerializableExtra("filter");
            headerView.setIngredientsTypesCount(filteredIdsOfIngredientTypes.size());

            currpage = 1;

            getSearchRecipesTask().SearchRecipes(curSearch, convertLongArrayToString(filteredIdsOfChiefs), convertIngredientsArrayToString(filteredIdsOfIngredientTypes), convertLongArrayToString(filteredIdsOfTypes), currpage);
        }
    }

    /**
     * The search task belongs to MainActivity, so this and the other task getters require the
     * fragment to be attached to that activity.
     */
    public SearchRecipesTask getSearchRecipesTask() {
        return ((MainActivity) getActivity()).getSearchRecipesTask();
    }
}
