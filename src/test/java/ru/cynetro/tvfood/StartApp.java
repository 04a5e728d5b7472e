package ru.cynetro.tvfood;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the host's part of starting the app. README's start command runs it alone. It starts
 * the recipe server stand-in, launches MainActivity_ as the launcher icon would, lets the first
 * page's work finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
        AppTestSupport.settle(3000);

        StringBuilder out = new StringBuilder("\n=== Screen ===\n");
        out.append("Toolbar: ").append(((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getTitle()).append('\n');
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabsMain)).getChildAt(0);
        out.append("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            out.append(i == 0 ? " " : " | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerMain);
        out.append("\nPage ").append(pager.getCurrentItem() + 1).append(":\n");
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append("  - ").append(texts(list.getChildAt(i))).append('\n');
        }
        View empty = list.getEmptyView();
        if (list.getCount() == 0 && empty != null) {
            out.append("  ").append(texts(empty)).append('\n');
        }
        System.out.println(out);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    s.append(s.length() == 0 ? "" : " / ").append(t);
                }
            }
        }
        return s.toString();
    }
}
