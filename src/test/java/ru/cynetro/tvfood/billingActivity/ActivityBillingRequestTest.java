/*
 * Robolectric tests of the billing request screen. Each test builds ActivityBillingRequest_ from
 * its generated intent builder with a type extra. It then checks the shown text, the toasts,
 * whether the screen is finishing, its result code and the subscription flags in MyPrefs_.
 * Purchases are recorded with IabHelper.recordPurchaseForTest, either before a screen opens or
 * between hand-fed onActivityResult calls, so that call order decides what each screen sees.
 */
package ru.cynetro.tvfood.billingActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.cynetro.tvfood.AppTestSupport;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.utils.billing.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityBillingRequestTest {

    /**
     * Built on the application context, so it reads the same flags the activity writes, and the
     * asserts can check what the screen stored.
     */
    private MyPrefs_ prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        prefs = new MyPrefs_(RuntimeEnvironment.getApplication());
    }

    /** Each type shows its text; Subscribe, unpaid, gives the failure toast and stays; Cancel closes. */
    @Test
    public void subscribeUnpaidFailsAndCancelCloses() throws Exception {
        ActivityBillingRequest_ save = open(ActivityBillingRequest.TYPE_SAVE_RECEIPE_SUBSCRIBE);
        assertEquals(save.getString(R.string.billingSubscrSaveReceipe), text(save));

        ActivityBillingRequest_ send = open(ActivityBillingRequest.TYPE_SEND_LIST_SUBSCRIBE);
        assertEquals(send.getString(R.string.billingSubscrSendList), text(send));
        // Nothing has been recorded as bought here, so the buy button only produces the failure
        // toast; the screen stays open and the send-list flag stays false.
        send.findViewById(R.id.buttonGoToBilling).performClick();
        AppTestSupport.settle(200);
        assertEquals("Не удалось совершить транзакцию. Попробуйте снова", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertFalse(prefs.isSendListSubscribed().get());

        // Cancel finishes the screen whatever the purchase state.
        send.findViewById(R.id.buttonCancelBilling).performClick();
        assertTrue(send.isFinishing());
    }

    /**
     * An already bought subscription of this type closes the screen at once and is saved; one of
     * the other type does not. A purchase confirmed after the flow thanks and closes; a cancelled
     * flow leaves the screen open.
     */
    @Test
    public void boughtSubscriptionIsSavedAndClosesTheScreen() throws Exception {
        // Recorded before either screen is built, so both see it on start. Only the send-list
        // screen treats "year_sharelist" as its own product: it finishes with RESULT_OK and sets
        // its flag, while the save screen stays open.
        IabHelper.recordPurchaseForTest("year_sharelist");
        ActivityBillingRequest_ save = open(ActivityBillingRequest.TYPE_SAVE_RECEIPE_SUBSCRIBE);
        assertFalse(save.isFinishing());
        ActivityBillingRequest_ send = open(ActivityBillingRequest.TYPE_SEND_LIST_SUBSCRIBE);
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertTrue(prefs.isSendListSubscribed().get());
        assertFalse(prefs.isSaveReceipeSubscribed().get());

        // A cancelled result for REQUEST leaves the save screen open and unsubscribed.
        save.onActivityResult(ActivityBillingRequest.REQUEST, Activity.RESULT_CANCELED, null);
        AppTestSupport.settle(200);
        assertFalse(save.isFinishing());
        // Recorded after the cancel and before the OK result, so the same screen closes only on
        // the second result, once its own product is present.
        IabHelper.recordPurchaseForTest("year_sub");
        save.onActivityResult(ActivityBillingRequest.REQUEST, Activity.RESULT_OK, null);
        AppTestSupport.settle(200);
        assertEquals("Спасибо за подписку!", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        assertTrue(prefs.isSaveReceipeSubscribed().get());
    }

    /**
     * setup() drives the activity through create, start and resume. The settle then gives its
     * start-up purchase check time to finish before any assert reads its state.
     */
    private static ActivityBillingRequest_ open(int type) throws Exception {
        Intent intent = ActivityBillingRequest_.intent(RuntimeEnvironment.getApplication()).type(type).get();
        ActivityBillingRequest_ activity = Robolectric.buildActivity(ActivityBillingRequest_.class, intent).setup().get();
        AppTestSupport.settle(200);
        return activity;
    }

    /**
     * Reads the subscription text that the type extra selects.
     */
    private static String text(ActivityBillingRequest_ activity) {
        return ((TextView) activity.findViewById(R.id.billingSubscrTextView)).getText().toString();
    }
}
