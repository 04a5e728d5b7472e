/*
 * Shows the billing prompt. Starting it through IntentBuilder_.type puts an int under TYPE_EXTRA,
 * and injectExtras_ copies it into type before the base onCreate runs. Once the layout is set, the
 * two buttons are bound to CancelClick and BillingClick and init() runs.
 */
package ru.cynetro.tvfood.billingActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;

/**
 * The class the manifest names. It creates prefs and reads the type extra before the base
 * onCreate, sets activity_billing after it, and binds the two buttons.
 */
public final class ActivityBillingRequest_ extends ActivityBillingRequest
        implements HasViews, OnViewChangedListener {

    /**
     * Key for the int extra; the builder writes it and injectExtras_ reads it.
     */
    public static final String TYPE_EXTRA = "type";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current so the registration in init_ attaches this activity to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before the layout is set; the listener is already held by
        // onViewChangedNotifier_, so the later notification still reaches it.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout comes from @EActivity, so the views are bound only after the base onCreate.
        setContentView(R.layout.activity_billing);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // prefs exists before the base onCreate runs, in case the base reads it there.
        prefs = new MyPrefs_(this);
        // type is set before the base onCreate; it keeps its default when the extra is absent.
        injectExtras_();
    }

    /**
     * Every setContentView form notifies after inflation, so the buttons are looked up in the new
     * view tree.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        billingButton = ((Button) hasViews.findViewById(R.id.buttonGoToBilling));
        cancelButton = ((Button) hasViews.findViewById(R.id.buttonCancelBilling));
        billingText = ((TextView) hasViews.findViewById(R.id.billingSubscrTextView));
        // A layout without the button leaves it null, and then no listener is set.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityBillingRequest_.this.CancelClick(view);
                }

            });
        }
        if (billingButton != null) {
            billingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityBillingRequest_.this.BillingClick(view);
                }

            });
        }
        // Runs only after the buttons and text view are bound.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // getExtras is null when the Intent has none, and then type is left unchanged.
        if (extras_ != null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extra so a replacement Intent can change type; the views and init() are not run
     * again here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ActivityBillingRequest_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other Context just starts the screen.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Puts the int under TYPE_EXTRA and returns this builder so calls can be chained.
         */
        public IntentBuilder_ type(int type) {
            return super.extra(TYPE_EXTRA, type);
        }
    }

}
