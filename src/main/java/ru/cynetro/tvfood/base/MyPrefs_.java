/*
 * Gives typed access to the MyPrefs SharedPreferences file. Each getter returns a field bound to
 * one key and its default, and edit() returns a chained editor whose fields write the same keys.
 * Reads and writes are linked only by these key strings, so a key renamed on one side alone would
 * split the setting into two entries.
 */
package ru.cynetro.tvfood.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper {
	public MyPrefs_(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; the file name is the
		// same whichever context is passed in.
		super(context.getSharedPreferences("MyPrefs", 0));
	}

	/**
	 * Each call starts a new editor on the same preferences; changes are stored only when the
	 * caller finishes the chain with the EditorHelper apply call.
	 */
	public MyPrefsEditor_ edit() {
		return new MyPrefsEditor_(getSharedPreferences());
	}

	public StringPrefField identificatorVk() {
		// An unset key reads as the empty string, not null.
		return stringField("identificatorVk", "");
	}

	public StringPrefField indentificatorFb() {
		return stringField("indentificatorFb", "");
	}

	public LongPrefField syncTime() {
		// Unset time values read as 0.
		return longField("syncTime", 0);
	}

	public BooleanPrefField isIngredientsLoaded() {
		return booleanField("isIngredientsLoaded", false);
	}

	public LongPrefField closeAdsTime() {
		return longField("closeAdsTime", 0);
	}

	public BooleanPrefField isFirstLaunch() {
		// Defaults to true, so on a fresh install the first read reports a first launch until
		// something writes false.
		return booleanField("isFirstLaunch", true);
	}

	public BooleanPrefField isSaveReceipeSubscribed() {
		return booleanField("isSaveReceipeSubscribed", false);
	}

	public BooleanPrefField isSendListSubscribed() {
		return booleanField("isSendListSubscribed", false);
	}

	public static final class MyPrefsEditor_ extends EditorHelper<MyPrefsEditor_> {
		/**
		 * Not public, so code outside this package gets an editor only through edit().
		 */
		MyPrefsEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public StringPrefEditorField<MyPrefsEditor_> identificatorVk() {
			return stringField("identificatorVk");
		}

		public StringPrefEditorField<MyPrefsEditor_> indentificatorFb() {
			return stringField("indentificatorFb");
		}

		public LongPrefEditorField<MyPrefsEditor_> syncTime() {
			return longField("syncTime");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isIngredientsLoaded() {
			return booleanField("isIngredientsLoaded");
		}

		public LongPrefEditorField<MyPrefsEditor_> closeAdsTime() {
			return longField("closeAdsTime");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isFirstLaunch() {
			return booleanField("isFirstLaunch");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isSaveReceipeSubscribed() {
			return booleanField("isSaveReceipeSubscribed");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isSendListSubscribed() {
			return booleanField("isSendListSubscribed");
		}
	}
}
