/*
 * Fetches the list of dish types through the REST client and reports the outcome to the filter
 * activity. On success it passes the list, and if any exception is thrown it passes a string
 * resource id instead.
 */
package ru.cynetro.tvfood.recipes.filter;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.DishType;

@EBean
public class GetDishTypesTask {
	@RootContext
	ActivityFilterTypes activity;

	@RestService
	FoodRestClient restClient;

	@Background
	public void getDishTypes() {
		try {
			List<DishType> items = restClient.getDishTypes().items;
			// Both callbacks are called directly from this method, so they run on whatever thread
			// executes it, which in the subclass is a background executor.
			activity.onGetDishTypesTaskSucceed(items);
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.onGetDishTypesTaskFailed(R.string.chiefsErrorDownloading);
		}
	}

	public interface OnGetDishTypesTaskListener {
		void onGetDishTypesTaskSucceed(List<DishType> response);

		void onGetDishTypesTaskFailed(int messageID);
	}
}
