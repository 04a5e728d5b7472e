/*
 * Fragment that shows a grid of days and, in an expandable list, the stored programme entries for
 * the chosen day. Loading goes through the activity's shared GetTVProgrammTask. That task calls
 * back showProgress, onProgrammRequestSuccessfull or showError. The day list is kept in instance
 * state, so a recreated fragment can redraw without downloading again. Each day shown queries the
 * local Programm table by that day's date string.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.ParentProgressFragment;
import ru.cynetro.tvfood.database.Programm;

@EFragment
public class FragmentTVProgramm extends ParentProgressFragment {

	@ViewById
	ExpandableListView listViewProgramm;
	@ViewById(R.id.gridViewProgrammDates)
	GridView gridViewDays;
	@ViewById(android.R.id.empty)
	View emptyView;
	@ViewById(R.id.textViewRetry)
	TextView textViewRetry;

	private AdapterDates adapterDates;
	private AdapterTVProgramm adapterTvProgramms;

	/**
	 * Null until the first successful load; a non-null value lets init skip the download.
	 */
	@InstanceState
	ArrayList<DayStructure> dates;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_tv_programm;
	}

	@AfterViews
	void init() {
		textViewRetry.setText(getString(R.string.tvError));

		listViewProgramm.setEmptyView(emptyView);

		// While a load is running, its callback fills the views, so init starts nothing.
		if (!getTVProgrammTask().isRunning()) {
			if (dates == null) {
				getTVProgrammTask().getWholeTVProgramm();
			} else {
				setAdapterForDates();
			}
		}
	}

	public static String getTodayDate() {
		// Day-first with two-digit day and month, the same form as stored DATE values and
		// DayStructure.fullDate, so plain string equality works.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		Calendar today = Calendar.getInstance();
		String todayString = df.format(today.getTime());
		return todayString;
	}

	@UiThread
	void showProgress() {
		setProgressView();
	}

	@UiThread
	void showError() {
		setErrorView();
	}

	@Click(R.id.textViewRetry)
	void onRetryClick() {
		getTVProgrammTask().getWholeTVProgramm();
	}

	@UiThread
	void onProgrammRequestSuccessfull(ArrayList<DayStructure> dates,
			List<Programm> todayProgramm) {
		this.dates = dates;
		// The callback can arrive after the fragment has left its activity; the dates are still
		// kept, but no views are touched.
		if (getActivity() != null) {
			setDataView();
			setAdapterForDates();
			// Selects the first list group that the adapter reports as showing now, so the list
			// opens at the current programme.
			for (int i = 0; i < todayProgramm.size(); i++) {
				if (adapterTvProgramms.isShowingNow(i)) {
					listViewProgramm.setSelectedGroup(i);
					break;
				}
			}
		}
	}

	private void setAdapterForDates() {
		setDataView();
		adapterDates = new AdapterDates(dates, getActivity());
		gridViewDays.setAdapter(adapterDates);

		gridViewDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterDates.selectItem(position);
				// Each click builds a fresh list adapter for the clicked day's full date.
				displayProgramForDay(adapterDates.getItem(position).fullDate);
			}
		});

		displayProgramForDay(getSelectedDate());
	}

	private void displayProgramForDay(String date) {
		List<Programm> todayProgramm = Programm.find(Programm.class,
				"DATE = ?", date);
		adapterTvProgramms = new AdapterTVProgramm(todayProgramm, getActivity());
		listViewProgramm.setAdapter(adapterTvProgramms);
	}

	private String getSelectedDate() {
		for (DayStructure day : dates) {
			if (day.isSeelcted) {
				return day.fullDate;
			}
		}
		// Used when no day in the list is marked selected.
		return getTodayDate();
	}

	private GetTVProgrammTask getTVProgrammTask() {
		// Assumes the host activity is MainActivity, and that activity owns the single task
		// instance.
		return ((MainActivity) getActivity()).getGetTVProgrammTask();
	}

}
