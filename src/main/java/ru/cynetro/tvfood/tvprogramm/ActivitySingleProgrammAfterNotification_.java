/*
 * Wires the screen that shows one TV programme, opened with a title and programmId in the intent
 * extras. onCreate makes its notifier current, registers itself, reads the extras and then runs
 * the base onCreate. When the base sets its layout, onViewChanged looks up the toolbar, the text
 * views and the image and calls init(), so init sees both the extras and the views. Only a
 * Context-based intent builder is offered, and only the home item is routed from the options menu.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;

/**
 * The class the manifest names. It reads the extras before the base onCreate, binds the views when
 * the base sets its layout, and routes the home item.
 */
public final class ActivitySingleProgrammAfterNotification_ extends ActivitySingleProgrammAfterNotification
        implements HasViews, OnViewChangedListener {

    /**
     * Both keys are shared by the builder and injectExtras_; renaming one side alone would drop
     * the value.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String PROGRAMM_ID_EXTRA = "programmId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captures listener registration in init_ for this notifier, then restores the previous
        // one after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before the base onCreate, so title and programmId are set before the layout
        // triggers init().
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The base onCreate sets the layout itself, so binding and init() happen from here.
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

    /**
     * Only a Context form exists, so this screen cannot be started through a fragment for a
     * result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if its id is missing from the layout. init() runs only after all six
        // have been assigned.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.my_awesome_toolbar));
        textViewTvTime = ((TextView) hasViews.findViewById(R.id.textViewTvTime));
        textViewTvTitle = ((TextView) hasViews.findViewById(R.id.textViewTvTitle));
        textViewTvProgrammDescription = ((TextView) hasViews.findViewById(R.id.textViewTvProgrammDescription));
        textViewTvShortDescription = ((TextView) hasViews.findViewById(R.id.textViewTvShortDescription));
        imageViewTvChild = ((ImageView) hasViews.findViewById(R.id.imageViewTvChild));
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the item first; otherwise only home is routed.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return false;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves the field at its default.
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(PROGRAMM_ID_EXTRA)) {
                // Example: programmId(7L) on the builder stores 7 under "programmId", and this
                // line reads back 7.
                programmId = extras_.getLong(PROGRAMM_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent updates title and programmId. The views are not refreshed from here.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ActivitySingleProgrammAfterNotification_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other Context just starts the screen.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // requestCode is unused on this path.
                context.startActivity(intent, lastOptions);
            }
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ programmId(long programmId) {
            // Stored as a long to match the getLong in injectExtras_.
            return super.extra(PROGRAMM_ID_EXTRA, programmId);
        }
    }

}
