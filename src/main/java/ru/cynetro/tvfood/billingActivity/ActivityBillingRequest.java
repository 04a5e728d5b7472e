/*
 * Shows a subscription offer for one of two features, chosen by the type extra, and runs the
 * in-app billing purchase for the matching subscription SKU. On creation it sets up an IabHelper
 * and queries the inventory. If the SKU is already owned, it records the preference flag and
 * closes with RESULT_OK. The buy button launches the purchase flow. When that returns OK, a new
 * helper queries the inventory again to confirm before saving and closing. The static
 * checkAllSubscriptions refreshes both preference flags outside the activity and then notifies a
 * listener.
 */
package ru.cynetro.tvfood.billingActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.utils.Utils;
import ru.cynetro.tvfood.utils.billing.IabHelper;
import ru.cynetro.tvfood.utils.billing.IabResult;
import ru.cynetro.tvfood.utils.billing.Inventory;
import ru.cynetro.tvfood.utils.billing.Purchase;

@EActivity(R.layout.activity_billing)
public class ActivityBillingRequest extends ActionBarActivity {

    // Base64-encoded public key of the app for in-app billing
    private static final String KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Request code passed to launchPurchaseFlow and matched again in onActivityResult to recognise
     * the purchase result.
     */
    public static final int REQUEST = 1001;
    /**
     * Allowed values of the type extra; each selects one SKU in getSku, one preference flag in
     * saveSubscribed and one offer text in init.
     */
    public static final int TYPE_SAVE_RECEIPE_SUBSCRIBE = 0;
    public static final int TYPE_SEND_LIST_SUBSCRIBE = 1;
    private static final String SKU_SEND_LIST = "year_sharelist";
    private static final String SKU_SAVE_RECEIPE = "year_sub";

    /**
     * Shared by the startup check, the purchase launch and the confirmation; it is set to null
     * after disposal so that BillingClick knows it must build and set up a new one.
     */
    IabHelper mHelper;

    @ViewById(R.id.buttonGoToBilling)
    Button billingButton;

    @ViewById(R.id.buttonCancelBilling)
    Button cancelButton;

    @Click(R.id.buttonCancelBilling)
    void CancelClick(View v) {
        finish();
    }

    /**
     * Supplied by the caller; a value other than the two TYPE constants matches no case in
     * saveSubscribed, getSku or init.
     */
    @Extra
    int type;

    @ViewById(R.id.billingSubscrTextView)
    TextView billingText;

    @Pref
    MyPrefs_ prefs;

    /**
     * Only ever sets the flag for the current type to true; nothing here clears a flag.
     */
    private void saveSubscribed() {
        switch (type) {
            case TYPE_SAVE_RECEIPE_SUBSCRIBE:
                prefs.isSaveReceipeSubscribed().put(true);
                break;
            case TYPE_SEND_LIST_SUBSCRIBE:
                prefs.isSendListSubscribed().put(true);
                break;
        }
    }

    /**
     * Maps the type extra to its SKU, for example TYPE_SEND_LIST_SUBSCRIBE (1) gives
     * "year_sharelist" and TYPE_SAVE_RECEIPE_SUBSCRIBE (0) gives "year_sub".
     */
    private String getSku() {
        String sku = "";
        switch (type) {
            case TYPE_SAVE_RECEIPE_SUBSCRIBE:
                sku = SKU_SAVE_RECEIPE;
                break;
            case TYPE_SEND_LIST_SUBSCRIBE:
                sku = SKU_SEND_LIST;
                break;
        }
        return sku;
    }

