package ru.cynetro.tvfood.tvprogramm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Programm;

/**
 * This subclass is what the builder returns. It binds the views and the retry click, keeps the
 * dates in the instance state and posts the task callbacks onto the main thread.
 */
public final class FragmentTVProgramm_ extends FragmentTVProgramm
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores dates before init() decides whether a new request is needed.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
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
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listViewProgramm has no id in its annotation, so the field name is the id.
        listViewProgramm = (ExpandableListView) hasViews.findViewById(R.id.listViewProgramm);
        gridViewDays = (GridView) hasViews.findViewById(R.id.gridViewProgrammDates);
        emptyView = hasViews.findViewById(android.R.id.empty);
        // textViewRetry lives in the error child of fragment_progress, outside the page layout.
        textViewRetry = (TextView) hasViews.findViewById(R.id.textViewRetry);
        if (textViewRetry != null) {
            textViewRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentTVProgramm_.this.onRetryClick();
                }

            });
        }
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("dates", dates);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dates = savedInstanceState.getParcelableArrayList("dates");
        }
    }

    @Override
    void showProgress() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentTVProgramm_.super.showProgress();
            }

        });
    }

    @Override
    void showError() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentTVProgramm_.super.showError();
            }

        });
    }

    @Override
    void onProgrammRequestSuccessfull(final ArrayList<DayStructure> dates, final List<Programm> todayProgramm) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FragmentTVProgramm_.super.onProgrammRequestSuccessfull(dates, todayProgramm);
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentTVProgramm> {

        @Override
        public FragmentTVProgramm build() {
            FragmentTVProgramm_ fragment_ = new FragmentTVProgramm_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
