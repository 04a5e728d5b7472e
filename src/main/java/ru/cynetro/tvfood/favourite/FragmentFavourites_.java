/*
 * Puts the favourites fragment together in lifecycle order. onCreate registers this object for
 * view binding, opens the preferences and turns on the options menu, all before the base onCreate.
 * onCreateView keeps the returned root, and onViewCreated then binds the empty-text views and the
 * list click and calls init(). Menu creation and selection add the logout and sync items on top of
 * the base methods. The progress, favourites-result and network-error callbacks only forward to
 * the base, but always through a main-looper Handler, so any thread may call them.
 */
package ru.cynetro.tvfood.favourite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;

/**
 * This subclass is what the builder returns. It injects the preferences, binds the views, the
 * item click and the options menu with its two items, and posts the sync callbacks onto the main
 * thread.
 */
public final class FragmentFavourites_ extends FragmentFavourites
        implements HasViews, OnViewChangedListener {

    /**
     * Root from the base onCreateView; findViewById searches only inside it.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed first so the registration in init_ goes to it, and
        // the earlier notifier is put back once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run, lookups return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new MyPrefs_(getActivity());
        // Without this flag Android never calls the fragment's menu callbacks below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the base onViewCreated has finished, when contentView_ is already
        // set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textViewEmptyText = (TextView) hasViews.findViewById(R.id.textViewFavEmptyText);
        viewEmpty = hasViews.findViewById(android.R.id.empty);
        AdapterView<?> view_list = (AdapterView<?> ) hasViews.findViewById(android.R.id.list);
        // If the layout has no framework list, the click hookup is skipped and init() still runs.
        if (view_list!= null) {
            view_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is forwarded; the clicked view and the row id are dropped.
                    FragmentFavourites_.this.onListViewClick(position);
                }

            });
        }
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fav, menu);
        // Set before onPrepareOptionsMenu, which shows or hides both items.
        itemLogout = menu.findItem(R.id.item_logout);
        itemSync = menu.findItem(R.id.item_sync);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handles the item first; logout and sync run only when it returns false, and
        // each then reports the item as consumed.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.item_logout) {
            logout();
            return true;
        }
        if (itemId_ == R.id.item_sync) {
            syncFac();
            return true;
        }
        return false;
    }

    @Override
    void showProgressBar() {
        // Posting defers the call even from the main thread, so it runs on a later pass of the
        // loop, after the current code returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentFavourites_.super.showProgressBar();
            }

        });
    }

    @Override
    void onGetFavsError(final String error) {
        // The message is captured by the Runnable and given to the base unchanged on the UI
        // thread; the int overload below does the same with its int id.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentFavourites_.super.onGetFavsError(error);
            }

        });
    }

    @Override
    void onGetFavsError(final int errorId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentFavourites_.super.onGetFavsError(errorId);
            }

        });
    }

    @Override
    void onGetFavsSuccess() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentFavourites_.super.onGetFavsSuccess();
            }

        });
    }

    @Override
    public void onError(final int networkId, final String requestID, final String errorMessage, final Object data) {
        // Captures all four arguments so the base onError receives them on the UI thread, whatever
        // thread reported the failure.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentFavourites_.super.onError(networkId, requestID, errorMessage, data);
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentFavourites> {

        @Override
        public FragmentFavourites build() {
            // Always builds this subclass, so the wiring above applies, and hands it the arguments
            // collected by the builder.
            FragmentFavourites_ fragment_ = new FragmentFavourites_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
