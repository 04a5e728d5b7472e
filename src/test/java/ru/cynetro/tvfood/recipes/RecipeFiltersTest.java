/*
 * Robolectric tests for the Recipes page's filter screens: chefs, dish types, and ingredient
 * categories with their nested ingredient lists. Each test starts MainActivity on the Recipes tab
 * and clicks a header row. It builds the filter screen from the intent the fragment started, ticks
 * rows, and leaves by Home, which hands the screen's result back to the caller with receiveResult.
 * The request field links these steps: open() sets it, home() routes results with it, and pick()
 * saves and restores it around the nested ingredient screen. The effect is then read back from the
 * fragment's row count, its header labels and a reopened filter screen.
 */
package ru.cynetro.tvfood.recipes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientsCategory;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterChiefs_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterIngredientTypes_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterIngridientsInGroup_;
import ru.cynetro.tvfood.recipes.filter.ActivityFilterTypes_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Recipes header's filter screens, started with the intent the fragment sends and
 * answered back through the activity as Android does. Stand-in data: 5 chefs, 5 dish types,
 * 6 ingredient categories.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeFiltersTest {

    private MainActivity_ activity;
    private FragmentRecipes fragment;
    /**
     * The intent of the last screen started for a result. receiveResult must be given this intent
     * so the caller matches the result to its request.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_RECIPES, false);
        AppTestSupport.settle(100);
        // The fragment is looked up by the manager's fragment list, indexed by the tab number.
        fragment = (FragmentRecipes) activity.getSupportFragmentManager().getFragments().get(MainActivity.TAB_RECIPES);
    }

    @Test
    public void pickedChefsComeBackCountedAndTheAllRowResetsThem() throws Exception {
        Activity chefs = open(R.id.viewRecipesFilterChiefs, ActivityFilterChiefs_.class);
        // 6 rows: the "all" row at position 0 and five chefs.
        ListView list = loaded(chefs, 6);
        // "100000" means only the "all" row is ticked, that is, no chef is picked.
        assertEquals("100000", ticks(list));
        // Item clicks on positions 1 and 3 toggle those chefs, and the "all" row loses its tick.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 3, 0);
        assertEquals("010100", ticks(list));
        home(chefs, activity);
        // Chefs 1 and 3 have 7 and 6 recipes.
        AppTestSupport.waitFor(() -> rows() == 13);
        assertEquals(activity.getString(R.string.recipeCountOfFilteredChiefs) + " 2", label(R.id.textViewRecipeHeaderChiefs));

        // Opened again, the picks come ticked; the "all" row drops them and is ticked alone.
        chefs = open(R.id.viewRecipesFilterChiefs, ActivityFilterChiefs_.class);
        list = loaded(chefs, 6);
        assertEquals("010100", ticks(list));
        list.performItemClick(null, 0, 0);
        assertEquals("100000", ticks(list));
        home(chefs, activity);
        // 30 rows is the first page of all recipes once no chef is picked.
        AppTestSupport.waitFor(() -> rows() == 30);
        assertEquals(activity.getString(R.string.recipesAllChiefs), label(R.id.textViewRecipeHeaderChiefs));
    }

    @Test
    public void dishTypesToggleAndClearAndAnUnloadedScreenReturnsNothing() throws Exception {
        // Page 2 fails to load; the next filtered result replaces the rows all the same.
        fragment.headerView.findViewById(R.id.textViewRecipeDownloadAll).performClick();
        // The fragment holds its first page of 30 before the server is made to fail.
        AppTestSupport.waitFor(() -> rows() == 30);
        AppTestSupport.server().setFailing(true);
        String error = activity.getString(R.string.recipeErrorDownloading);
        // Drags the list up to 40 times until the loading-error toast appears, which shows that
        // loading page 2 failed.
        for (int i = 0; i < 40 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
            RecipeSearchTest.drag(fragment.listView);
            AppTestSupport.settle(30);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // Left before its list loaded, the screen gives no result and the page keeps its state.
        Activity types = open(R.id.viewRecipesFilterTypes, ActivityFilterTypes_.class);
        // settle(300) leaves time for the failing load, so the list is still empty when Home is
        // pressed.
        AppTestSupport.settle(300);
        home(types, activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(types).getResultCode());
        AppTestSupport.server().setFailing(false);

        types = open(R.id.viewRecipesFilterTypes, ActivityFilterTypes_.class);
        // 6 rows: the "all" row and five dish types.
        ListView list = loaded(types, 6);
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        // Position 4 is clicked twice, so it ends up unticked, giving "011000".
        list.performItemClick(null, 4, 0);
        list.performItemClick(null, 4, 0);
        assertEquals("011000", ticks(list));
        home(types, activity);
        // Soups (5) and salads (7), counted in the header.
        AppTestSupport.waitFor(() -> rows() == 12);
        // The header reaches STATE_COMPLETE even though the earlier page load failed.
        assertEquals(RecipesHeaderView.STATE_COMPLETE, ((ViewFlipper) fragment.headerView.findViewById(R.id.viewFlipperGeaderRecipe)).getDisplayedChild());
        assertEquals(activity.getString(R.string.recipeCountOfFilteredTypes) + " 2", label(R.id.textViewRecipeHeaderTypes));

        types = open(R.id.viewRecipesFilterTypes, ActivityFilterTypes_.class);
        list = loaded(types, 6);
        // Clear-all leaves only the "all" row ticked.
        types.onOptionsItemSelected(new RoboMenuItem(R.id.item_filter_clear_all));
        assertEquals("100000", ticks(list));
        home(types, activity);
        AppTestSupport.waitFor(() -> rows() == 30);
        assertEquals(activity.getString(R.string.recipesAllTypesOfDishes), label(R.id.textViewRecipeHeaderTypes));
    }

    @Test
    public void ingredientPicksComeBackPerCategoryAndClearFiltersResetsThem() throws Exception {
        Activity categories = open(R.id.viewRecipesFilterIngridientTypes, ActivityFilterIngredientTypes_.class);
        // 7 rows: the "all ingredients" header and six categories.
        ListView list = loaded(categories, 7);
        // A pick dropped again by the "all ingredients" row (the list's header).
        pick(categories, list, 3, 0);
        // The category at position 3 is the third after the header, so the third count is 1.
        assertEquals("0,0,1,0,0,0", counts(list));
        // The header row's own view is clicked, not the list item, so its click listener clears
        // the picks.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("0,0,0,0,0,0", counts(list));

        // Potato and carrot among the vegetables, pork among the meats.
        pick(categories, list, 1, 0, 1);
        pick(categories, list, 2, 2);
        // Vegetables at position 1 hold two picks, from rows 0 and 1; meats at position 2 hold
        // one, from row 2.
        assertEquals("2,1,0,0,0,0", counts(list));
        // The category opens again with its picks ticked.
        ListView vegetables = pick(categories, list, 1);
        // Row 1, carrot, comes back ticked.
        assertTrue(((Ingredient) vegetables.getItemAtPosition(1)).isSelectedInFilter());
        // Opening a category and leaving without changes keeps every count.
        assertEquals("2,1,0,0,0,0", counts(list));

        home(categories, activity);
        // Recipes with potato, carrot and pork: cabbage soup and the stew.
        AppTestSupport.waitFor(() -> rows() == 2);
        // The header shows the number of ingredients picked across categories, 2 + 1 = 3.
        assertEquals(activity.getString(R.string.recipeCountOfFilteredIngredientTypes) + " 3", label(R.id.textViewRecipeHeaderIngridientTypes));
        categories = open(R.id.viewRecipesFilterIngridientTypes, ActivityFilterIngredientTypes_.class);
        assertEquals("2,1,0,0,0,0", counts(loaded(categories, 7)));

        // Clear-filters resets every filter at once, so the chef label returns to its "all" text
        // as well.
        fragment.headerView.findViewById(R.id.clearFilterButton).performClick();
        AppTestSupport.waitFor(() -> rows() == 30);
        assertEquals(activity.getString(R.string.recipesAllIngridientTypes), label(R.id.textViewRecipeHeaderIngridientTypes));
        assertEquals(activity.getString(R.string.recipesAllChiefs), label(R.id.textViewRecipeHeaderChiefs));
        categories = open(R.id.viewRecipesFilterIngridientTypes, ActivityFilterIngredientTypes_.class);
        assertEquals("0,0,0,0,0,0", counts(loaded(categories, 7)));
    }

    @Test
    public void clearAllBeforeTheListHasLoadedLeavesTheScreenAsItIs() throws Exception {
        Activity categories = open(R.id.viewRecipesFilterIngridientTypes, ActivityFilterIngredientTypes_.class);
        ListView list = loaded(categories, 7);
        // The server fails from here on, so the category's ingredient list never loads.
        AppTestSupport.server().setFailing(true);
        list.performItemClick(null, 1, 0);
        Activity group = Robolectric.buildActivity(ActivityFilterIngridientsInGroup_.class,
                shadowOf(categories).getNextStartedActivityForResult().intent).setup().get();
        AppTestSupport.settle(300);
        group.onOptionsItemSelected(new RoboMenuItem(R.id.item_filter_clear_all));
        // Clear-all on a screen whose list never loaded leaves the adapter null and throws
        // nothing.
        assertEquals(null, ((ListView) group.findViewById(android.R.id.list)).getAdapter());

        categories = open(R.id.viewRecipesFilterIngridientTypes, ActivityFilterIngredientTypes_.class);
        AppTestSupport.settle(300);
        // With no list loaded, clear-all followed by Home still gives RESULT_CANCELED, so the page
        // keeps its filters.
        categories.onOptionsItemSelected(new RoboMenuItem(R.id.item_filter_clear_all));
        home(categories, activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(categories).getResultCode());
    }

    /** Taps a header filter row and starts the screen with the intent the fragment sent. */
    private <T extends Activity> T open(int headerRow, Class<T> screen) {
        fragment.headerView.findViewById(headerRow).performClick();
        // Stores the intent so that home() can route the screen's result back to the fragment's
        // activity.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Home on a filter screen, its result handed to the caller that started it. */
    private void home(Activity screen, Activity caller) {
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Home must finish the screen; only then are its result code and data final.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Opens a category's ingredients, ticks the rows and goes home; returns their list. */
    private ListView pick(Activity categories, ListView list, int position, int... rows) throws Exception {
        // Opening the nested screen overwrites request; the outer intent is kept so that it can be
        // restored for the categories screen's own home().
        Intent outer = request;
        list.performItemClick(null, position, 0);
        request = shadowOf(categories).getNextStartedActivityForResult().intent;
        // The nested screen is built from the intent the categories screen started for a result.
        Activity group = Robolectric.buildActivity(ActivityFilterIngridientsInGroup_.class, request).setup().get();
        ListView items = (ListView) group.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> items.getAdapter() != null);
        for (int row : rows) {
            items.performItemClick(null, row, 0);
        }
        // The result goes to the categories screen, matched by the nested request, before request
        // is set back.
        home(group, categories);
        request = outer;
        return items;
    }

    private static ListView loaded(Activity screen, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Waits for the exact row count, not just an adapter, so the rows read next are all
        // present.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** "1" for each ticked row, "0" for the others. */
    private static String ticks(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Position 0 is the "all" row, so "100000" means no item is picked.
            sb.append(((Chief) list.getItemAtPosition(i)).isSelectedInFiler() ? '1' : '0');
        }
        return sb.toString();
    }

    /** Picks held by each category row, after the header row. */
    private static String counts(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Starts at position 1 to skip the header row, joining counts with commas, for example
        // "2,1,0,0,0,0".
        for (int i = 1; i < list.getCount(); i++) {
            sb.append(i > 1 ? "," : "").append(((IngredientsCategory) list.getItemAtPosition(i)).getIngredients().size());
        }
        return sb.toString();
    }

    private String label(int id) {
        return ((TextView) fragment.headerView.findViewById(id)).getText().toString();
    }

    private int rows() {
        ListAdapter adapter = fragment.listView.getAdapter();
        // Subtracts one for the header row that the list shows above the recipes.
        return adapter.getCount() - 1;
    }
}
