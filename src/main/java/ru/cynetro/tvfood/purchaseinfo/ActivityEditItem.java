/*
 * Edits the volume and price of one shopping-list row. The row id, current values and title arrive
 * as intent extras. Text watchers parse each field into the volume and price fields as the user
 * types. The save button writes those values into the stored IngredientListItem, returns RESULT_OK
 * and closes. Home and back close without saving, so the caller gets no OK result.
 */
package ru.cynetro.tvfood.purchaseinfo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.utils.Utils;

@EActivity
public class ActivityEditItem extends ActionBarActivity {
    public static final int REQ_ING_EDIT = 9;
    @Extra
    long ingListId;
    @Extra
    int volume;
    @Extra
    int price;
    @Extra
    String title;

    @ViewById
    EditText editTextPrice;
    @ViewById
    EditText editTextVolume;
    @ViewById
    View saveButton;
    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isItTablet(this)) {
            Utils.setupFloatingWindow(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);
    }

    /**
     * Runs after the views are injected, so the toolbar and both EditTexts are already bound here.
     */
    @AfterViews
    void init() {
        Utils.sendGAScreenNameWithParam("Ingredient in list", this, "Open screen", "Open Edit Ingr Window", title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        // The fields are filled from the extras before the watchers below are attached, so this
        // setText does not trigger parsing; if nothing is typed, the extras are saved unchanged.
        editTextPrice.setText(String.valueOf(price));
        editTextVolume.setText(String.valueOf(volume));

        // Focus starts on the volume field, not on price.
        editTextVolume.requestFocus();

        editTextPrice.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                // Every non-digit is stripped, so "1 200 р." gives 1200; if no digits remain, or
                // more than the nine that always fit an int, price keeps its last value.
                val = val.replaceAll("\\D+", "");
                if (val.length() != 0 && val.length() < 10) {
                    price = Integer.valueOf(val);
                }
            }
        });

        editTextVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                val = val.replaceAll("\\D+", "");
                if (val.length() != 0 && val.length() < 10) {
                    // Same digit filter as price; a field with no or too many digits keeps the last
                    // volume.
                    volume = Integer.valueOf(val);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveResult runs before setResult and finish, so the row is already stored when
                // the caller's onActivityResult refreshes its list.
                saveResult();
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    private void saveResult(){
        // The row is looked up by the _id the list screen passed in. Only volume and price are
        // overwritten; name, bought flag and list id stay as stored.
        IngredientListItem item = IngredientListItem.findById(IngredientListItem.class, ingListId);
        item.setVolume(volume);
        item.setPrice(price);
        item.save();
    }
}
