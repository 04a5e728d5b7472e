/*
 * Robolectric tests of the shopping-list screen ActivityPurchaseInfo_ and its edit screen
 * ActivityEditItem_. Lists and items are created through the main screen on a fresh install, or
 * saved straight into Sugar tables by openList. MySugarHelper raw SQL sets prices and volumes
 * behind the screens and reads stored columns back. Started activities are taken from the shadow
 * and built by hand, which plays out the edit, billing and share steps. The row helpers search
 * only laid-out children, so each test waits with waitForRows before using them.
 */
package ru.cynetro.tvfood.purchaseinfo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.MySugarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.MainActivity_;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.billingActivity.ActivityBillingRequest_;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.database.IngredientLocal;
import ru.cynetro.tvfood.purchases.FragmentPurchasesTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseInfoTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /**
     * On a fresh install opened from the lists page: known, unknown and duplicate names, bought on and off,
     * delete; the counters follow.
     */
    @Test
    public void addMarkAndDeleteIngredients() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // On a fresh install the ingredient import must reach 9 rows before known names can be
        // matched, so adding earlier would treat every name as unknown.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Ingredient.count(Ingredient.class) == 9;
            }
        });
        EditText addList = (EditText) main.findViewById(R.id.addListeditText);
        addList.setText("Щи");
        addList.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The lists page's ListView is found beside the add field, under the field's parent.
        final ListView lists = (ListView) ((View) addList.getParent()).findViewById(android.R.id.list);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists.getChildCount() == 1;
            }
        });
        // Tapping the list's row starts the info screen. It is built from that started intent, so
        // the title comes from the real navigation.
        lists.performItemClick(lists.getChildAt(0), 0, lists.getItemIdAtPosition(0));
        ActivityPurchaseInfo_ info = Robolectric.buildActivity(ActivityPurchaseInfo_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Щи", info.getSupportActionBar().getTitle().toString());

        // Five adds give four rows. Known names take catalogue measures, unknown "Шафран" gets
        // "г." plus one IngredientLocal row, and the second "Соль" is rejected as a duplicate.
        for (String name : new String[]{"Соль", "Шафран", "Петрушка", "морковь", "Соль"}) {
            add(info, name);
        }
        assertEquals(info.getString(R.string.ingredientExists), ShadowToast.getTextOfLatestToast());
        // A rejected name is left in the field and is not cleared as after a successful add.
        assertEquals("Соль", info.addIngredientEditText.getText().toString());
        long listId = IngredientList.find(IngredientList.class, "NAME=?", "Щи").get(0).getId();
        assertEquals("по вкусу", measureOf(listId, "Соль"));
        assertEquals("для подачи", measureOf(listId, "Петрушка"));
        assertEquals("г.", measureOf(listId, "Шафран"));
        List<IngredientLocal> locals = IngredientLocal.listAll(IngredientLocal.class);
        assertEquals(1, locals.size());
        assertEquals("Шафран", locals.get(0).getName());
        // An unknown ingredient is stored with category Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, locals.get(0).getCategory());

        // Prices are written behind the screen. They show once the list reloads after the check
        // tap below.
        MySugarHelper.makeRawQuery("UPDATE INGREDIENT_LIST_ITEM SET PRICE=30 WHERE NAME='Соль'");
        MySugarHelper.makeRawQuery("UPDATE INGREDIENT_LIST_ITEM SET PRICE=200 WHERE NAME='Шафран'");
        waitForRows(info, 4);
        row(info, "Соль").findViewById(R.id.check_icon_container).performClick();
        waitForRows(info, 4);
        assertEquals("Куплено 1 из 4", info.buyProgress.getText().toString());
        // The total counts every item, bought or not: 30 + 200 = 230, although only "Соль" is
        // bought.
        assertEquals("Итого: 230 руб.", info.totalPrice.getText().toString());
        // A second tap on the same row un-marks it, and the counter updates without waiting for a
        // reload.
        row(info, "Соль").findViewById(R.id.check_icon_container).performClick();
        assertEquals("Куплено 0 из 4", info.buyProgress.getText().toString());
        row(info, "Петрушка").findViewById(R.id.check_icon_container).performClick();
        waitForRows(info, 4);
        assertTrue(row(info, "Петрушка").findViewById(R.id.check_icon).isSelected());

        // Deleting "Шафран" leaves three rows with "Петрушка" still bought: "1 of 3", and the
        // total falls to 30 from "Соль" alone.
        deleteRow(info, "Шафран");
        waitForRows(info, 3);
        assertEquals("Куплено 1 из 3", info.buyProgress.getText().toString());
        assertEquals("Итого: 30 руб.", info.totalPrice.getText().toString());
        // Only this list exists, so the table count equals the rows shown.
        assertEquals(3, IngredientListItem.count(IngredientListItem.class));
    }

    /** Volume and price saved through the edit screen, non-digits stripped, an emptied field kept; Home saves nothing. */
    @Test
    public void editItemSavesVolumeAndPrice() throws Exception {
        ActivityPurchaseInfo_ info = openList("Обед", "Хлеб", "Масло");
        View row = row(info, "Масло");
        ListView list = info.listView;
        // performItemClick needs the row's adapter position and id, both taken from the list.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent started = startedForResult(info, ActivityPurchaseInfo.REQUEST);
        ActivityEditItem_ edit = Robolectric.buildActivity(ActivityEditItem_.class, started).setup().get();
        // openList sets no volume, so the field starts at "0".
        assertEquals("0", edit.editTextVolume.getText().toString());
        // Only digits are kept: "2 пачки" gives 2 and "1 200 р." gives 1200. The later empty and
        // digit-free texts leave those numbers in place, as the asserts after saving show.
        edit.editTextVolume.setText("2 пачки");
        edit.editTextPrice.setText("1 200 р.");
        edit.editTextVolume.setText("");
        edit.editTextPrice.setText("руб");
        edit.saveButton.performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not deliver results by itself; the result is handed over here so the
        // list screen reloads.
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, null);
        waitForRows(info, 2);
        row = row(info, "Масло");
        assertEquals("2", ((TextView) row.findViewById(R.id.listCount)).getText().toString());
        assertEquals("1200 руб.", ((TextView) row.findViewById(R.id.listPrice)).getText().toString());
        // The total is the sum of prices, not price times volume: 1200 for "Масло" (volume 2) plus
        // 0 for "Хлеб".
        assertEquals("Итого: 1200 руб.", info.totalPrice.getText().toString());

        row = row(info, "Хлеб");
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        edit = Robolectric.buildActivity(ActivityEditItem_.class, startedForResult(info, ActivityPurchaseInfo.REQUEST)).setup().get();
        assertEquals("Хлеб", edit.getSupportActionBar().getTitle().toString());
        edit.editTextVolume.setText("5");
        edit.editTextPrice.setText("40");
        // Home finishes with RESULT_CANCELED. The raw read below shows the typed 5 and 40 were not
        // stored.
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        Cursor c = MySugarHelper.getRawData("SELECT VOLUME, PRICE FROM INGREDIENT_LIST_ITEM WHERE NAME='Хлеб'");
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
    }

    /** Sharing needs the subscription; with it one line per item, bought ones marked; an empty list only toasts. */
    @Test
    public void shareListNeedsSubscription() throws Exception {
        ActivityPurchaseInfo_ info = openList("Пикник", "Сыр", "Вино");
        MySugarHelper.makeRawQuery("UPDATE INGREDIENT_LIST_ITEM SET VOLUME=2, PRICE=300 WHERE NAME='Сыр'");
        // Marks "Сыр" bought so the shared text carries the bought mark on that line only.
        row(info, "Сыр").findViewById(R.id.check_icon_container).performClick();

        // Without the send-list flag the button opens the billing screen for REQUEST_BILLING
        // instead of sharing.
        info.sendListButton.performClick();
        Intent billing = startedForResult(info, ActivityPurchaseInfo.REQUEST_BILLING);
        assertEquals(ActivityBillingRequest_.class.getName(), billing.getComponent().getClassName());
        assertEquals(1, billing.getIntExtra("type", 0));
        // A cancelled billing result starts nothing; an OK result goes on to the share intent.
        shadowOf(info).receiveResult(billing, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivity());
        shadowOf(info).receiveResult(billing, Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_SEND, shadowOf(info).getNextStartedActivity().getAction());

        // With the flag stored, the same button shares straight away without the billing step.
        new MyPrefs_(info).isSendListSubscribed().put(true);
        info.sendListButton.performClick();
        Intent send = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the title line, then one "name — volume, price руб." line per item with a
        // trailing mark for bought items, then a blank line and the shareAdd string.
        assertEquals("Пикник\nСыр — 2, 300 руб. \u2714\nВино — 0, 0 руб.\n\n" + info.getString(R.string.shareAdd),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A list with no items only shows the empty-list toast and starts nothing.
        ActivityPurchaseInfo_ empty = openList("Пусто");
        empty.sendListButton.performClick();
        assertEquals(empty.getString(R.string.emptyList), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /** The add icon answers a tap also when the field sits after a left margin. */
    @Test
    public void addIconWorksAfterLeftMargin() throws Exception {
        ActivityPurchaseInfo_ info = openList("Ужин");
        EditText edit = info.addIngredientEditText;
        ((ViewGroup.MarginLayoutParams) edit.getLayoutParams()).leftMargin = 120;
        edit.requestLayout();
        AppTestSupport.settle(100);
        edit.setText("Соль");
        FragmentPurchasesTest.tapRightDrawable(edit);
        waitForRows(info, 1);
    }

    /**
     * Saves the list and its items before building the screen, so its first load already sees
     * them; items get measure "г." and no volume or price.
     */
    private static ActivityPurchaseInfo_ openList(String title, String... items) throws Exception {
        IngredientList list = new IngredientList();
        list.setName(title);
        list.setRecID(-1L);
        list.save();
        for (String name : items) {
            IngredientListItem item = new IngredientListItem();
            item.setName(name);
            item.setListId(list.getId());
            item.setMeasure("г.");
            item.save();
        }
        Intent intent = ActivityPurchaseInfo_.intent(RuntimeEnvironment.getApplication()).listId(list.getId()).title(title).get();
        ActivityPurchaseInfo_ info = Robolectric.buildActivity(ActivityPurchaseInfo_.class, intent).setup().get();
        waitForRows(info, items.length);
        return info;
    }

    /** What the screen started for a result, with its request code checked. */
    private static Intent startedForResult(Activity activity, int requestCode) {
        // startActivityForResult is recorded both as a for-result start and as a plain start. The
        // plain one is drained too, so later getNextStartedActivity calls do not return this stale
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).getNextStartedActivity();
        return started.intent;
    }

    private static void add(ActivityPurchaseInfo_ info, String name) {
        info.addIngredientEditText.setText(name);
        info.addIngredientEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String measureOf(long listId, String name) {
        // Reads the first matching row, so it expects exactly one item with that name in the list.
        Cursor c = MySugarHelper.getRawData("SELECT MEASURE FROM INGREDIENT_LIST_ITEM WHERE LIST_ID=" + listId + " AND NAME='" + name + "'");
        c.moveToFirst();
        String measure = c.getString(0);
        c.close();
        return measure;
    }

    private static void waitForRows(final ActivityPurchaseInfo_ info, final int count) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must match: the adapter's shows the data is loaded, the child count
                // shows every row is laid out for row() to find.
                return info.listView.getAdapter().getCount() == count && info.listView.getChildCount() == count;
            }
        });
    }

    /**
     * Looks only at laid-out children by their name text and fails the test with an AssertionError
     * if none matches.
     */
    private static View row(ActivityPurchaseInfo_ info, String name) {
        ListView list = info.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.listName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Swipes the row open as a finger does, then taps its delete button. */
    private static void deleteRow(ActivityPurchaseInfo_ info, String name) throws Exception {
        View row = row(info, name);
        float y = row.getHeight() / 2f;
        // Starts 10 px inside the right edge and moves left in ten steps of width/12, 10 ms apart,
        // ending 10/12 of the width to the left. With a width of 1200 that goes from 1190 to 190
        // in 120 ms.
        float x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 12f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 10 / 12f, y, 0));
        View delete = row.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Lets work posted by the delete click run before the caller waits for rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
