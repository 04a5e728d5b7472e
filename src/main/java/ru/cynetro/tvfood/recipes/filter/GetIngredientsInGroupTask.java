/*
 * Fetches the ingredients of one group, identified by groupId, through the REST client and reports
 * to the group's activity. On success it passes the ingredient list, and if any exception is
 * thrown along the way it passes a string resource id.
 */
package ru.cynetro.tvfood.recipes.filter;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.Ingredient;

@EBean
public class GetIngredientsInGroupTask {
	@RootContext
	ActivityFilterIngridientsInGroup activity;

	@RestService
	FoodRestClient restClient;

	@Background
	public void getIngredients(int groupId) {
		try {
			// groupId reaches the client unchanged, and both callbacks run on the thread that
			// executes this method.
			List<Ingredient> items = restClient.getIngredients(groupId).items;
			activity.onGetIngredientsTaskSucceed(items);
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.onGetIngredientsTaskFailed(R.string.chiefsErrorDownloading);
		}
	}

	public interface OnGetIngredientsInGroupTaskListener {
		void onGetIngredientsTaskSucceed(List<Ingredient> response);

		void onGetIngredientsTaskFailed(int messageID);
	}
}
