/*
 * Robolectric tests of the lists page in MainActivity_ and of work done at start-up. They cover
 * adding lists through the add field, item counts, swipe delete, the one-time ingredient import,
 * and copying favourites out of an old tvfood.db. oldDatabase writes that file with plain
 * SQLiteDatabase before the activity is built, because the copy happens during setup().
 * tapRightDrawable is public and is also used by ActivityPurchaseInfoTest.
 */
package ru.cynetro.tvfood.purchases;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.database.Recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentPurchasesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /** Lists added by editor action and by the "+" tap, a duplicate and an empty name, counts, swipe delete. */
    @Test
    public void addCountAndDeleteLists() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        final EditText edit = (EditText) activity.findViewById(R.id.addListeditText);
        final ListView list = listOf(edit);

        edit.setText("Завтрак");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRows(list, 1);
        // A successful add clears the field; a rejected one does not.
        assertEquals("", edit.getText().toString());
        long breakfast = IngredientList.find(IngredientList.class, "NAME=?", "Завтрак").get(0).getId();
        // Items are saved straight under the breakfast list's id, so its row should read a count
        // of 2.
        for (String name : new String[]{"Хлеб", "Молоко"}) {
            IngredientListItem item = new IngredientListItem();
            item.setName(name);
            item.setListId(breakfast);
            item.save();
        }

        edit.setText("Ужин");
        // Tapping the field's right drawable adds a list just as the editor action does.
        tapRightDrawable(edit);
        waitForRows(list, 2);
        assertEquals("Продуктов: 2", rowText(list, "Завтрак"));
        assertEquals("Продуктов: 0", rowText(list, "Ужин"));

        // A duplicate name gets the toast. An empty name, by action or by tap, adds nothing, so
        // after settling there are still 2 lists and 2 rows.
        edit.setText("Ужин");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.purchaseListExists), ShadowToast.getTextOfLatestToast());
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tapRightDrawable(edit);
        AppTestSupport.settle(300);
        assertEquals(2, IngredientList.count(IngredientList.class));
        assertEquals(2, list.getChildCount());

        View row = rowView(list, "Завтрак");
        // The delete button is reachable only after the row has been swiped open.
        swipeLeft(row);
        row.findViewById(R.id.delete).performClick();
        // Lets work posted by the delete click run before waiting for one row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitForRows(list, 1);
        assertEquals("Ужин", names(list).get(0));
        assertEquals(1, IngredientList.count(IngredientList.class));
    }

    /** The first launch imports ingredients.json; a later launch does not import it again. */
    @Test
    public void firstLaunchImportsIngredientsOnce() throws Exception {
        Robolectric.buildActivity(MainActivity_.class).setup();
        // The first launch imports 9 ingredients; the wait is needed because the import does not
        // finish inside setup().
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Ingredient.count(Ingredient.class) == 9;
            }
        });
        assertEquals(10, Ingredient.find(Ingredient.class, "UPPERCASE_NAME=?", "СОЛЬ").get(0).getMeasure());
        // After the table is emptied, a second launch still imports nothing, so an empty table
        // does not trigger the import.
        Ingredient.deleteAll(Ingredient.class);
        Robolectric.buildActivity(MainActivity_.class).setup();
        AppTestSupport.settle(1000);
        assertEquals(0, Ingredient.count(Ingredient.class));
    }

    /** The old version's tvfood.db gives its favourite recipes to the new store and is deleted. */
    @Test
    public void oldDatabaseFavouritesAreCopiedAndFileDeleted() throws Exception {
        // Rows follow the column order in oldDatabase. Only rows with FAVOURITE 1 (ids 101 and
        // 102) are copied; 103 is not.
        File old = oldDatabase("(101, 'Старый суп', 1, 2, '', '', 1, 'СТАРЫЙ СУП', 0)",
                "(102, 'Старый пирог', 4, 3, '', '', 1, 'СТАРЫЙ ПИРОГ', 1)", "(103, 'Не избранное', 2, 1, '', '', 0, 'НЕ ИЗБРАННОЕ', 2)");

        Robolectric.buildActivity(MainActivity_.class).setup();

        // After a good copy the old file is gone and the first-launch flag is cleared. Ids and
        // columns carry over, such as COURSE 4 for id 102.
        assertFalse(old.exists());
        assertFalse(new MyPrefs_(RuntimeEnvironment.getApplication()).isFirstLaunch().get());
        List<Recipe> favourites = Recipe.find(Recipe.class, "FAVOURITE=?", "1");
        assertEquals(2, favourites.size());
        assertEquals("Старый суп", Recipe.findById(Recipe.class, 101L).getName());
        assertEquals(4, Recipe.findById(Recipe.class, 102L).getCourse());
        assertEquals(null, Recipe.findById(Recipe.class, 103L));
    }

    /** A favourite that can't be read (its picture kept as bytes) leaves the file and the flag for the next launch. */
    @Test
    public void oldDatabaseIsKeptWhenCopyFails() throws Exception {
        // A blob is stored in IMAGE where the copy reads text, which makes the copy fail.
        File old = oldDatabase("(101, 'Старый суп', 1, 2, '', X'FFD8', 1, 'СТАРЫЙ СУП', 0)");
        Robolectric.buildActivity(MainActivity_.class).setup();
        // On failure both the file and the first-launch flag stay, so the next launch tries the
        // copy again.
        assertTrue(old.exists());
        assertTrue(new MyPrefs_(RuntimeEnvironment.getApplication()).isFirstLaunch().get());
    }

    private static File oldDatabase(String... rows) {
        File old = RuntimeEnvironment.getApplication().getDatabasePath("tvfood.db");
        // The databases folder may not exist yet in a fresh test app, and openOrCreateDatabase
        // needs it.
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE RECIPE (_id INTEGER PRIMARY KEY, NAME TEXT, COURSE INTEGER, CHIEF INTEGER,"
                + " VIDEO TEXT, IMAGE TEXT, FAVOURITE INTEGER, UPPERCASE_NAME TEXT, POSITION INTEGER)");
        for (String row : rows) {
            db.execSQL("INSERT INTO RECIPE VALUES " + row);
        }
        db.close();
        return old;
    }

    private static ListView listOf(View edit) {
        View v = edit;
        // Climbs from the field through its ancestors and searches each one's subtree for
        // android.R.id.list. It returns the first match, or null if the root is reached without
        // one.
        while (v.getParent() instanceof View) {
            v = (View) v.getParent();
            ListView found = (ListView) v.findViewById(android.R.id.list);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.listName)).getText().toString());
        }
        return names;
    }

    private static View rowView(ListView list, String name) {
        // An absent name gives index -1, for which getChildAt returns null.
        return list.getChildAt(names(list).indexOf(name));
    }

    private static String rowText(ListView list, String name) {
        return ((TextView) rowView(list, name).findViewById(R.id.listSubName)).getText().toString();
    }

    /** Taps the middle of the field's right drawable, in the field's own coordinates. */
    public static void tapRightDrawable(EditText edit) {
        // Index 2 of getCompoundDrawables() is the right drawable. The tap lands at its centre:
        // with width 600, right padding 20 and a 48 px drawable, x = 600 − 20 − 24 = 556.
        Rect bounds = edit.getCompoundDrawables()[2].getBounds();
        float x = edit.getWidth() - edit.getPaddingRight() - bounds.width() / 2f;
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, edit.getHeight() / 2f, 0));
        // Up comes 50 ms after down, a short tap rather than a long press.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, edit.getHeight() / 2f, 0));
    }

    /** Swipes the row open as a finger does. */
    private static void swipeLeft(View row) {
        float y = row.getHeight() / 2f;
        // Same gesture as the delete swipe in ActivityPurchaseInfoTest: ten left moves of
        // width/12, 10 ms apart. The check that follows fails the test if the delete button did
        // not appear.
        float x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 12f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 10 / 12f, y, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
    }
}
