/*
 * Robolectric tests for the alarm and notification path of the TV programme and the weekly recipes
 * check. Programmes are stored locally and AlarmsHelper schedules them. The shadow AlarmManager
 * fires the alarms, and the resulting notifications are followed through their content intents to
 * the screen they open. Scheduled alarms are found by the request code of their PendingIntent,
 * which equals the programme id; the recipes alarm uses ID_OF_RECIPES_ALARM. The recipes
 * notification is read under id Integer.MAX_VALUE. All fields share the application context, and
 * today's date is taken once per test instance.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Programm;
import ru.cynetro.tvfood.database.Recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * In dd.MM.yyyy form, which the HH:mm dd.MM.yyyy parse in the boot test relies on; every
     * programme built here gets this date.
     */
    private final String today = FragmentTVProgramm.getTodayDate();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /**
     * A broadcast without extras posts nothing; two fired programme alarms post one
     * notification each; the first opens its programme through a fresh main screen, the second
     * through the running one.
     */
    @Test
    public void programmeAlarmsNotifyAndOpenTheirProgramme() throws Exception {
        Programm breakfast = programme(11, "08:00", "Завтрак с шефом", "Быстрые завтраки");
        Programm dinner = programme(12, "21:15", "Кухня за полчаса", "Ужин без хлопот");
        // An explicit broadcast with no extras; the total of two notifications asserted below
        // proves it posted nothing.
        context.sendBroadcast(new Intent(context, EventAlarmReciever_.class));
        AlarmsHelper.createScheduledNotification(context, breakfast);
        AlarmsHelper.createScheduledNotification(context, dinner);
        // Each alarm is looked up by request code, so alarm(11) is the breakfast alarm. Firing
        // sends its pending intent.
        shadowOf(alarms).fireAlarm(alarm(11));
        shadowOf(alarms).fireAlarm(alarm(12));
        // Runs the queued broadcast work so the receivers have posted before the notifications are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // Notification ids equal programme ids, and the text is start time plus title.
        assertEquals("08:00 Завтрак с шефом", text(shadowOf(notifications).getNotification(11)));
        assertEquals("21:15 Кухня за полчаса", text(shadowOf(notifications).getNotification(12)));

        // Building MainActivity with the notification's saved intent stands for a fresh start from
        // the first notification.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, opened(11)).setup();
        assertProgrammeShown(main.get(), "Завтрак с шефом", "Быстрые завтраки");
        // newIntent hands the second notification's intent to the same running activity.
        main.newIntent(opened(12));
        assertProgrammeShown(main.get(), "Кухня за полчаса", "Ужин без хлопот");
    }

    /**
     * The weekly recipes alarm posts "new recipes" counted after the last recipe by
     * POSITION (or from the server's first with none stored), nothing when none is newer; the
     * notification opens the recipes page.
     */
    @Test
    public void recipesAlarmNotifiesOnlyOfNewerRecipes() throws Exception {
        AlarmsHelper.createAlarmToCheckRecipes(context);
        fireRecipesAlarm();
        // With no recipe stored, the count comes only from the server's list.
        waitForNotification("Появилось 34 новых рецепта");
        // The recipes notification's intent must land the main screen on the recipes tab.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, opened(Integer.MAX_VALUE)).setup().get();
        assertEquals(MainActivity.TAB_RECIPES, ((ViewPager) main.findViewById(R.id.viewPagerMain)).getCurrentItem());

        // Clearing first means the waits and the final zero count see only the next firing's
        // result.
        notifications.cancelAll();
        // Recipe 35 at position 0 and recipe 33 at position 1 become the stored reference, and the
        // expected count drops to 2.
        Recipe newest = recipe(35, 0);
        recipe(33, 1);
        fireRecipesAlarm();
        waitForNotification("Появилось 2 новых рецепта");

        notifications.cancelAll();
        // Re-saving recipe 35 at position 2 changes which stored recipe counts as last by
        // position, after which nothing is expected.
        newest.setPosition(2);
        newest.save();
        fireRecipesAlarm();
        // An absence can't be waited for, so a fixed pause lets the check finish before the count
        // of zero is asserted.
        AppTestSupport.settle(1500);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * After boot, reminders still ahead today or on a later day (the first of next month,
     * early) get their alarms back, and the recipes alarm.
     */
    @Test
    public void bootReschedulesFutureReminders() throws Exception {
        // Recipes 21 and 22 start at 23:59 today and are still ahead. Recipe 23 at 00:00 today has
        // already started; recipe 24 has no reminder.
        remind(programme(21, "23:59", "Ночная кухня", "s"));
        remind(programme(22, "23:59", "Поздний ужин", "s"));
        remind(programme(23, "00:00", "Полночь", "s"));
        programme(24, "23:59", "Без напоминания", "s");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 1);
        Programm early = programme(25, "00:00", "Ранний завтрак", "s");
        // The first of next month is always a later day, so even a 00:00 start there is in the
        // future.
        early.setDate(new SimpleDateFormat("dd.MM.yyyy").format(next.getTime()));
        remind(early);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd.MM.yyyy");
        // 23:49 is the 23:59 start minus ten minutes.
        assertEquals(format.parse("23:49 " + today).getTime(), alarm(21).triggerAtTime);
        assertEquals(format.parse("23:49 " + today).getTime(), alarm(22).triggerAtTime);
        assertNull(alarm(23));
        assertNull(alarm(24));
        assertNotNull(alarm(25));
        assertNotNull(alarm(AlarmsHelper.ID_OF_RECIPES_ALARM));
    }

    private Programm programme(long id, String time, String title, String shortDescription) throws Exception {
        // Goes through Jackson so the object is filled the same way as server data. Values are
        // pasted in unescaped, so titles must not contain quotes.
        Programm p = new ObjectMapper().readValue("{\"id\":" + id + ",\"title\":\"" + title + "\",\"timestart\":\"" + time
                + "\",\"description\":\"d\",\"short_description\":\"" + shortDescription + "\",\"photo\":\"tv/1.png\"}", Programm.class);
        p.setDate(today);
        p.save();
        return p;
    }

    private static void remind(Programm p) {
        p.setRemind(true);
        p.save();
    }

    private static Recipe recipe(long id, long position) {
        Recipe r = new Recipe();
        r.setId(id);
        r.setName("r" + id);
        r.setPosition(position);
        r.save();
        return r;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        // Null means no alarm with that request code, which the boot test asserts for the past and
        // the unreminded programme.
        return null;
    }

    private void fireRecipesAlarm() {
        shadowOf(alarms).fireAlarm(alarm(AlarmsHelper.ID_OF_RECIPES_ALARM));
    }

    private void waitForNotification(final String message) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The recipes notification is always read under Integer.MAX_VALUE.
                Notification n = shadowOf(notifications).getNotification(Integer.MAX_VALUE);
                return n != null && message.equals(text(n));
            }
        });
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing content text into "null", so a comparison fails instead
        // of throwing.
        return String.valueOf(shadowOf(n).getContentText());
    }

    /** The intent the notification with this id opens. */
    private Intent opened(int id) {
        // Reads the intent stored in the notification's PendingIntent; a missing notification id
        // throws here.
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    private static void assertProgrammeShown(MainActivity_ main, String title, String shortDescription) {
        // getNextStartedActivity consumes the intent, so a second call after newIntent sees only
        // the second start.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySingleProgrammAfterNotification_.class.getName(), started.getComponent().getClassName());
        ActivitySingleProgrammAfterNotification_ screen = Robolectric
                .buildActivity(ActivitySingleProgrammAfterNotification_.class, started).setup().get();
        assertEquals(shortDescription, ((TextView) screen.findViewById(R.id.textViewTvShortDescription)).getText().toString());
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
    }
}
