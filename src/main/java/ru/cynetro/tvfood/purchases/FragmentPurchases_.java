/*
 * Assembles the purchases fragment. onCreate registers it for binding and opens the preferences
 * before the base onCreate, onCreateView keeps the root the base inflates, and onViewCreated binds
 * the new-list field and the empty view and calls init(). The ingredient import runs on a worker
 * thread, while the rotation lock and unlock are posted to the main looper, so any thread may call
 * them.
 */
package ru.cynetro.tvfood.purchases;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;

/**
 * This subclass is what the builder returns. It injects the preferences, binds the views, runs
 * the ingredient import on BackgroundExecutor and posts the rotation lock calls to the main
 * thread.
 */
public final class FragmentPurchases_ extends FragmentPurchases
        implements HasViews, OnViewChangedListener {

    /**
     * Root view used by findViewById; stays null until onCreateView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first lets init_ register the fragment with it; the earlier one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups before onCreateView return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates fragment_progress and fills its ViewStub with the page layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is already set in onCreate, so the preferences can be opened here.
        prefs = new MyPrefs_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding follows the base onViewCreated, once contentView_ holds the inflated page.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addListEditText = (EditText) hasViews.findViewById(R.id.addListeditText);
        emptyView = hasViews.findViewById(android.R.id.empty);
        // Called last, so both views are bound when init() runs.
        init();
    }

    @Override
    void lockScreenRoatation() {
        // Both calls use the same Handler, so a lock followed by an unlock runs in that order on
        // the UI thread, each after the current main-thread work.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentPurchases_.super.lockScreenRoatation();
            }

        });
    }

    @Override
    void unlockScreenRoatation() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentPurchases_.super.unlockScreenRoatation();
            }

        });
    }

    @Override
    void loadPreinstalledIngidients() {
        // Returns at once; the base import runs on a BackgroundExecutor thread, so it must not
        // touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPurchases_.super.loadPreinstalledIngidients();
                } catch (Throwable e) {
                    // Errors go to the default uncaught handler along with this worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentPurchases> {

        @Override
        public FragmentPurchases build() {
            // Always builds the subclass so this wiring applies, with the arguments the builder
            // collected.
            FragmentPurchases_ fragment_ = new FragmentPurchases_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
