/*
 * Declares the app's stored settings: each method names one preference and its type, and MyPrefs_
 * reads them from the MyPrefs file with the annotated defaults.
 */
package ru.cynetro.tvfood.base;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface MyPrefs {

	String identificatorVk();

	String indentificatorFb();

	long syncTime();

	@DefaultBoolean(false)
	boolean isIngredientsLoaded();

	long closeAdsTime();

	@DefaultBoolean(true)
	boolean isFirstLaunch();


	@DefaultBoolean(false)
	boolean isSaveReceipeSubscribed();

	@DefaultBoolean(false)
	boolean isSendListSubscribed();

}
