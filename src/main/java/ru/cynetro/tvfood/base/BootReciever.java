/*
 * Re-creates a scheduled notification for every programme with IS_REMIND = 1 that starts after the
 * current minute, then re-arms the recipe-check alarm, both through AlarmsHelper.
 */
package ru.cynetro.tvfood.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ru.cynetro.tvfood.database.Programm;
import ru.cynetro.tvfood.tvprogramm.AlarmsHelper;

public class BootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both formats use zero-padded digits, so date + time has the same 13-character shape as
        // the SQL side; on the same day a TIMESTART of 18:30 beats a current 17:05. The comparison
        // is strict, so a programme starting this minute is skipped.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");

        Calendar today = Calendar.getInstance();
        String date = dateFormat.format(today.getTime());
        String time = timeFormat.format(today.getTime());


        // Stored day-first dates are compared with their start as yyyyMMddHH:mm, in calendar order.
        List<Programm> programms = Programm.find(Programm.class, "SUBSTR(DATE, 7, 4) || SUBSTR(DATE, 4, 2) || SUBSTR(DATE, 1, 2) || TIMESTART > ? AND IS_REMIND = 1", date + time);
        for (Programm p : programms) {
            AlarmsHelper.createScheduledNotification(context, p);
        }
        AlarmsHelper.createAlarmToCheckRecipes(context);
    }
}
