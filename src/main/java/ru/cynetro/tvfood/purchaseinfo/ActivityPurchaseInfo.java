/*
 * Shows one shopping list: its INGREDIENT_LIST_ITEM rows for listId, a bought count and a total
 * price. updateUI is the single refresh path. It requeries the rows into AdapterIngredients and
 * recomputes both texts, and it runs at start, after an adapter check or delete, after an edit
 * returns OK, and after a name is added. New names come from the text field through the keyboard
 * action or a tap on its right icon. Sharing the list as plain text needs the subscription pref;
 * without it the billing screen opens, and an OK result triggers the share.
 */
package ru.cynetro.tvfood.purchaseinfo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orm.MySugarHelper;
import com.orm.SugarTransactionHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.billingActivity.ActivityBillingRequest_;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.database.IngredientLocal;
import ru.cynetro.tvfood.database.Measure;
import ru.cynetro.tvfood.utils.Utils;

@EActivity
public class ActivityPurchaseInfo extends ActionBarActivity {
    /**
     * onActivityResult tells the two results apart by these codes: REQUEST for the edit screen,
     * REQUEST_BILLING for the billing screen.
     */
    public static final int REQUEST = 1;
    public static final int REQUEST_BILLING = 5;

    AdapterIngredients adapterIngredients;
    @Extra
    String title;
    @Extra
    long listId;

    @ViewById
    Button sendListButton;
    @ViewById
    EditText addIngredientEditText;
    @ViewById
    TextView buyProgress;
    @ViewById
    TextView totalPrice;
    @ViewById(android.R.id.list)
    ListView listView;
    @ViewById(android.R.id.empty)
    View emptyView;