    @Click(R.id.buttonGoToBilling)
    void BillingClick(View v) {
        // A null helper means it was released after a cancelled purchase, so setup must finish
        // before launchPurchaseFlow can be called from its callback.
        if (mHelper == null) {
            mHelper = new IabHelper(this, KEY);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                                   public void onIabSetupFinished(IabResult result) {
                                       if (!result.isSuccess()) {
                                           Toast.makeText(ActivityBillingRequest.this, "Не удалось подключить сервис оплаты!", Toast.LENGTH_SHORT).show();
                                       } else {
                                           // Starts a purchase of type "subs" with an empty
                                           // developer payload; the outcome arrives through
                                           // onActivityResult and mPurchaseFinishedListener.
                                           mHelper.launchPurchaseFlow(ActivityBillingRequest.this, getSku(), "subs", REQUEST, mPurchaseFinishedListener, "");
                                       }
                                   }
                               }
            );
        } else {
            try {
                mHelper.launchPurchaseFlow(this, getSku(), "subs", REQUEST, mPurchaseFinishedListener, "");
            } catch (IllegalStateException e) {
                Toast.makeText(ActivityBillingRequest.this, "Попробуйте снова через несколько секунд!", Toast.LENGTH_SHORT).show();
                mHelper.dispose();
            }
        }

    }

    /**
     * Saves the flag only on success and only when the purchased SKU equals the current type's
     * SKU, so buying the other subscription is not recorded under this type.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Toast.makeText(ActivityBillingRequest.this, "Не удалось совершить транзакцию. Попробуйте снова", Toast.LENGTH_SHORT).show();
            } else if (purchase.getSku().equals(getSku())) {
                saveSubscribed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On tablets the activity is set up as a floating window; this runs before super.onCreate.
        if (Utils.isItTablet(this))
            Utils.setupFloatingWindow(this);
        super.onCreate(savedInstanceState);
        // Checks at startup whether the SKU is already owned, so an existing subscriber is closed
        // at once with RESULT_OK without seeing the offer.
        mHelper = new IabHelper(this, KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                               public void onIabSetupFinished(IabResult result) {
                                   if (!result.isSuccess()) {
                                       Toast.makeText(ActivityBillingRequest.this, "Не удалось подключить сервис оплаты!", Toast.LENGTH_SHORT).show();
                                   } else {
                                       List<String> skus = new LinkedList<>();
                                       skus.add(getSku());
                                       mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
                                           @Override
                                           public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                               if (!result.isFailure()) {
                                                   boolean isSubcribed = inv.hasPurchase(getSku());
                                                   if (isSubcribed) {
                                                       setSubscribedAndClose();
                                                   }
                                               }
                                           }
                                       });
                                   }
                               }
                           }
        );
    }

    /**
     * Needs no activity: it builds its own helper and preferences from the given context and asks
     * for both SKUs in one inventory query. Each owned SKU sets its flag to true, and then
     * listener.success runs. If setup or the query fails, the listener is not called.
     */
    public static void checkAllSubscriptions(final Context context, final IActivityBillingRequestListener listener) {
        final MyPrefs_ prefs = new MyPrefs_(context);
        final IabHelper iabHelper = new IabHelper(context, KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                                 public void onIabSetupFinished(IabResult result) {
                                     if (result.isSuccess()) {
                                         List<String> skus = new LinkedList<>();
                                         skus.add(SKU_SAVE_RECEIPE);
                                         skus.add(SKU_SEND_LIST);
                                         iabHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
                                             @Override
                                             public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                                 if (!result.isFailure()) {
                                                     if (inv.hasPurchase(SKU_SAVE_RECEIPE))
                                                         prefs.isSaveReceipeSubscribed().put(true);
                                                     if (inv.hasPurchase(SKU_SEND_LIST))
                                                         prefs.isSendListSubscribed().put(true);
                                                     listener.success();
                                                 }
                                             }
                                         });
                                     }
                                 }
                             }
        );
    }

    /**
     * Runs after view injection, because billingText is not bound before then.
     */
    @AfterViews
    void init() {
        switch (type) {
            case TYPE_SAVE_RECEIPE_SUBSCRIBE:
                billingText.setText(getString(R.string.billingSubscrSaveReceipe));
                break;
            case TYPE_SEND_LIST_SUBSCRIBE:
                billingText.setText(getString(R.string.billingSubscrSendList));
                break;
        }
    }


    /**
     * Replaces any existing helper with a new one before querying, so the check after a purchase
     * uses a new setup. Thanks and closing happen only when the SKU is found; otherwise the screen
     * stays open.
     */
    private void confirmSubscription() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = new IabHelper(this, KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                               public void onIabSetupFinished(IabResult result) {
                                   if (!result.isSuccess()) {
                                       Toast.makeText(ActivityBillingRequest.this, "Не удалось подключить сервис оплаты!", Toast.LENGTH_SHORT).show();
                                   } else {
                                       List<String> skus = new LinkedList<>();
                                       skus.add(getSku());
                                       mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
                                           @Override
                                           public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                               if (!result.isFailure() && inv.hasPurchase(getSku())) {
                                                   Toast.makeText(ActivityBillingRequest.this, "Спасибо за подписку!", Toast.LENGTH_SHORT).show();
                                                   setSubscribedAndClose();
                                               }
                                           }
                                       });
                                   }
                               }
                           }
        );
    }

    /**
     * The flag is saved before the helper is released. Nulling mHelper keeps later code from
     * reusing a disposed helper, and RESULT_OK tells the caller the subscription is active.
     */
    private void setSubscribedAndClose() {
        saveSubscribed();
        mHelper.dispose();
        mHelper = null;

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the purchase request is handled. OK leads to confirmation. Anything else sets
        // RESULT_CANCELED and releases the helper but leaves the screen open, so a further tap
        // rebuilds the helper in BillingClick.
        if (requestCode == REQUEST) {
            if (resultCode == RESULT_OK) {
                confirmSubscription();
            } else {
                setResult(RESULT_CANCELED);
                if (mHelper != null) {
                    mHelper.dispose();
                    mHelper = null;
                }
            }

        }
    }
}
