/*
 * Robolectric tests of the favourites tab in MainActivity_. Recipes are saved straight into the
 * Recipe table, the main screen is built and its pager is switched to the favourites tab. Each
 * test then waits until the fragment's cursor adapter holds the expected number of rows. The
 * fragment's fields (list, adapter, prefs, menu items, footer views) are read directly. The sync
 * test signs in through the VK footer button and switches the server from AppTestSupport into
 * failing mode to reach the error toast.
 */
package ru.cynetro.tvfood.favourite;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.recipeinfo.ActivityRecipeInfo_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Set by openFavourites and read by waitForRows and title, so every test must call
     * openFavourites before either of them.
     */
    private MainActivity_ activity;
    private FragmentFavourites fragment;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /** Favourites are listed in POSITION order, others left out; a tap opens that recipe. */
    @Test
    public void listsFavouritesAndOpensOne() throws Exception {
        // Ids run opposite to POSITION here. Id 20 has position 1 and id 7 has position 2, so the
        // expected order proves the list sorts by POSITION and not by id.
        recipe(7, "Винегрет", 2, true);
        recipe(20, "Блины на молоке", 1, true);
        // Not a favourite, so the fragment's adapter ends with 2 rows and this recipe never
        // appears.
        recipe(3, "Куриный суп с лапшой", 0, false);
        openFavourites(2);
        // These indexes go through the list view's own adapter, where index 0 is the header, so
        // the favourites sit at 1 and 2.
        assertEquals("Блины на молоке", title(1));
        assertEquals("Винегрет", title(2));

        // Position 2 is "Винегрет", which was saved with id 7, so the started recipe screen must
        // carry 7 as its id extra.
        fragment.listView.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecipeInfo_.class.getName(), started.getComponent().getClassName());
        assertEquals(7L, started.getLongExtra(ActivityRecipeInfo_.RECIPE_ID_EXTRA, 0));
    }

    /** Tablet grid: the header takes a whole row of cells before the favourites. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGridOpensTheTappedFavourite() throws Exception {
        recipe(7, "Винегрет", 2, true);
        recipe(20, "Блины на молоке", 1, true);
        openFavourites(2);
        GridView grid = (GridView) fragment.listView;
        // In the grid the header fills a whole row, so the favourites start at index
        // getNumColumns(). With 3 columns the second favourite (id 7) is at 3 + 1 = 4.
        grid.performItemClick(null, grid.getNumColumns() + 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(7L, started.getLongExtra(ActivityRecipeInfo_.RECIPE_ID_EXTRA, 0));
    }

    /**
     * Signing in syncs the account's favourites (a local one stays, a local row is reused)
     * and shows the time; the menu syncs again, a failing server gives the toast; logout brings the
     * buttons back.
     */
    @Test
    public void signInSyncsThenMenuSyncsAndLogsOut() throws Exception {
        // One local favourite and one non-favourite row exist before sign-in, so the sync has to
        // merge with existing data rather than fill an empty table.
        recipe(33, "Фаршированные яйца", 0, true);
        recipe(6, "Мой оливье", 1, false);
        openFavourites(1);
        assertEquals(View.GONE, fragment.textViewFavTimeOfSync.getVisibility());
        assertEquals(View.VISIBLE, fragment.viewSocialsBlockFooter.getVisibility());

        fragment.buttonVkFooter.performClick();
        // Six rows after sign-in means the account's favourites were added alongside local
        // favourite 33.
        waitForRows(6);
        assertEquals("local-user", fragment.prefs.identificatorVk().get());
        assertTrue(fragment.textViewFavTimeOfSync.getText().toString()
                .startsWith(activity.getString(R.string.favSyncTimeText) + " "));
        assertEquals(View.GONE, fragment.viewSocialsBlockFooter.getVisibility());
        assertTrue(fragment.itemSync.isVisible() && fragment.itemLogout.isVisible());
        // Row 6 keeps its local name after the sync, and row 12 is present afterwards.
        assertEquals("Мой оливье", Recipe.findById(Recipe.class, 6L).getName());
        assertTrue(Recipe.findById(Recipe.class, 12L).getName().startsWith("Плов"));

        // Unfavouriting row 12 locally and reloading drops the list to 5. The menu sync then
        // brings it back to 6, so a sync re-applies the account's favourites over local changes.
        Recipe plov = Recipe.findById(Recipe.class, 12L);
        plov.setFavourite(false);
        plov.save();
        fragment.restartLoader(false);
        waitForRows(5);
        shadowOf(activity).clickMenuItem(R.id.item_sync);
        waitForRows(6);

        // From here the server fails. The toast is polled for rather than read once because the
        // sync does not finish within the click.
        AppTestSupport.server().setFailing(true);
        shadowOf(activity).clickMenuItem(R.id.item_sync);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.favErrorSync).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Logout empties the stored VK id, shows the sign-in footer again, and hides the sync time
        // and both menu items.
        shadowOf(activity).clickMenuItem(R.id.item_logout);
        assertEquals("", fragment.prefs.identificatorVk().get());
        assertEquals(View.VISIBLE, fragment.viewSocialsBlockFooter.getVisibility());
        assertEquals(View.GONE, fragment.textViewFavTimeOfSync.getVisibility());
        assertFalse(fragment.itemSync.isVisible() || fragment.itemLogout.isVisible());
    }

    /**
     * Saves with an explicit id so tests can refer to rows by known ids, and with a POSITION that
     * sets list order.
     */
    private static void recipe(long id, String name, long position, boolean favourite) {
        Recipe r = new Recipe();
        r.setId(id);
        r.setName(name);
        r.setPosition(position);
        r.setFavourite(favourite);
        r.save();
    }

    /**
     * setCurrentItem(..., false) switches tabs without a smooth scroll, so the favourites fragment
     * is current at once.
     */
    private void openFavourites(int rows) throws Exception {
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_FAVOURITE, false);
        fragment = activity.getFragmentFavourites();
        waitForRows(rows);
    }

    private void waitForRows(final int rows) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null-cursor check keeps a count that is read before the loader delivers from
                // matching a wanted row count of 0.
                return fragment.adapter.getCursor() != null && fragment.adapter.getCount() == rows;
            }
        });
    }

    private String title(int position) {
        // Builds a fresh row from the list view's adapter instead of reading a laid-out child, so
        // the title can be read whether or not that row is on screen.
        View row = fragment.listView.getAdapter().getView(position, null, fragment.listView);
        return ((TextView) row.findViewById(R.id.textViewRecipeTitle)).getText().toString();
    }
}
