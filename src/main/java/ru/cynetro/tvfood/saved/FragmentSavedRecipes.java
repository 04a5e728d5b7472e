/*
 * Shows the saved recipes in a list or grid under a header row, and lets the user open one for
 * details or, in list mode, swipe one away to delete it. init adds the header, sets the adapter
 * and starts loader 0. RecipesCursor queries the saved rows on a background thread, and
 * onLoadFinished hands the cursor to the adapter. A swipe deletes the matching Recipe in a
 * transaction, then restartLoader(false) reloads the same loader without the progress view. The
 * click handler and the swipe handler both map a view position back to a cursor row by subtracting
 * the header cells.
 */
package ru.cynetro.tvfood.saved;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.orm.MySugarHelper;
import com.orm.SugarTransactionHelper;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsMenu;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.HeaderGridView;
import ru.cynetro.tvfood.base.ParentProgressFragment;
import ru.cynetro.tvfood.base.SimpleCursorLoader;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.recipes.AdapterRecipes;
import ru.cynetro.tvfood.recipes.OnHeaderRecipesClickListener;
import ru.cynetro.tvfood.utils.SwipeDismissListViewTouchListener;

/**
 * The loader callbacks and the swipe handler share the adapter field, so the adapter must be set
 * in init before any loader result arrives.
 */
@EFragment
@OptionsMenu(R.menu.menu_recipe)
public class FragmentSavedRecipes extends ParentProgressFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnHeaderRecipesClickListener,
        SearchView.OnQueryTextListener{

	public static final String TAG = "FragmentSavedRecipes";
	@InstanceState
	String curSearch;
	public static final int REQ_RECIPE_INFO = 1;
	private AdapterRecipes adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_recipes_saved;
	}

	/**
	 * Runs once the views are injected, so listView exists here. The header is added before
	 * setAdapter, which ListView requires on older platform versions.
	 */
	@AfterViews
	void init() {
		if (listView instanceof ListView) {
			((ListView) listView).addHeaderView(View.inflate(getActivity(), R.layout.header_saved, null), null, false);
		} else {
			((HeaderGridView) listView).addHeaderView(View.inflate(getActivity(), R.layout.header_saved, null), null, false);
		}
		setDataView();
		adapter = new AdapterRecipes(getActivity());
		listView.setAdapter(adapter);
		// Swipe-to-delete is wired only when the view is a plain ListView. A HeaderGridView gets
		// no touch listener, so grid rows cannot be swiped away.
		if (listView instanceof ListView) listView.setOnTouchListener(new SwipeDismissListViewTouchListener((ListView) listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {

			@Override
			public boolean canDismiss(int position) {
				// Every row may be swiped, and the header is not passed as a dismissable position.
				return true;
			}

			@Override
			public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
				// The delete and the reload run inside one Sugar transaction.
				SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
					@Override
					public void manipulateInTransaction() {
						// the list has one header row, so cursor positions are shifted by one
						adapter.getCursor().moveToPosition(reverseSortedPositions[0] - 1);
						// Reads the swiped row's _id and deletes each Recipe stored under it. If
						// no row matches, nothing is deleted, but the list is still reloaded.
						List<Recipe> r = Recipe.find(Recipe.class, "_id = ?", String.valueOf(adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("_id"))));
						if (!r.isEmpty()) {
							for (Recipe tmpR : r) {
								tmpR.delete();
							}
						}
						// Passing false keeps the list on screen instead of switching to the
						// progress view after a swipe.
						restartLoader(false);
					}
				});

			}
		}));
		// With null args, onCreateLoader shows no progress view and requests no scroll to top.
		getLoaderManager().initLoader(0, null, this);

	}

	@OnActivityResult(REQ_RECIPE_INFO)
	void onResultRecipeInfo(int resultCode, Intent data) {

	}

	/**
	 * Restarts loader 0 and discards its old result. The flag decides whether onCreateLoader
	 * switches to the progress view while the data reloads.
	 */
	public void restartLoader(boolean isShowProgress) {
		Bundle args = new Bundle();
		args.putBoolean("showProgress", isShowProgress);
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		boolean isNeedToScrollTop = false;
		// The progress view is shown only when args exist and showProgress is true; a missing key
		// counts as true. The scroll flag is read only in that case and defaults to false.
		if (args != null && args.getBoolean("showProgress", true)) {
			setProgressView();
			isNeedToScrollTop = args.getBoolean("scroll", false);
		}
		return new RecipesCursor(getActivity(), isNeedToScrollTop);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hands the fresh cursor to the adapter so the rows redraw with the current saved set.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the adapter no longer reads a
		// cursor the loader may close.
		adapter.swapCursor(null);
	}

	@ItemClick(android.R.id.list)
	void onListViewClick(int position) {
		Cursor c = adapter.getCursor();
		// In a grid the header fills a whole row of cells. With 3 columns, position 3 is the first
		// recipe and maps to cursor row 0. In a list the header is one row, so position 1 maps to
		// row 0.
		if (listView instanceof HeaderGridView) {
			c.moveToPosition(position - ((HeaderGridView) listView).getNumColumns());
		} else {
			c.moveToPosition(position - 1);
		}
		// Opens the detail screen with the row's _id and NAME columns as extras and asks for a
		// result under REQ_RECIPE_INFO.
		ActivitySavedRecipeInfo_.intent(this).recipeID(c.getLong(c.getColumnIndex("_id"))).title(c.getString(c.getColumnIndex("NAME"))).startForResult(REQ_RECIPE_INFO);
	}

	/**
	 * Background cursor loader for the saved recipes. It also carries a scroll-to-top flag for
	 * whoever reads the loader.
	 */
	public static final class RecipesCursor extends SimpleCursorLoader {

		private String whereClause;
		private boolean isNeedToScrollToTop = false;

		public RecipesCursor(Context context, boolean isScrollToTop) {
			super(context);
			isNeedToScrollToTop = isScrollToTop;
		}

		@Override
		public Cursor loadInBackground() {
			// Returns only rows whose saved column equals 1, with the four columns the adapter and
			// the click handler read, including _id and NAME.
			return MySugarHelper.getRawData("SELECT _id, UPPERCASE_NAME, NAME, IMAGE FROM RECIPE WHERE saved = 1");
		}

		/**
		 * Reports the flag given to the constructor; this loader does not change it itself.
		 */
		public boolean isNeedToScrollToTop() {
			return isNeedToScrollToTop;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The search view is wired only while the fragment is attached and the menu item really
		// has a SearchView as its action view.
		if (getActivity() != null) {
			MenuItem item = menu.findItem(R.id.item_search);
			SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
			if (sv != null) {
				sv.setOnQueryTextListener(this);
				sv.setQueryHint(getString(R.string.resipeSearchHint));
			}
		}
	}

	@Override
	public void onHeaderRecipeClickClearFilters() {
	}

	@Override
	public void onHeaderRecipeClickStartDownloadAllRecipes() {
	}

	@Override
	public void onHeaderRecipeClickStopLoading() {
	}

	@Override
	public void onHeaderRecipeClickChefsFilter() {
	}

	@Override
	public void onHeaderRecipeClickTypesFilter() {
	}

	@Override
	public void onHeaderRecipeClickIngredientTypesFilter() {
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		return false;
	}
}