    @Pref
    MyPrefs_ prefs;

    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isItTablet(this)) {
            Utils.setupFloatingWindow(this);
        }
        setContentView(R.layout.activity_purchase_info);

    }

    @AfterViews
    void init() {
        Utils.sendGAScreenNameWithParam("Purchase info", this, "Open screen", "Open Purchase info", title);
        popuateMeasureTable();

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setElevation(0f);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);

        // The adapter starts with no cursor; the updateUI call at the end of init supplies the
        // first one. Both callbacks refresh, because a check changes the bought count and a delete
        // changes the rows, the count and the total.
        adapterIngredients = new AdapterIngredients(null, new IAdapterIngredientsListener() {
            @Override
            public void selected(boolean isChecked) {
                updateUI();
            }

            @Override
            public void deleted() {
                updateUI();
            }
        }, this);

        listView.setAdapter(adapterIngredients);
        listView.setEmptyView(emptyView);

        addIngredientEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when a name was added; for an empty field it returns false, so
                // the editor action keeps its default handling.
                boolean handled = false;

                String name = String.valueOf(addIngredientEditText.getText());
                if (!(TextUtils.isEmpty(name))) {
                    handled = true;
                    addNewIngredient(name);
                }
                return handled;
            }
        });

        // tapping the right compound drawable adds the typed ingredient
        addIngredientEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. The hit test spans
                    // the drawable's width left of the right padding, for example width 600,
                    // paddingRight 20 and a 48px icon accept x from 532 to 580, and the height
                    // between top and bottom padding.
                    Drawable rightSideDrawable = addIngredientEditText.getCompoundDrawables()[2];
                    if (rightSideDrawable != null) {
                        Rect rectangleBounds = null;
                        rectangleBounds = rightSideDrawable.getBounds();
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();
                        if (x >= addIngredientEditText.getWidth() - rectangleBounds.width() - addIngredientEditText.getPaddingRight()
                                && x <= addIngredientEditText.getWidth() - addIngredientEditText.getPaddingRight()
                                && y >= addIngredientEditText.getPaddingTop() && y <= addIngredientEditText.getHeight() - addIngredientEditText.getPaddingBottom()) {
                            String name = String.valueOf(addIngredientEditText.getText());
                            if (!TextUtils.isEmpty(name)) {
                                addNewIngredient(name);
                            }
                        }
                    }
                }
                // Returning false lets the EditText handle the touch as well, so focus and cursor
                // placement still work.
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A CursorAdapter's getItem returns its cursor moved to that position, so the
                // columns read below belong to the tapped row.
                Object object = adapterIngredients.getItem(position);
                if (object != null && object instanceof Cursor) {
                    Cursor cursor = (Cursor) object;
                    long _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("NAME"));
                    int volume = cursor.getInt(cursor.getColumnIndex("VOLUME"));
                    int price = cursor.getInt(cursor.getColumnIndex("PRICE"));

                    // Started for a result so that onActivityResult can refresh the list once the
                    // edit is saved.
                    ActivityEditItem_.intent(ActivityPurchaseInfo.this)
                            .volume(volume)
                            .price(price)
                            .ingListId(_id)
                            .title(title)
                            .startForResult(REQUEST);
                }
            }
        });

        sendListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no subscription, sending waits for the billing screen; an OK result from it
                // calls sendList through onActivityResult.
                if (prefs.isSendListSubscribed().get()) {
                    sendList();

                } else {
                    ActivityBillingRequest_.intent(ActivityPurchaseInfo.this)
                            .type(1)
                            .startForResult(REQUEST_BILLING);
                }
            }
        });

        updateUI();
    }

    private void sendList() {
        // The count is the number of rows in the cursor last loaded by updateUI; an empty list
        // only shows a toast.
        int count = adapterIngredients.getCount();
        if (count == 0) {
            Utils.showToast(this, getString(R.string.emptyList));
        } else {
            StringBuilder shareStringBuilder = new StringBuilder();
            shareStringBuilder.append(title);
            String tail = "";
            for (int i = 0; i < count; i++) {
                Object object = adapterIngredients.getItem(i);
                if (object != null && object instanceof Cursor) {
                    Cursor cursor = (Cursor) object;
                    int price = cursor.getInt(cursor.getColumnIndex("PRICE"));
                    String name = cursor.getString(cursor.getColumnIndex("NAME"));
                    boolean isBought = cursor.getInt(cursor.getColumnIndex("IS_BOUGHT")) == 1;
                    // tail is set again for every row, so only bought rows get the check mark.
                    tail = isBought ? " \u2714" : "";
                    // Each row's price is first formatted with ingredientPriceHint and then placed
                    // into shareProductLine with the name, volume and tail. The text is the title,
                    // one line per row, a blank line, then shareAdd.
                    String stringPrice = String.format(getString(R.string.ingredientPriceHint), price);
                    int volume = cursor.getInt(cursor.getColumnIndex("VOLUME"));

                    String line = String.format(getString(R.string.shareProductLine), name, volume, stringPrice, tail);
                    shareStringBuilder.append("\n");
                    shareStringBuilder.append(line);
                }
            }
            shareStringBuilder.append("\n");
            shareStringBuilder.append("\n");
            shareStringBuilder.append(getString(R.string.shareAdd));
            // An implicit ACTION_SEND with text/plain lets the system resolve which app receives
            // the list.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareStringBuilder.toString());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results act here; a cancelled edit or billing, and any other code, goes to
        // super.
        if (requestCode == REQUEST && resultCode == RESULT_OK) {
            updateUI();
        } else if (requestCode == REQUEST_BILLING && resultCode == RESULT_OK) {
            sendList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addNewIngredient(String nameOfIngridient) {
        // Duplicates are checked by exact name within this list only; the same name in another
        // list is allowed.
        List<IngredientListItem> ingredientsListItem = IngredientListItem.find(IngredientListItem.class, " LIST_ID = ? and NAME = ?", String.valueOf(listId), nameOfIngridient);
        if (!ingredientsListItem.isEmpty()) {
            Utils.showToast(this, getString(R.string.ingredientExists));
            addIngredientEditText.requestFocus();
        } else {
            // The keyboard hide is posted rather than run inline, so it runs after the current
            // editor or touch handler has returned.
            addIngredientEditText.setText("");
            addIngredientEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideKeyBoard();
                }
            }, 1l);

            List<Ingredient> ingredients;
            // These lookups compare default-locale uppercase names, so case differences match
            // here. A name found in Ingredient or IngredientLocal adds nothing to those tables;
            // only a name found in neither creates an IngredientLocal.
            ingredients = Ingredient.find(Ingredient.class, "UPPERCASE_NAME = ?", nameOfIngridient.toUpperCase(Locale.getDefault()));
            if (ingredients.size() != 0) {
                Ingredient ingredient = ingredients.get(0);
            } else {
                List<IngredientLocal> ingredientLocals;
                ingredientLocals = IngredientLocal.find(IngredientLocal.class, "UPPERCASE_NAME = ?", nameOfIngridient.toUpperCase(Locale.getDefault()));
                if (ingredientLocals.size() != 0) {
                    IngredientLocal ingredientLocal = ingredientLocals.get(0);

                } else {
                    // unknown ingredient is stored locally
                    IngredientLocal ingredientLocal = new IngredientLocal();
                    ingredientLocal.setCategory((long) Integer.MAX_VALUE);
                    ingredientLocal.setName(nameOfIngridient);
                    ingredientLocal.save();
                }
            }
            // A new row starts unbought with volume and price 0, so it adds nothing to the total
            // until it is edited.
            IngredientListItem listItem = new IngredientListItem();
            listItem.setName(nameOfIngridient);
            listItem.setIsBought(false);
            listItem.setListId(listId);
            listItem.setVolume(0l);
            listItem.setPrice(0l);
            // The unit comes from an Ingredient with exactly this name; with no such match the
            // unit is "г.".
            List<Ingredient> menuIngrList = Ingredient.find(Ingredient.class, "NAME=?", nameOfIngridient);
            if (menuIngrList != null && menuIngrList.size() != 0) {
                listItem.setMeasure(Measure.getMeasureEnding(0, menuIngrList.get(0).getMeasure()));
            } else {
                listItem.setMeasure("г.");
            }
            listItem.save();
            updateUI();
            // Runs after updateUI has swapped in the cursor that holds the new row, and scrolls
            // toward the end of the list.
            listView.smoothScrollToPosition(adapterIngredients.getCount());
        }
    }

    /**
     * Seeds Measure from the bundled asset when the table is empty, as the recipe screens do, so a
     * known ingredient's unit can be looked up before any recipe was opened.
     */
    private void popuateMeasureTable() {
        // Seeding runs only while the table is empty. All rows are saved in one transaction. If
        // the JSON fails to parse, the error is printed and the table stays empty, so the next
        // opening tries again.
        if (Measure.count(Measure.class) == 0) {
            String jsonInput = Utils.loadJSONFromAsset(this, "measure.json");
            try {
                final List<Measure> myObjects = new ObjectMapper().readValue(jsonInput, new TypeReference<List<Measure>>() {
                });
                SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        for (Measure item : myObjects) {
                            item.save();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideKeyBoard() {
        // Hides the keyboard for whichever view holds focus; with no focused view, nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void updateUI() {
        // Selects every column of this list's rows, including _id, which the cursor adapter and
        // the click handlers read. changeCursor also closes the previous cursor.
        String query = "SELECT * FROM INGREDIENT_LIST_ITEM WHERE LIST_ID=" + listId;
        Cursor c = MySugarHelper.getRawData(query);
        adapterIngredients.changeCursor(c);
        updateTexts();
    }

    private void updateTexts() {
        // Prices are summed whether or not a row is bought. For example, rows priced 100, 0 and
        // 250 with one bought give a total of 350, and 1 and 3 are passed to the buyProgress
        // format.
        int count = adapterIngredients.getCount();
        int totalPriceValue = 0;
        int buyProgressValue = 0;
        for (int i = 0; i < count; i++) {
            Object object = adapterIngredients.getItem(i);
            if (object != null && object instanceof Cursor) {
                Cursor cursor = (Cursor) object;
                int price = cursor.getInt(cursor.getColumnIndex("PRICE"));
                boolean isBought = cursor.getInt(cursor.getColumnIndex("IS_BOUGHT")) == 1;
                totalPriceValue += price;
                buyProgressValue += (isBought ? 1 : 0);
            }
        }
        buyProgress.setText(String.format(getString(R.string.buyProgress), buyProgressValue, count));
        totalPrice.setText(String.format(getString(R.string.totalPrice), totalPriceValue));
    }
}
