/*
 * Wires a GetDishTypesTask to a Context by creating its REST client and, when the context is an
 * ActivityFilterTypes, setting it as the activity that receives results. getDishTypes is
 * overridden to queue the inherited request on a background executor, so the caller returns at
 * once.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

import ru.cynetro.tvfood.base.FoodRestClient_;

public final class GetDishTypesTask_ extends GetDishTypesTask {
	private Context context_;

	private GetDishTypesTask_(Context context) {
		context_ = context;
		init_();
	}

	public static GetDishTypesTask_ getInstance_(Context context) {
		return new GetDishTypesTask_(context);
	}

	private void init_() {
		restClient = new FoodRestClient_(context_);
		// With any other context, activity is left unassigned and only a warning is logged.
		if (context_ instanceof ActivityFilterTypes) {
			activity = ((ActivityFilterTypes) context_);
		} else {
			Log.w("GetDishTypesTask_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext ActivityFilterTypes won't be populated");
		}
	}

	/**
	 * Repeats the wiring for a new context, which replaces the REST client and, when the type
	 * matches, the activity.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void getDishTypes() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					GetDishTypesTask_.super.getDishTypes();
				} catch (Throwable e) {
					// Whatever escapes the inherited method goes to the default uncaught exception
					// handler instead of being lost inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
