/*
 * Robolectric tests for the Recipes page: searching from the toolbar, paging by dragging the list,
 * the grid on wide screens, and the header's count, download and error states. Each test starts
 * MainActivity on the Recipes tab, then drives the page through the toolbar's SearchView, the
 * header's links, drag gestures, or direct calls to the activity's count request and recipe
 * loader. Results are read from the fragment's adapter, with rows() and item() shifting past the
 * single header row, and from the header's ViewFlipper and counter text.
 * AppTestSupport.server().setFailing switches the server between failing and answering within a
 * test.
 */
package ru.cynetro.tvfood.recipes;

import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.HeaderGridView;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recipe search on the Recipes page, with the server stand-in's 35 recipes (30 a page). */
@RunWith(RobolectricTestRunner.class)
public class RecipeSearchTest {

    private MainActivity_ activity;
    private FragmentRecipes fragment;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_RECIPES, false);
        // settle(100) gives the Recipes page time to be created before its fragment is looked up
        // by tab index.
        AppTestSupport.settle(100);
        fragment = (FragmentRecipes) activity.getSupportFragmentManager().getFragments().get(MainActivity.TAB_RECIPES);
    }

    @Test
    public void typedTextListsMatchesWithCountAndEmptiedTextListsAll() throws Exception {
        // type() first opens the search field, which lists all recipes, then sets the query
        // without submitting it.
        type("салат");
        AppTestSupport.waitFor(() -> rows() == 4);
        assertEquals("Салат «Оливье»", item(0).getRecipe());
        assertEquals("Салат «Цезарь» с курицей", item(2).getRecipe());
        // The counter text is the assertion message, so a failure shows what the header read.
        assertTrue(counter(), counter().endsWith(" 4"));
        // A tapped row opens that recipe; the list header is position 0.
        fragment.listView.performItemClick(null, 2, 0);
        // Position 2 minus the header is row 1, the second salad match, whose id is 8.
        assertEquals(8, shadowOf(activity).getNextStartedActivity().getLongExtra("recipeID", 0));

        // An emptied search asks for no name, so every recipe is found.
        type("");
        AppTestSupport.waitFor(() -> rows() == 30);
        // Only the first page of 30 is listed, but the counter reports all 35 matches.
        assertTrue(counter(), counter().endsWith(" 35"));
    }

    @Test
    public void downloadAllThenScrollingDownLoadsPage2() throws Exception {
        header(R.id.textViewRecipeDownloadAll).performClick();
        AppTestSupport.waitFor(() -> rows() == 30);
        assertTrue(counter(), counter().endsWith(" 35"));

        AbsListView list = fragment.listView;
        // Drags until page 2 arrives or 40 tries pass; each drag scrolls towards the end of the
        // list.
        for (int i = 0; i < 40 && rows() == 30; i++) {
            drag(list);
            AppTestSupport.settle(30);
        }
        AppTestSupport.waitFor(() -> rows() == 35);
        // Page 2 continues the ids directly: row 29 is recipe 30 and row 30 is recipe 31.
        assertEquals(30, item(29).getRecipe_id());
        assertEquals(31, item(30).getRecipe_id());

        // Scrolled down, the to-top button shows; it takes the list back up and hides.
        assertEquals(View.VISIBLE, fragment.toTopButton.getVisibility());
        fragment.toTopButton.performClick();
        AppTestSupport.settle(100);
        // Out of touch mode (no real touch here) the list selects its first recipe, not the header.
        assertTrue(list.getFirstVisiblePosition() <= 1);
        assertEquals(View.INVISIBLE, fragment.toTopButton.getVisibility());
    }

    @Test
    public void serverFailureGivesToastAndUnknownCountHeaderWhoseLinkRetries() throws Exception {
        // The field is opened while the server still answers, because opening it waits for the
        // full list of 30.
        SearchView search = search();
        AppTestSupport.server().setFailing(true);
        // The query is set without submitting, yet it still starts a search, which fails.
        search.setQuery("суп", false);
        String error = activity.getString(R.string.recipeErrorDownloading);
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        ViewFlipper flipper = (ViewFlipper) header(R.id.viewFlipperGeaderRecipe);
        assertEquals(RecipesHeaderView.STATE_ERROR_UNKNOWN_COUNT, flipper.getDisplayedChild());

        AppTestSupport.server().setFailing(false);
        header(R.id.textViewRecipeDownloadUnknownCountAll).performClick();
        // The retry keeps the typed text: two soups.
        AppTestSupport.waitFor(() -> rows() == 2);
        assertEquals(RecipesHeaderView.STATE_COMPLETE, flipper.getDisplayedChild());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGridShowsHeaderBeforeAnySearchAndOpensTappedRecipe() throws Exception {
        HeaderGridView grid = (HeaderGridView) fragment.listView;
        assertTrue(fragment.headerView.isShown());
        header(R.id.textViewRecipeDownloadAll).performClick();
        int columns = grid.getNumColumns();
        // The header fills one row of `columns` cells, so the adapter holds columns + 30 items.
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == columns + 30);
        // The header fills a row of cells; the second recipe is the cell after the first.
        grid.performItemClick(null, columns + 1, 0);
        // Position columns + 1 is the second recipe cell, so recipeID is 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getLongExtra("recipeID", 0));
    }

    @Test
    public void recipeCountAndDownloadReportToTheHeader() throws Exception {
        ViewFlipper flipper = (ViewFlipper) header(R.id.viewFlipperGeaderRecipe);
        // 35 recipes on the server and none on the device: all 35 are offered.
        activity.getGetRecipesCountRequest().getRecipesCount(0, 0);
        AppTestSupport.waitFor(() -> flipper.getDisplayedChild() == RecipesHeaderView.STATE_DOWNLOAD);
        assertEquals(35, fragment.headerView.getCountOfUnloadedRecipes());

        // A download stopped after its first recipe offers the other 34.
        LoadRecipesTask loader = activity.getLoadRecipesTask();
        loader.getRecipesFromServer(35);
        // The stop is requested only once the loader reports it is running, so it interrupts a
        // download already under way.
        AppTestSupport.waitFor(loader::isRunning);
        loader.tryToStopThread();
        AppTestSupport.waitFor(() -> fragment.headerView.getCountOfUnloadedRecipes() == 34);

        // Failures are told; with a recipe on the device the count becomes unknown.
        AppTestSupport.server().setFailing(true);
        // The load of the remaining 34 fails and shows the download-error toast.
        loader.getRecipesFromServer(34);
        String error = activity.getString(R.string.recipeErrorDownloading);
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        activity.getGetRecipesCountRequest().getRecipesCount(1, 1);
        String countError = activity.getString(R.string.recipeErrorLoadingCountOfRecipes);
        // The count request fails while a recipe is on the device, so the header flips to the
        // unknown-count state.
        AppTestSupport.waitFor(() -> countError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(RecipesHeaderView.STATE_ERROR_UNKNOWN_COUNT, flipper.getDisplayedChild());
    }

    /** The toolbar's search field, opened; opening it empties it, which lists every recipe. */
    private SearchView search() throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.item_search);
        // Expands only when closed, so repeated calls neither reopen the field nor wait for the
        // full list again.
        if (!MenuItemCompat.isActionViewExpanded(item)) {
            MenuItemCompat.expandActionView(item);
            AppTestSupport.waitFor(() -> rows() == 30);
        }
        return (SearchView) MenuItemCompat.getActionView(item);
    }

    private void type(String text) throws Exception {
        search().setQuery(text, false);
    }

    /** One finger drag from the list's bottom to its top. */
    static void drag(AbsListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The drag starts 5 px above the bottom edge. For a height of 805, y is 800 and each of
        // the ten moves goes up (800 - 5) / 10 = 79.5 px, ending at y = 5.
        float y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves are 100 ms apart, and the up event comes at 1100 ms, so the gesture reads as a
        // steady drag rather than a fling.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private View header(int id) {
        return fragment.headerView.findViewById(id);
    }

    private String counter() {
        return ((TextView) header(R.id.textViewRecileHeaderRecipeCounter)).getText().toString();
    }

    /** Recipe rows of the phone list, without its header. */
    private int rows() {
        ListAdapter adapter = fragment.listView.getAdapter();
        return adapter.getCount() - 1;
    }

    private RecipeListItem item(int row) {
        // Adds one to skip the header row at adapter position 0.
        return (RecipeListItem) fragment.listView.getAdapter().getItem(row + 1);
    }
}
