/*
 * Robolectric tests for FragmentTVProgramm, reached by opening the main screen on the TV tab and
 * reading the fragment's fields directly: the day grid, the expandable programme list, the view
 * flipper and the retry text. The fake server sends four programmes a day whose ids are the date
 * as yyyyMMdd times ten plus the slot, and assertDay checks that scheme. open sets the shared
 * fragment field, and openTv also waits until the days are loaded. Every other helper reads
 * through that field, so one of the two must run first. Reminders are checked through the shadow
 * AlarmManager by request code.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Programm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvProgrammTest {

    /**
     * Replaced on every open(), so helpers always read the most recently opened screen.
     */
    private FragmentTVProgramm fragment;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Five days with today chosen, today's four programmes in slot order with "now" on the
     * running one; another day shows its own programmes and no "now".
     */
    @Test
    public void showsTodayWithNowAndAnotherDay() throws Exception {
        openTv();
        GridView grid = fragment.gridViewDays;
        assertEquals(5, grid.getCount());
        String today = FragmentTVProgramm.getTodayDate();
        int other = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            DayStructure day = (DayStructure) grid.getItemAtPosition(i);
            // Exactly the entry for today is selected; other ends up as the last unselected index.
            assertEquals(day.fullDate.equals(today), day.isSeelcted);
            if (!day.isSeelcted) {
                other = i;
            }
        }
        assertDay(today);
        // The slot whose start has come and the next one's has not, as the adapter reckons it
        // (HH:mm of now); rendered within one minute so the answer cannot change midway.
        String before;
        // If the minute changes while checking, the loop checks again, so the expectation and the
        // rendering agree on one minute.
        do {
            before = hhmm(new Date());
            int running = -1;
            for (int i = 0; i < 4; i++) {
                // HH:mm strings compare like times, for example "08:00" ≤ "08:30". running ends as
                // the last slot already started, or -1 if none has, in which case no row shows
                // "now".
                if (programme(i).getTimestart().compareTo(before) <= 0) {
                    running = i;
                }
            }
            for (int i = 0; i < 4; i++) {
                assertEquals(i == running ? View.VISIBLE : View.GONE, group(i).findViewById(R.id.textViewTvNow).getVisibility());
            }
        } while (!before.equals(hhmm(new Date())));

        grid.performItemClick(null, other, other);
        DayStructure chosen = (DayStructure) grid.getItemAtPosition(other);
        assertTrue(chosen.isSeelcted);
        assertDay(chosen.fullDate);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, group(i).findViewById(R.id.textViewTvNow).getVisibility());
        }
    }

    /** A failing server shows the error view and retry loads; a later load keeps a reminder. */
    @Test
    public void errorViewRetryAndReloadKeepsReminder() throws Exception {
        // Set before opening so the very first load fails.
        AppTestSupport.server().setFailing(true);
        open();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 2 is the error view; after a successful retry, child 1 (the content) is
                // shown.
                return fragment.viewFlipper.getDisplayedChild() == 2;
            }
        });
        assertEquals(fragment.getString(R.string.tvError), fragment.textViewRetry.getText().toString());
        AppTestSupport.server().setFailing(false);
        fragment.textViewRetry.performClick();
        waitForDays();
        assertEquals(1, fragment.viewFlipper.getDisplayedChild());
        assertDay(FragmentTVProgramm.getTodayDate());

        Programm first = programme(0);
        first.setRemind(true);
        first.save();
        openTv();
        // The reminder flag stored locally survives a fresh load from the server.
        assertTrue(Programm.findById(Programm.class, first.getId()).isRemind());
        // Still four groups, so the reload replaced the programmes rather than adding copies.
        assertEquals(4, fragment.listViewProgramm.getExpandableListAdapter().getGroupCount());
    }

    /** Remind me sets the alarm 10 minutes before and the mark; cancel removes both. */
    @Test
    public void remindAndCancel() throws Exception {
        String today = FragmentTVProgramm.getTodayDate();
        // The day reordered to yyyyMMdd, times ten, plus nine: slot 9 lies outside the server's
        // four slots, so the id can't clash. An eight-digit day times ten stays below
        // Integer.MAX_VALUE, so the int cast used for the request code is exact.
        long id = Long.parseLong(today.substring(6) + today.substring(3, 5) + today.substring(0, 2)) * 10 + 9;
        Programm late = new ObjectMapper().readValue("{\"id\":" + id + ",\"title\":\"Ночная кухня\",\"timestart\":\"23:59\","
                + "\"description\":\"d\",\"short_description\":\"s\",\"photo\":\"tv/1.png\"}", Programm.class);
        late.setDate(today);
        late.save();
        openTv();
        // The test expects 23:59 to sort after the four server slots, at group 4.
        assertEquals("Ночная кухня", programme(4).getTitle());
        TextView reminder = reminder(4);
        assertEquals(fragment.getString(R.string.tvRemindMe), reminder.getText().toString());
        assertEquals(View.GONE, group(4).findViewById(R.id.imageViewTvIsReminded).getVisibility());

        reminder.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm((int) id);
        // Ten minutes before the 23:59 start.
        assertEquals(new SimpleDateFormat("HH:mm dd.MM.yyyy").parse("23:49 " + today).getTime(), alarm.triggerAtTime);
        assertEquals(View.VISIBLE, group(4).findViewById(R.id.imageViewTvIsReminded).getVisibility());
        assertTrue(Programm.findById(Programm.class, id).isRemind());
        // Fetched again because the clicked view is detached, and only a new view shows the
        // adapter's updated text.
        reminder = reminder(4);
        assertEquals(fragment.getString(R.string.tvCancelRemind), reminder.getText().toString());

        reminder.performClick();
        assertNull(alarm((int) id));
        assertEquals(View.GONE, group(4).findViewById(R.id.imageViewTvIsReminded).getVisibility());
        assertEquals(fragment.getString(R.string.tvRemindMe), reminder(4).getText().toString());
    }

    /** A programme stored for the first of next month is among the days ahead, all in calendar order. */
    @Test
    public void daysFollowCalendarOrderOverMonthEnd() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 1);
        // A programme with only a date is enough for that day to appear among the days ahead.
        Programm later = new Programm();
        later.setDate(format.format(next.getTime()));
        later.save();
        openTv();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < fragment.gridViewDays.getCount(); i++) {
            days.add(((DayStructure) fragment.gridViewDays.getItemAtPosition(i)).fullDate);
        }
        assertTrue(days.toString(), days.contains(later.getDate()));
        for (int i = 1; i < days.size(); i++) {
            // Strictly before rules out duplicates, and it checks real date order, which string
            // order of dd.MM.yyyy would break across a month end.
            assertTrue(days.toString(), format.parse(days.get(i - 1)).before(format.parse(days.get(i))));
        }
    }

    private void open() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPagerMain)).setCurrentItem(MainActivity.TAB_TV, false);
        fragment = activity.getFragmentTVProgramm();
    }

    private void openTv() throws Exception {
        open();
        waitForDays();
    }

    private void waitForDays() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid gets its adapter only once the days have loaded.
                return fragment.gridViewDays.getAdapter() != null;
            }
        });
    }

    /** The list shows date's four server programmes (ids are yyyyMMdd and slot) in slot order. */
    private void assertDay(String date) {
        ExpandableListAdapter adapter = fragment.listViewProgramm.getExpandableListAdapter();
        // At least four, since a test may add a fifth programme of its own.
        assertTrue(adapter.getGroupCount() >= 4);
        long day = Long.parseLong(date.substring(6) + date.substring(3, 5) + date.substring(0, 2));
        for (int i = 0; i < 4; i++) {
            Programm p = programme(i);
            // The server's id scheme: day × 10 + slot, with the slot from 0 to 3.
            assertEquals(day * 10 + i, p.getId().longValue());
            assertEquals(date, p.getDate());
            assertEquals(p.getTitle(), ((TextView) group(i).findViewById(R.id.textViewTvTitle)).getText().toString());
        }
    }

    private Programm programme(int i) {
        return (Programm) fragment.listViewProgramm.getExpandableListAdapter().getGroup(i);
    }

    private View group(int i) {
        // A new group view each call, so it reflects the adapter's current state.
        return fragment.listViewProgramm.getExpandableListAdapter().getGroupView(i, false, null, fragment.listViewProgramm);
    }

    private TextView reminder(int i) {
        // Child 0 of a group holds the reminder text, which must be visible for the tests to click
        // it.
        View child = fragment.listViewProgramm.getExpandableListAdapter().getChildView(i, 0, true, null, fragment.listViewProgramm);
        TextView reminder = (TextView) child.findViewById(R.id.textViewTvProgrammReminder);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        return reminder;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        AlarmManager manager = (AlarmManager) fragment.getActivity().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    private static String hhmm(Date date) {
        // The same HH:mm form as getTimestart, so the two compare as strings.
        return new SimpleDateFormat("HH:mm").format(date);
    }
}
