/*
 * Robolectric tests for the recipe detail screen. Each test builds ActivityRecipeInfo_ from an
 * intent carrying a recipe id and title, waits until its list has an adapter, and reads rows by
 * asking the adapter for fresh views. The checks cover the screen's rows, the IngredientList and
 * IngredientListItem records stored for the recipe, the menu state for favourites and saving, and
 * what MainActivity's pager pages show. Results go back to MainActivity through Robolectric's
 * receiveResult, using the same intent that started the screen. AppTestSupport.server() runs
 * before anything else in every test.
 */
package ru.cynetro.tvfood.recipeinfo;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.database.Measure;
import ru.cynetro.tvfood.database.Recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecipeInfoTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built in each test, so the screens opened afterwards start
        // their loads after this call.
        AppTestSupport.server();
    }

    // Ingredients with units, steps, chef and video; a tap puts an ingredient on the
    // recipe's list, with its amount and unit, and takes it off; "add all" adds the rest without
    // doubling one already there.
    @Test
    public void detailsShowRecipeAndIngredientTapsFillItsShoppingList() throws Exception {
        // open() returns only once the list has an adapter, so the rows below can be read at once.
        ActivityRecipeInfo_ info = open(1, "Борщ украинский");
        ListView list = (ListView) info.findViewById(android.R.id.list);
        assertEquals("Борщ украинский", info.getSupportActionBar().getTitle());
        // ingredients() keeps only IngredientForRecipeInfo rows, which skips the header, step and
        // button rows; "Соль по вкусу" and "Петрушка для подачи" carry no number, as the measure
        // test below requires.
        assertEquals("[Говядина 500 граммов, Свёкла 2 штуки, Капуста белокочанная 300 граммов, Картофель 1 килограмм,"
                + " Морковь 1 штука, Лук репчатый 1 штука, Соль по вкусу, Петрушка для подачи]", ingredients(list).toString());
        // Position 12 is an adapter position counted across all row kinds; it falls among the
        // cooking steps.
        assertEquals("Добавьте картофель и капусту, варите 20 минут.", rowText(list, 12, R.id.textViewCookingProcess));
        // Row 9 holds the add-all button used further down, and its ads block is hidden.
        assertEquals(View.GONE, row(list, 9).findViewById(R.id.viewAdsBlock).getVisibility());
        assertEquals("Иван Петров", ((TextView) info.findViewById(R.id.textViewRecipeInfoChiefName)).getText().toString());
        final ImageView video = (ImageView) info.findViewById(R.id.imageViewRecipeInfoVideo);
        // The click waits until the thumbnail holds a BitmapDrawable, that is, until its picture
        // has been set.
        AppTestSupport.waitFor(() -> video.getDrawable() instanceof BitmapDrawable);
        video.performClick();
        // getNextStartedActivity pops the intent the click started; its data is the recipe's video
        // address.
        assertEquals("http://youtu.be/tvfood-borsch", shadowOf(info).getNextStartedActivity().getDataString());

        // Positions 1 and 2 are the first two ingredient rows, Говядина and Свёкла.
        tap(list, 1);
        tap(list, 2);
        assertEquals("[Говядина, Свёкла]", shoppingList(1).toString());
        // Volume and measure are stored as separate strings, and exactly one Говядина row exists
        // with 500 and граммов.
        assertEquals(1, IngredientListItem.find(IngredientListItem.class, "NAME = ? AND VOLUME = ? AND MEASURE = ?", "Говядина", "500", "граммов").size());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.imageViewRecipeIngridientCheck).getVisibility());
        // A second tap on position 1 removes Говядина. Position 11 lies past the eight ingredient
        // rows, so tapping it adds nothing.
        tap(list, 1);
        tap(list, 11);
        assertEquals("[Свёкла]", shoppingList(1).toString());
        // An unticked row hides its check mark with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.imageViewRecipeIngridientCheck).getVisibility());
        // The recipe's list record is found by REC_ID and carries the recipe's name.
        assertEquals("Борщ украинский", IngredientList.find(IngredientList.class, "REC_ID = ?", "1").get(0).getName());
        // A second screen for the same recipe reads its ticks from the database, so the ticks
        // outlive the screen that set them.
        ListView reopened = (ListView) open(1, "Борщ украинский").findViewById(android.R.id.list);
        assertEquals(View.INVISIBLE, row(reopened, 1).findViewById(R.id.imageViewRecipeIngridientCheck).getVisibility());
        assertEquals(View.VISIBLE, row(reopened, 2).findViewById(R.id.imageViewRecipeIngridientCheck).getVisibility());

        // The add-all button sits in row 9 of the first screen's list.
        row(list, 9).findViewById(R.id.buttonRecipeInfoAddAll).performClick();
        List<String> all = shoppingList(1);
        // 8 items with 8 distinct names: the six missing ingredients and Говядина are added, and
        // Свёкла, already on the list, is not doubled.
        assertEquals(8, all.size());
        assertEquals(8, new HashSet<>(all).size());
        // Картофель is stored with volume "1" and measure "килограмм", matching its row text "1
        // килограмм".
        assertEquals(1, IngredientListItem.find(IngredientListItem.class, "NAME = ? AND VOLUME = ? AND MEASURE = ?", "Картофель", "1", "килограмм").size());
        // Row 1, Говядина, was removed earlier and is ticked again by add-all.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageViewRecipeIngridientCheck).getVisibility());
    }

    // Measure: the unit's word form follows the last two digits of the quantity; "to taste"
    // units show no quantity, and a zero quantity of another unit shows nothing.
    @Test
    public void unitWordFormFollowsQuantity() throws Exception {
        ListView list = (ListView) open(34, "Огурцы малосольные").findViewById(android.R.id.list);
        assertEquals("[Огурцы 21 штука, Чеснок 4 зубчика, Укроп 1 пучок, Соль по вкусу]", ingredients(list).toString());
        // Worked cases for the word form: 21 ends in 21, which is not 11 to 14, and its last digit
        // is 1, so it gives "штука"; 111 ends in 11, so it gives "штук"; 22 ends in 2, so it gives
        // "штуки"; 112 ends in 12, so it gives "штук". A quantity of 0 gives an empty string.
        int[] quantities = {1, 2, 5, 11, 12, 14, 21, 22, 25, 101, 111, 112, 0};
        String[] expected = {"1 штука", "2 штуки", "5 штук", "11 штук", "12 штук", "14 штук", "21 штука", "22 штуки",
                "25 штук", "101 штука", "111 штук", "112 штук", ""};
        for (int i = 0; i < quantities.length; i++) {
            // Measure 3 is the unit whose forms are штука, штуки and штук, as the expected strings
            // show.
            assertEquals(expected[i], Measure.getMeasureEnding(quantities[i], 3));
            // The cursor overload reads the quantity, the measure id and the three word forms from
            // these named columns.
            MatrixCursor c = new MatrixCursor(
                    new String[]{"QUANTITY", "MEASURE", "ENDING1", "ENDING4", "ENDING5"});
            c.addRow(new Object[]{quantities[i], 3, "штука", "штуки", "штук"});
            // A new MatrixCursor starts before its first row, so it must be moved before it is
            // read.
            c.moveToFirst();
            assertEquals(expected[i], Measure.getMeasureEnding(c));
        }
        // Measure 11 with a quantity of 3 still yields only "для подачи", the same text as the
        // Петрушка row.
        assertEquals("для подачи", Measure.getMeasureEnding(3, 11));
    }

    // Favourite on and off from the menu; the Favourites page follows.
    @Test
    public void favouriteMenuAddsAndRemovesOnFavouritesPage() throws Exception {
        // The main screen is built first so that its Favourites page exists when the menu clicks
        // change favourites.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_FAVOURITE);
        ActivityRecipeInfo_ borsch = open(1, "Борщ украинский");
        ActivityRecipeInfo_ olivier = open(6, "Салат «Оливье»");
        // A recipe that is not a favourite shows only the add item; after adding, only the remove
        // item shows.
        assertTrue(borsch.itemAddFav.isVisible());
        assertFalse(borsch.itemRemoveFav.isVisible());
        shadowOf(borsch).clickMenuItem(R.id.item_add_fav);
        shadowOf(olivier).clickMenuItem(R.id.item_add_fav);
        assertFalse(olivier.itemAddFav.isVisible());
        assertTrue(olivier.itemRemoveFav.isVisible());
        // Both screens' additions reach the page in the order they were made.
        assertEquals("[Борщ украинский, Салат «Оливье»]", pageTitles(main, MainActivity.TAB_FAVOURITE, 2).toString());

        shadowOf(olivier).clickMenuItem(R.id.item_remove_fav);
        assertTrue(olivier.itemAddFav.isVisible());
        assertEquals("[Борщ украинский]", pageTitles(main, MainActivity.TAB_FAVOURITE, 1).toString());
        // A newly opened screen reads the favourite state that was stored, not the state of the
        // earlier screens.
        ActivityRecipeInfo_ again = open(1, "Борщ украинский");
        assertFalse(again.itemAddFav.isVisible());
        assertTrue(again.itemRemoveFav.isVisible());

        // From the Favourites page the chef's result goes to the main screen's recipes page.
        ListView favourites = (ListView) page(main.get(), MainActivity.TAB_FAVOURITE).getView().findViewById(android.R.id.list);
        // The click starts the recipe screen from the main activity. The started intent is then
        // used to build that screen, as Android would.
        favourites.performItemClick(null, 1, 1);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        ActivityRecipeInfo_ info = Robolectric.buildActivity(ActivityRecipeInfo_.class, started).setup().get();
        waitForRecipe(info);
        // Tapping the chef block sets a result on the recipe screen.
        info.findViewById(R.id.viewRecipeInfiChiefBlock).performClick();
        // receiveResult needs the intent that started the screen, so that the main activity
        // matches it to its request.
        shadowOf(main.get()).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(MainActivity.TAB_RECIPES, ((ViewPager) main.get().findViewById(R.id.viewPagerMain)).getCurrentItem());
        final ListView recipes = (ListView) page(main.get(), MainActivity.TAB_RECIPES).getView().findViewById(android.R.id.list);
        // 8 adapter items: one header row and seven of that chef's recipes, as titles() reads
        // them.
        AppTestSupport.waitFor(() -> recipes.getAdapter() != null && recipes.getAdapter().getCount() == 8);
        assertEquals("Салат «Оливье»", titles(recipes).get(1));
    }

    // Tapping the chef returns to the recipes page, filtered by that chef.
    @Test
    public void chefTapFiltersRecipesByChef() throws Exception {
        // The page starts with no recipes; the download-all link loads the first page, which is 31
        // items including the header.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_RECIPES);
        Fragment recipes = page(main.get(), MainActivity.TAB_RECIPES);
        recipes.getView().findViewById(R.id.textViewRecipeDownloadAll).performClick();
        final ListView list = (ListView) recipes.getView().findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 31);
        // Position 2 is the second recipe because the header takes position 0, so recipeID is 2.
        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(2, started.getLongExtra("recipeID", 0));
        ActivityRecipeInfo_ info = Robolectric.buildActivity(ActivityRecipeInfo_.class, started).setup().get();
        waitForRecipe(info);
        info.findViewById(R.id.viewRecipeInfiChiefBlock).performClick();
        // The chef tap finishes the recipe screen as well as setting its result.
        assertTrue(info.isFinishing());
        shadowOf(main.get()).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // 8 items: the header plus the seven recipes listed below.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("[Щи из свежей капусты, Винегрет, Макароны по-флотски, Тефтели в томатном соусе, Шарлотка с яблоками,"
                + " Яблоки печёные, Фаршированные яйца]", titles(list).toString());
        // The chef header reads the filtered-chefs label followed by the number of chefs picked,
        // here 1.
        assertEquals(info.getString(R.string.recipeCountOfFilteredChiefs) + " 1",
                ((TextView) recipes.getView().findViewById(R.id.textViewRecipeHeaderChiefs)).getText().toString());
    }

    // Saving needs the subscription; with it the recipes appear on the Saved page, and
    // saving one again only says so.
    @Test
    public void saveToDeviceNeedsSubscriptionThenShowsOnSavedPage() throws Exception {
        // The main screen is built first so its Saved page can be read at the end.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        ActivityRecipeInfo_ borsch = open(1, "Борщ украинский");
        // Without the subscription flag, the save item starts the billing screen instead of
        // saving.
        shadowOf(borsch).clickMenuItem(R.id.item_save_to_device);
        Intent billing = shadowOf(borsch).getNextStartedActivity();
        assertEquals("ru.cynetro.tvfood.billingActivity.ActivityBillingRequest_", billing.getComponent().getClassName());
        assertEquals(0, billing.getIntExtra("type", -1));
        // A cancelled billing result leaves no recipe marked SAVED.
        shadowOf(borsch).receiveResult(billing, Activity.RESULT_CANCELED, null);
        assertEquals(0, Recipe.find(Recipe.class, "SAVED = ?", "1").size());
        // An OK result saves the recipe and shows the saved toast.
        shadowOf(borsch).receiveResult(billing, Activity.RESULT_OK, null);
        assertEquals(borsch.getString(R.string.recipeSavedToDevice), ShadowToast.getTextOfLatestToast());

        // With the subscription flag set in preferences, later saves skip billing.
        new MyPrefs_(borsch).isSaveReceipeSubscribed().put(true);
        ActivityRecipeInfo_ bliny = open(20, "Блины на молоке");
        bliny.findViewById(R.id.buttonSaveRecipeToDevice).performClick();
        assertEquals(bliny.getString(R.string.recipeSavedToDevice), ShadowToast.getTextOfLatestToast());
        // Saving Борщ a second time only shows a toast; nothing is added twice.
        shadowOf(open(1, "Борщ украинский")).clickMenuItem(R.id.item_save_to_device);
        assertEquals("Такой рецепт уже сохранён", ShadowToast.getTextOfLatestToast());
        ((ViewPager) main.get().findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_SAVED);
        assertEquals("[Борщ украинский, Блины на молоке]", pageTitles(main, MainActivity.TAB_SAVED, 2).toString());
    }

    /**
     * The intent comes from the screen's generated builder; setup() runs the activity through
     * create, start and resume before the wait.
     */
    private static ActivityRecipeInfo_ open(long id, String title) throws Exception {
        Intent intent = ActivityRecipeInfo_.intent(RuntimeEnvironment.getApplication()).recipeID(id).title(title).get();
        ActivityRecipeInfo_ info = Robolectric.buildActivity(ActivityRecipeInfo_.class, intent).setup().get();
        waitForRecipe(info);
        return info;
    }

    private static void waitForRecipe(ActivityRecipeInfo_ info) throws Exception {
        final ListView list = (ListView) info.findViewById(android.R.id.list);
        // Any adapter counts as loaded; the number of rows is not checked here.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
    }

    private static View row(ListView list, int position) {
        // Builds a new view for the position with no view to recycle, so it shows the adapter's
        // current data. This is why later checks call it again instead of keeping an old row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Passes a real row view to the click, so the listener has a view to update.
        list.performItemClick(row(list, position), position, position);
    }

    private static List<String> ingredients(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IngredientForRecipeInfo) {
                texts.add(rowText(list, i, R.id.textViewIngridientTitle));
            }
        }
        return texts;
    }

    private static List<String> shoppingList(long recipeId) {
        // Takes the first list stored for the recipe. If none exists yet, get(0) throws, so call
        // this only after a tap has created the list.
        List<IngredientList> lists = IngredientList.find(IngredientList.class, "REC_ID = ?", String.valueOf(recipeId));
        List<String> names = new ArrayList<>();
        for (IngredientListItem item : IngredientListItem.find(IngredientListItem.class, "LIST_ID = ?", String.valueOf(lists.get(0).getId()))) {
            names.add(item.getName());
        }
        return names;
    }

    private static Fragment page(MainActivity_ main, int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The result
        // is null for a page the pager has not created.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerMain + ":" + tab);
    }

    /** Brings the main screen back to the front and reads the titles the page's list shows. */
    private static List<String> pageTitles(ActivityController<MainActivity_> main, int tab, final int count) throws Exception {
        main.pause().resume();
        final ListView list = (ListView) page(main.get(), tab).getView().findViewById(android.R.id.list);
        // Only data rows are compared with count: header and footer views are subtracted from the
        // adapter count.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        return titles(list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads from the first row after the headers up to the last row before the footers.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(rowText(list, i, R.id.textViewRecipeTitle));
        }
        return titles;
    }
}
