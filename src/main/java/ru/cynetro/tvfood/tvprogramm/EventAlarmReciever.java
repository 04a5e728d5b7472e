/*
 * Receives broadcast intents whose "type" extra selects one of two notifications. For "type_tv",
 * it posts a notification right away, built from the start time, name and id extras. For
 * "type_recipes", it finds the last stored recipe by position and asks the REST client how many
 * recipes come after it. If that count is non-zero, it posts a count notification. The recipe
 * check runs on a background thread and posts back on the UI thread through the AndroidAnnotations
 * wrappers. Both notifications open MainActivity_ with the received extras.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.orm.MySugarHelper;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.recipes.model.RecipeStructure;
import ru.cynetro.tvfood.utils.Utils;

@EReceiver
public class EventAlarmReciever extends BroadcastReceiver {

	/**
	 * Injected by AndroidAnnotations and used only by the recipe check.
	 */
	@RestService
	FoodRestClient restClient;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		// Intents without extras give null here, and sendNotification then does nothing.
		sendNotification(context, extras);

	}

	private void sendNotification(Context context, Bundle extras) {
		if (extras != null) {
			String type = extras.getString("type");
			// Any type other than the two handled values is ignored.
			if (type.equals("type_tv")) {
				createNotificationForTV(context, extras);
			} else if (type.equals("type_recipes")) {
				checkCountOfNewRecipes(extras, context);
			}
		}
	}

	private void createNotificationForTV(Context context, Bundle extras) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String message = "";
		// The id serves as both the PendingIntent request code and the notification id, so a
		// repeated id replaces the earlier notification; the cast to int keeps only the low 32
		// bits of the long.
		long id = 0;
		if (extras != null) {
			String timeStart = extras.getString("timestart");
			message = timeStart + " " + extras.getString("name");
			id = extras.getLong("id");
		}

		Intent intent = new Intent(context, MainActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The whole bundle is forwarded so the opened activity gets the same extras the alarm
		// carried.
		intent.putExtras(extras);

		// FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take the new extras
		// instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				(int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message).setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify((int) id, mBuilder.build());
	}

	@Background
	void checkCountOfNewRecipes(Bundle extras, Context context) {
		try {
			// Zero stands for "no stored recipe" and selects the parameterless request below.
			long lastRecipeId = 0;

			String allRecipesQuery = "SELECT * FROM RECIPE ORDER BY POSITION";
			Cursor c = MySugarHelper.getRawData(allRecipesQuery);
			if (c != null) {
				// Moving to count - 1 reaches the row with the highest POSITION; on an empty table
				// that is position -1, the move fails and lastRecipeId stays 0.
				if (c.moveToPosition(c.getCount() - 1)) {
					lastRecipeId = c.getLong(c.getColumnIndex("_id"));
				}
				c.close();
			}
			RecipeStructure recipeStructure;
			if (lastRecipeId == 0) {
				recipeStructure = restClient.getRecipes();
			} else {
				recipeStructure = restClient.getRecipes(lastRecipeId);
			}
			int countOfUnloadedRecipes = (int) recipeStructure.getCount();

			if (countOfUnloadedRecipes != 0) {
				createNotificationForRecipe(context, extras, countOfUnloadedRecipes);
			}
		} catch (Exception ex) {
			// A database or network failure is only logged, and no notification is posted.
			ex.printStackTrace();
		}
	}

	@UiThread
	void createNotificationForRecipe(Context context,
			Bundle extras, int countOfNewRecipes) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each word is a stem plus one of three endings that Utils.getNumEnding picks for the
		// count; the message reads first word, the number, then the adjective and the noun.
		String firstWord = "Появил" + Utils.getNumEnding(countOfNewRecipes, new String[]{"ся", "ось", "ось"});
		String secondWord = "нов" + Utils.getNumEnding(countOfNewRecipes, new String[]{"ый", "ых", "ых"});
		String thirdWord = "рецепт" + Utils.getNumEnding(countOfNewRecipes, new String[]{"", "а", "ов"});
		String message = firstWord + " " + countOfNewRecipes + " " + secondWord + " " + thirdWord;
		// Every recipe notification uses this one id, so a newer one replaces the previous one.
		int id = Integer.MAX_VALUE;
		Intent intent = new Intent(context, MainActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(extras);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message).setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(id, mBuilder.build());
	}
}
