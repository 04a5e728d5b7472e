package ru.cynetro.tvfood;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import ru.cynetro.tvfood.database.Programm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /** Five pages under their titles; tapping a tab shows its page, tapping it again keeps it. */
    @Test
    public void startShowsFiveTabsThatSwitchPages() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabsMain);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerMain);
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        String[] titles = new String[tabs.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertEquals(Arrays.asList(activity.getString(R.string.mainTabPurcuases), activity.getString(R.string.mainTabRecipes),
                activity.getString(R.string.mainTabTV), activity.getString(R.string.mainTabFavourite),
                activity.getString(R.string.mainTabSaved)), Arrays.asList(titles));
        assertEquals(0, pager.getCurrentItem());
        tabs.getChildAt(MainActivity.TAB_TV).performClick();
        AppTestSupport.settle(100);
        assertEquals(MainActivity.TAB_TV, pager.getCurrentItem());
        tabs.getChildAt(MainActivity.TAB_SAVED).performClick();
        tabs.getChildAt(MainActivity.TAB_SAVED).performClick();
        AppTestSupport.settle(100);
        assertEquals(MainActivity.TAB_SAVED, pager.getCurrentItem());
    }

    /** Tablet: no tab strip; the left menu switches pages and marks only the chosen row, also after a swipe. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLeftMenuSwitchesPagesAndMarksChosenRow() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerMain);
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        assertNull(activity.findViewById(R.id.tabsMain));
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals(activity.getString(R.string.mainTabFavourite), rowText(menu, 3).getText().toString());
        assertMarked(menu, 0);

        menu.performItemClick(rowText(menu, 3), 3, 3);
        AppTestSupport.settle(100);
        assertEquals(3, pager.getCurrentItem());
        assertMarked(menu, 3);

        pager.setCurrentItem(1, false);
        AppTestSupport.settle(100);
        assertMarked(menu, 1);
    }

    /** At launch programmes more than 10 days old go, the ones of the last 10 days and the coming ones stay. */
    @Test
    public void launchDeletesProgrammesOlderThanTenDays() throws Exception {
        final String lastYear = programmeDaysAgo(400);
        final String elevenDaysAgo = programmeDaysAgo(11);
        List<String> kept = Arrays.asList(programmeDaysAgo(9), programmeDaysAgo(0), programmeDaysAgo(-3));

        Robolectric.buildActivity(MainActivity_.class).setup();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> dates = programmeDates();
                return !dates.contains(lastYear) && !dates.contains(elevenDaysAgo);
            }
        });
        AppTestSupport.settle(300);
        assertEquals(kept, programmeDates());
    }

    private static String programmeDaysAgo(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -days);
        Programm programm = new Programm();
        programm.setDate(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()));
        programm.save();
        return programm.getDate();
    }

    private static List<String> programmeDates() {
        List<String> dates = new ArrayList<>();
        for (Programm programm : Programm.listAll(Programm.class)) {
            dates.add(programm.getDate());
        }
        return dates;
    }

    private static TextView rowText(ListView menu, int position) {
        return (TextView) menu.getAdapter().getView(position, null, menu);
    }

    private static void assertMarked(ListView menu, int chosen) {
        int marked = menu.getResources().getColor(R.color.primaryColor);
        int plain = menu.getResources().getColor(R.color.textInLeftMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertEquals("row " + i, i == chosen ? marked : plain, rowText(menu, i).getCurrentTextColor());
        }
    }
}
