/*
 * Shows the user's purchase lists with their item counts, adds a list by name through the keyboard
 * action or a tap on the field's right icon, and opens a list's detail screen when a row is
 * tapped. A single loader with id 0 runs a grouped SQL join in the background; restartLoader
 * passes flags for showing progress and for scrolling to the end after an add. Deletes from the
 * adapter and every onResume restart that loader. After the views exist, init starts a one-time
 * background import of bundled ingredients, and on first launch migrateDB copies favourite recipes
 * out of an older database file, filling entity fields by reflection.
 */
package ru.cynetro.tvfood.purchases;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orm.MySugarHelper;
import com.orm.SugarTransactionHelper;
import com.orm.dsl.Table;
import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.base.ParentProgressExpandFragment;
import ru.cynetro.tvfood.base.SimpleCursorLoader;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.purchaseinfo.ActivityPurchaseInfo_;
import ru.cynetro.tvfood.utils.Utils;
import ru.cynetro.tvfood.utils.billing.IabHelper;

@SuppressWarnings("ALL")
@EFragment
public class FragmentPurchases extends ParentProgressExpandFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Holds the isIngredientsLoaded and isFirstLaunch flags that make the import and the migration
	 * run once.
	 */
	@Pref
	MyPrefs_ prefs;
	
	public static final String TAG = "FragmentPurchases";
	
	@ViewById(R.id.addListeditText)
	EditText addListEditText;
	@ViewById(android.R.id.empty)
	View emptyView;
	
	private IabHelper mHelper;
	
	/**
	 * Created in init with a null cursor; the loader callbacks swap real cursors in.
	 */
	AdapterPurchases adapterPurcahases;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_purchases_new;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
	}
	
	@AfterViews
	void init() {
		// Runs on a background thread, so init carries on with the view setup at once.
		loadPreinstalledIngidients();
		addListEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returning false on empty text leaves the key event to the default handling.
				if (TextUtils.isEmpty(addListEditText.getText())) {
					handled = false;
				} else {
					addNewList(addListEditText.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		addListEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
				// icon.
				final int DRAWABLE_RIGHT = 2;
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Get the drawable.
					Drawable rightSideDrawable = addListEditText.getCompoundDrawables()[DRAWABLE_RIGHT];
					if (rightSideDrawable != null) {
						Rect bounds = rightSideDrawable.getBounds();
						int x = (int) event.getX();
						int y = (int) event.getY();
						// Check the boundaries.
						if (x >= (addListEditText.getWidth() - bounds.width() - addListEditText.getPaddingRight()) &&
								x <= (addListEditText.getWidth() - addListEditText.getPaddingRight())
								&& y >= addListEditText.getPaddingTop() && y <= (addListEditText.getHeight() - addListEditText.getPaddingBottom())) {
							if (!TextUtils.isEmpty(addListEditText.getText())) {
								addNewList(addListEditText.getText().toString());
							}
						}
					}
				}
				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
		listView.setEmptyView(emptyView);
		adapterPurcahases = new AdapterPurchases(null, new IAdapterPurchasesListener() {
			@Override
			public void deleted() {
				// Reloads after a delete with no progress view and no scroll.
				restartLoader(false, false);
			}
		}, getActivity());
		listView.setAdapter(adapterPurcahases);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = adapterPurcahases.getItem(position);
				if (object == null || !(object instanceof Cursor)) {
					return;
				}
				Cursor cursor = (Cursor) object;
				// _id and NAME become the listId and title extras of the detail screen.
				long purchaseId = cursor.getInt(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("NAME"));
				
				ActivityPurchaseInfo_.intent(getActivity()).listId(purchaseId).title(title).start();
			}
		});
		// With null args, onCreateLoader shows no progress and sets addItem to false.
		getLoaderManager().initLoader(0, null, this);
		// Runs until migrateDB has copied the old favourites or found nothing to copy.
		if (prefs.isFirstLaunch().get()) migrateDB();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the counts reflect changes made while the fragment was not
		// visible.
		restartLoader(false, false);
	}
	
	private void addNewList(String name) {
		
		//check if exists
		List<IngredientList> ingredientLists = IngredientList.find(IngredientList.class, "NAME=?", name);
		if (!ingredientLists.isEmpty()) {
			Utils.showToast(getActivity(), getString(R.string.purchaseListExists));
			return;
		}
		IngredientList list = new IngredientList();
		list.setName(name);
		list.setRecID(-1L);
		list.save();
		addListEditText.setText("");
		addListEditText.clearFocus();
		addListEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideKyeboard(getActivity(),addListEditText);
			}
		}, 1);
		// addItem is true so that onLoadFinished scrolls to the end of the list.
		restartLoader(false, true);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// If args exist but lack the key, progress is shown by default; null args never show it.
		if (args != null && args.getBoolean("showProgress", true)) {
			this.setProgressView();
		}
		boolean addItem = args != null && args.getBoolean("addItem", false);
		return new IngredientListCursorLoader(getActivity(), addItem);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		this.setDataView();
		// changeCursor closes the previous cursor, so each reload releases the last result.
		adapterPurcahases.changeCursor(data);
		if (loader instanceof IngredientListCursorLoader) {
			IngredientListCursorLoader ingredientListCursorLoader = (IngredientListCursorLoader) loader;
			if (ingredientListCursorLoader.addItem) {
				// Scrolls only when this load was started by an add.
				listView.smoothScrollToPosition(adapterPurcahases.getCount());
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		this.setDataView();
		// Passing null releases the old cursor when the loader is reset.
		adapterPurcahases.changeCursor(null);
	}
	
	public void restartLoader(boolean isShowProgress, boolean addItem) {
		
		Bundle args = new Bundle();
		args.putBoolean("showProgress", isShowProgress);
		args.putBoolean("addItem", addItem);
		getLoaderManager().restartLoader(0, args, this);
	}
	
	@Background
	void loadPreinstalledIngidients() {
		// The flag is set only after a successful import, so a parse failure leads to another
		// attempt on the next call.
		if (prefs.isIngredientsLoaded().get()) return;
		// Rotation is locked while the import runs, and unlocked after both the success path and
		// the IOException path.
		lockScreenRoatation();
		String jsonInput = Utils.loadJSONFromAsset(getActivity(), "ingredients.json");
		ObjectMapper mapper = new ObjectMapper();
		try {
			final List<Ingredient> myObjects = mapper.readValue(jsonInput, new TypeReference<List<Ingredient>>() {
			});
			// All ingredients are saved in one transaction rather than one per row.
			SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
				@Override
				public void manipulateInTransaction() {
					for (Ingredient item : myObjects) {
						item.save();
					}
				}
			});
			prefs.isIngredientsLoaded().put(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		unlockScreenRoatation();
	}
	
	public static final class IngredientListCursorLoader extends SimpleCursorLoader {
		/**
		 * Read back in onLoadFinished to decide whether to scroll.
		 */
		public boolean addItem;
		
		public IngredientListCursorLoader(Context context, boolean addItem) {
			super(context);
			this.addItem = addItem;
		}
		
		@Override
		public Cursor loadInBackground() {
			// LEFT OUTER JOIN keeps lists that have no items; COUNT ignores the null i._id, so
			// such a list gets count 0, while a list with three items gets 3.
			final String select = "SELECT l.*, COUNT(i._id) AS count FROM INGREDIENT_LIST l LEFT OUTER JOIN INGREDIENT_LIST_ITEM i ON l._id = i.LIST_ID GROUP BY l._id";
			return MySugarHelper.getRawData(select);
		}
	}
	
	@UiThread
	void lockScreenRoatation() {
		Utils.lockScreenOrientation(getActivity());
	}
	
	@UiThread
	void unlockScreenRoatation() {
		Utils.unlockScreenOrientation(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void migrateDB() {
		// The older database file; if it is missing, there is nothing to migrate and the flag is
		// cleared.
		File databaseFile = getActivity().getDatabasePath("tvfood.db");
		if (databaseFile == null || !databaseFile.exists()) {
			prefs.isFirstLaunch().put(false);
			return;
		}
		SQLiteDatabase mDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		if (mDatabase == null || !mDatabase.isOpen()) {
			prefs.isFirstLaunch().put(false);
			return;
		}
		try {
			// If the column already exists, the SQLiteException is caught, so a repeated migration
			// still goes on to the copy.
			mDatabase.execSQL("ALTER TABLE RECIPE ADD saved INTEGER");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// Only recipes marked FAVOURITE = 1 are copied.
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM RECIPE WHERE FAVOURITE = 1", null);
		if (cursor == null) {
			prefs.isFirstLaunch().put(false);
			return;
		}
		List<Recipe> toRet = new ArrayList<Recipe>();
		try {
			// Every row is read into memory first, and the saves start only after the whole cursor
			// has been read.
			while (cursor.moveToNext()) {
				Recipe entity = Recipe.class.getDeclaredConstructor().newInstance();
				inflate(cursor, entity);
				toRet.add(entity);
			}
			for (Recipe recipe : toRet) {
				recipe.save();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The flag and the old file stay, so the copy is tried again at the next launch.
			return;
		} finally {
			cursor.close();
			mDatabase.close();
		}
		// The flag is cleared and the old file deleted only after every save has succeeded.
		prefs.isFirstLaunch().put(false);
		databaseFile.delete();
	}
	
	/**
	 * For each table field, a field that passes the Table check is treated as a reference: its
	 * column holds an id, which is resolved through findById when it is above 0 and set to null
	 * otherwise. All other fields are read straight from their column.
	 */
	private void inflate(Cursor cursor, Object object) {
		List<Field> columns = ReflectionUtil.getTableFields(object.getClass());
		for (Field field : columns) {
			if (field.getClass().isAnnotationPresent(Table.class)) {
				try {
					long id = cursor.getLong(cursor.getColumnIndex(NamingHelper.toSQLName(field)));
					field.set(object, id > 0 ? findById(field.getType(), id) : null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				ReflectionUtil.setFieldValueFromCursor(cursor, field, object);
			}
		}
	}
	
	/**
	 * Queries with limit "1" and returns the first entity, or null when no row matches.
	 */
	private <T> T findById(Class<T> type, Long id) {
		List<T> list = find(type, "_id=?", new String[]{String.valueOf(id)}, null, null, "1");
		return !list.isEmpty() ? list.get(0) : null;
	}
	
	private <T> List<T> find(Class<T> type, String whereClause,
	                         String[] whereArgs, String groupBy, String orderBy, String limit) {
		final SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase("tvfood.db", null, SQLiteDatabase.OPEN_READWRITE);
		List<T> toRet = new ArrayList<T>();
		// Null columns select every column of the table named after the type.
		Cursor cursor = sqLiteDatabase.query(NamingHelper.toSQLName(type),
				null, whereClause, whereArgs, groupBy, null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				T entity = type.getDeclaredConstructor().newInstance();
				inflate(cursor, entity);
				toRet.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return toRet;
	}
	
}
