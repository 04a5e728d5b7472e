/*
 * Robolectric tests that walk recipes from the online info screen into local storage, then cut the
 * fake server off and check that the saved tab and the saved info screen still show everything
 * from what was stored. Recipes are saved through the real footer button, and the shopping list is
 * read straight from the IngredientList and IngredientListItem tables. Most helpers read rows by
 * asking the adapter for a fresh view with getView rather than looking at laid-out children. Only
 * swipe works with real on-screen children, because it needs their coordinates.
 */
package ru.cynetro.tvfood.saved;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.database.AdvertLinkTable;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.recipeinfo.ActivityRecipeInfo_;
import ru.cynetro.tvfood.recipeinfo.IngredientForRecipeInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedRecipesTest {

    @Before
    public void setUp() throws Exception {
        // Run before every test so the fake server exists before any activity starts loading data.
        AppTestSupport.server();
    }

    // A saved recipe opens with no network (units, steps with their pictures, chef, its
    // advert), an ingredient goes on its list with its amount and unit and off again, "add all"
    // keeps the units; a swipe deletes a row, a short drag does not.
    @Test
    public void savedRecipeOpensOfflineAndSwipeDeletesIt() throws Exception {
        // Clears the image disk cache so the step picture checked later can't come from a download
        // cached by an earlier run.
        ImageLoader.getInstance().clearDiskCache();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The advert link must be stored, as exactly one row, before the server is made to fail,
        // because the saved screen later shows its advert from storage.
        AppTestSupport.waitFor(() -> AdvertLinkTable.count(AdvertLinkTable.class) == 1);
        // Both tests turn this preference on before pressing the save button.
        new MyPrefs_(main).isSaveReceipeSubscribed().put(true);
        save(1, "Борщ украинский");
        save(20, "Блины на молоке");
        // From here on every request fails, so everything the saved screens show must come from
        // what the two save calls stored.
        AppTestSupport.server().setFailing(true);

        ((ViewPager) main.findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_SAVED);
        final ListView saved = savedList(main);
        // A count of 3 is one header row plus the two saved recipes; titles() starts at position 1
        // to skip that header.
        AppTestSupport.waitFor(() -> saved.getAdapter().getCount() == 3);
        assertEquals("[Борщ украинский, Блины на молоке]", titles(saved).toString());
        // Focused from the keys, the list selects its first recipe, as the header can't be
        // selected; Enter opens it.
        saved.requestFocus();
        saved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        saved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // getNextStartedActivity consumes this intent, so the later call returns the one started
        // by the item click instead.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getLongExtra("recipeID", 0));
        // Position 2 is the second saved recipe, id 20, and the info screen is built from the
        // intent this click started.
        saved.performItemClick(null, 2, 2);
        ActivitySavedRecipeInfo_ info = Robolectric.buildActivity(ActivitySavedRecipeInfo_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) info.findViewById(android.R.id.list);
        // Images too are out of reach now: a closed port on this machine stands for the proxy.
        String port = System.setProperty("http.proxyPort", "1");
        try {
            ImageView step = (ImageView) row(list, 8).findViewById(R.id.imageViewRecipeInfoCooking);
            // Row 8 is a cooking step. With the proxy closed and the disk cache empty, a
            // BitmapDrawable can only come from what saving stored.
            AppTestSupport.waitFor(() -> step.getDrawable() instanceof BitmapDrawable);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Блины на молоке", info.getSupportActionBar().getTitle());
        // Each entry joins name, amount and unit, and salt has no amount, only its text, so both
        // forms must survive storage.
        assertEquals("[Молоко 500 миллилитров, Яйца куриные 3 штуки, Мука пшеничная 2 стакана, Сахар 2 столовые ложки,"
                + " Масло растительное 2 столовые ложки, Соль по вкусу]", ingredients(list).toString());
        assertEquals("Жарьте тонкие блины на горячей сковороде.", text(row(list, 10), R.id.textViewCookingProcess));
        assertEquals("Ольга Васильева", text(info.getWindow().getDecorView(), R.id.textViewRecipeInfoChiefName));
        // Row 7 is the first row after the six ingredients (rows 1–6); it holds both the advert
        // block and the add-all button, so one view serves both checks.
        View addAll = row(list, 7);
        assertEquals(View.VISIBLE, addAll.findViewById(R.id.viewAdsBlock).getVisibility());
        addAll.findViewById(R.id.imageViewMyAds).performClick();
        assertEquals("http://shop.example/milk", shadowOf(info).getNextStartedActivity().getDataString());

        // Row 1 is the first ingredient. The row is fetched again afterwards so its check mark
        // reflects the adapter's new state, not the detached view that was clicked.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageViewRecipeIngridientCheck).getVisibility());
        assertEquals("[Молоко]", shoppingList(20).toString());
        // Amount and unit are stored as separate columns, so the unit is checked apart from the
        // name.
        assertEquals(1, IngredientListItem.find(IngredientListItem.class, "VOLUME = ? AND MEASURE = ?", "500", "миллилитров").size());
        list.performItemClick(row(list, 1), 1, 1);
        // The second click removes the item but leaves the list itself, which shoppingList needs
        // because it reads lists.get(0).
        assertEquals("[]", shoppingList(20).toString());
        addAll.findViewById(R.id.buttonRecipeInfoAddAll).performClick();
        assertEquals(1, IngredientListItem.find(IngredientListItem.class, "NAME = ? AND MEASURE = ?", "Сахар", "столовые ложки").size());
        info.finish();

        // A drag of 0.2 of the width must leave Борщ (row 2 here is Блины) in place; the 0.6 drag
        // on row 1 removes it, leaving header plus one.
        swipe(saved, 2, 0.2f);
        swipe(saved, 1, 0.6f);
        AppTestSupport.waitFor(() -> saved.getAdapter().getCount() == 2);
        assertEquals("[Блины на молоке]", titles(saved).toString());
    }

    // A recipe whose chef the server sends as an empty array, and with no video, hides the chef
    // and video blocks online and once saved.
    @Test
    public void recipeWithoutChefHidesChefAndVideoOnlineAndSaved() throws Exception {
        new MyPrefs_(RuntimeEnvironment.getApplication()).isSaveReceipeSubscribed().put(true);
        ActivityRecipeInfo_ online = save(8, "Салат из свежих овощей");
        Intent intent = ActivitySavedRecipeInfo_.intent(RuntimeEnvironment.getApplication()).recipeID(8).title("Салат из свежих овощей").get();
        ActivitySavedRecipeInfo_ saved = Robolectric.buildActivity(ActivitySavedRecipeInfo_.class, intent).setup().get();
        for (View screen : new View[]{online.getWindow().getDecorView(), saved.getWindow().getDecorView()}) {
            assertEquals(View.GONE, screen.findViewById(R.id.viewRecipeInfiChiefBlock).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.textViewRecipeInfoAnotherRecipesTitle).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.imageViewRecipeInfoVideo).getVisibility());
        }
        ListView list = (ListView) saved.findViewById(android.R.id.list);
        assertEquals(7, ingredients(list).size());
        assertEquals(View.GONE, row(list, 8).findViewById(R.id.viewAdsBlock).getVisibility());
    }

    /** Opens the recipe online and saves it from the footer button. */
    private static ActivityRecipeInfo_ save(long id, String title) throws Exception {
        Intent intent = ActivityRecipeInfo_.intent(RuntimeEnvironment.getApplication()).recipeID(id).title(title).get();
        ActivityRecipeInfo_ info = Robolectric.buildActivity(ActivityRecipeInfo_.class, intent).setup().get();
        final ListView list = (ListView) info.findViewById(android.R.id.list);
        // Clicking before the adapter is set would press save before the recipe's data has loaded.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        info.findViewById(R.id.buttonSaveRecipeToDevice).performClick();
        return info;
    }

    private static ListView savedList(MainActivity_ main) {
        // The lookup uses the tag FragmentPagerAdapter gives each page, "android:switcher:<pager
        // id>:<position>", so it finds the saved page's fragment already created by the pager.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerMain + ":"
                + MainActivity.TAB_SAVED).getView().findViewById(android.R.id.list);
    }

    /** Drags the row at position sideways by the given part of the list's width. */
    private static void swipe(ListView list, int position, float part) throws Exception {
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one; the row must be on screen.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // x goes 10 → 30 → 10 + width × part; on a 1000-pixel list with part 0.6 it ends at 610.
        float[] xs = {10, 30, 10 + list.getWidth() * part};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart. Because of Math.min, the second MOVE and the UP both use the
            // far x, so the drag ends where it was released.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[Math.min(i, 2)], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Gives the list time to act on the gesture before the next swipe or count check.
        AppTestSupport.settle(100);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.textViewRecipeTitle));
        }
        return titles;
    }

    private static View row(ListView list, int position) {
        // Passing no convertView builds a new view each call, so it shows the adapter's current
        // state rather than what is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> ingredients(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only IngredientForRecipeInfo items count, so the header, step, advert and add-all
            // rows are skipped.
            if (list.getAdapter().getItem(i) instanceof IngredientForRecipeInfo) {
                texts.add(text(row(list, i), R.id.textViewIngridientTitle));
            }
        }
        return texts;
    }

    private static List<String> shoppingList(long recipeId) {
        // Needs a list already created for the recipe; with none, lists.get(0) throws.
        List<IngredientList> lists = IngredientList.find(IngredientList.class, "REC_ID = ?", String.valueOf(recipeId));
        List<String> names = new ArrayList<>();
        for (IngredientListItem item : IngredientListItem.find(IngredientListItem.class, "LIST_ID = ?", String.valueOf(lists.get(0).getId()))) {
            names.add(item.getName());
        }
        return names;
    }
}
