/*
 * Schedules and cancels the app's alarms. Each one is delivered as a broadcast to
 * EventAlarmReciever_, with a type extra telling a TV reminder from the weekly recipe check. A TV
 * reminder's PendingIntent uses the programme id as its request code, so creating, cancelling and
 * checking the reminder for one programme all address the same alarm.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cynetro.tvfood.database.Programm;

public class AlarmsHelper {

	public static final String TYPE_RECIPES = "type_recipes";
	public static final String TYPE_TV = "type_tv";
	/**
	 * Request code for the recipe-check alarm, kept apart from the programme ids used for TV
	 * reminders.
	 */
	public static final int ID_OF_RECIPES_ALARM = Integer.MAX_VALUE;

	public static void createScheduledNotification(Context context, Programm item) {
		DateFormat dateTimeFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
		Date d;
		try {
			d = dateTimeFormat.parse(item.getTimestart() + " " + item.getDate());
			Calendar eventDate = Calendar.getInstance();
			eventDate.setTime(d);
			int minutesBeforeEvent = 10;
			// The reminder fires ten minutes early: a show starting at 19:30 is announced at
			// 19:20.
			eventDate.add(Calendar.MINUTE, -minutesBeforeEvent);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(context, EventAlarmReciever_.class);
			intent.putExtra("type", TYPE_TV);
			intent.putExtra("name", item.getTitle());
			intent.putExtra("id", item.getId());
			intent.putExtra("timestart", item.getTimestart());
			// The request code is the programme id cut to an int. FLAG_UPDATE_CURRENT makes a
			// second call for the same programme replace the extras instead of adding another
			// alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.set(AlarmManager.RTC_WAKEUP, eventDate.getTimeInMillis(), pendingIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void cancaelScheduledNotification(Context context, long programmId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, EventAlarmReciever_.class);
		// PendingIntent matching ignores extras, so this bare intent with the same component and
		// request code finds the reminder created above.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) programmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pendingIntent);
		// Cancelling the PendingIntent itself, not only the alarm, is what makes
		// isNotificationExist report false afterwards.
		pendingIntent.cancel();
	}

	public static boolean isNotificationExist(int programmId, Context context) {
		Intent intent = new Intent(context, EventAlarmReciever_.class);
		// FLAG_NO_CREATE returns null instead of creating an intent when no matching PendingIntent
		// exists.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, programmId, intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent == null) {
			return false;
		} else {
			return true;
		}
	}

	public static void createAlarmToCheckRecipes(Context context) {
		Calendar eventDate = Calendar.getInstance();
		eventDate.set(Calendar.HOUR_OF_DAY, 11);
		eventDate.set(Calendar.MINUTE, 0);
		eventDate.set(Calendar.MILLISECOND, 0);
		// The first trigger is 11:00 on the Saturday of the calendar's current week. After that
		// the alarm repeats every seven days.
		eventDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, EventAlarmReciever_.class);
		intent.putExtra("type", TYPE_RECIPES);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_OF_RECIPES_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, eventDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);

	}
}
