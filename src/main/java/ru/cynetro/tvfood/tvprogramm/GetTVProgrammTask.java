/*
 * Downloads the whole TV programme in the background, stores entries not yet present, and builds
 * the five-day strip for FragmentTVProgramm. Inside one transaction, each downloaded entry gets
 * its day's date and is saved only if no row with that date and start time exists. It then reads
 * up to five stored dates from today onward, moves the start back if fewer are found, and pads the
 * list to exactly five by prepending earlier days. Each date becomes a DayStructure, with today
 * marked selected. The volatile isRunning flag lets the fragment avoid starting a second load
 * while one runs.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.database.Cursor;

import com.orm.MySugarHelper;
import com.orm.SugarTransactionHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

import ru.cynetro.tvfood.MainActivity;
import ru.cynetro.tvfood.base.FoodRestClient;
import ru.cynetro.tvfood.database.Programm;
import ru.cynetro.tvfood.tvprogramm.model.AllPrograms;
import ru.cynetro.tvfood.tvprogramm.model.ProgrammDay;

@EBean
public class GetTVProgrammTask {

	@RootContext
	MainActivity activity;
	@RestService
	FoodRestClient restClient;

	@Background
	void getWholeTVProgramm() {
		// Set before the progress call so a fragment checking isRunning during the load leaves it
		// alone.
		isRunning = true;
		activity.getFragmentTVProgramm().showProgress();
		try {
			final AllPrograms allPrograms = restClient.getTVProgramm();
			SugarTransactionHelper
					.doInTansaction(new SugarTransactionHelper.Callback() {
						@Override
						public void manipulateInTransaction() {
							for (ProgrammDay programmDay : allPrograms
									.getDays()) {
								String date = programmDay.getDate();
								for (Programm programm : programmDay
										.getProgramm()) {
									programm.setDate(date);
									// The limit of "1" makes this only an existence check for the
									// same date and start time.
									List<Programm> programms = Programm.find(
											Programm.class,
											"DATE = ? AND TIMESTART = ?",
											new String[] { date,
													programm.getTimestart() },
											null, null, "1");

									if (programms.size() == 0) {
										programm.save();
									}
								}
							}
						}
					});

			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			// Stored dates are day-first, so they are compared and sorted as yyyyMMdd.
			DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
			// Positions 7–10 of the stored day-first string give the year, 4–5 the month and 1–2
			// the day.
			String sortDate = "SUBSTR(DATE, 7, 4) || SUBSTR(DATE, 4, 2) || SUBSTR(DATE, 1, 2)";

			String todayString = dayFormat.format(new Date());

			String query = "SELECT DATE FROM PROGRAMM WHERE " + sortDate + " >= '"
					+ todayString + "' GROUP BY DATE ORDER BY " + sortDate + " LIMIT 5";
			Cursor c = MySugarHelper.getRawData(query);
			int count = c.getCount();

			// For example, three dates found means the start moves back two days, so up to two
			// earlier stored days can join the five.
			if (count != 5) {
				int numberOfDausToSubtract = 5 - count;
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -numberOfDausToSubtract);
				String newDate = dayFormat.format(cal.getTime());

				query = "SELECT DATE FROM PROGRAMM WHERE " + sortDate + " >= '" + newDate
						+ "' GROUP BY DATE ORDER BY " + sortDate + " LIMIT 5";
				c.close();
				c = MySugarHelper.getRawData(query);
			}

			ArrayList<String> dates = new ArrayList<>();
			try {
				while (c.moveToNext()) {
					dates.add(c.getString(c.getColumnIndex("DATE")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

			// With nothing stored, the list becomes today and the four days before it, oldest
			// first, because each earlier day is inserted at index 0.
			if (dates.size() == 0) {
				Calendar today = Calendar.getInstance();
				String todayDate = df.format(today.getTime());
				dates.add(todayDate);

				for (int i = 0; i < 4; i++) {
					today.add(Calendar.DATE, -1);
					dates.add(0, df.format(today.getTime()));
				}

			} else if (dates.size() < 5) {

				// Prepend the preceding days until there are five dates
				String earliestDate = dates.get(0);
				// A malformed stored date throws here; the outer catch then shows the error view.
				Date d = df.parse(earliestDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				// For example, three dates means two earlier days are prepended, giving five.
				int missingDays = 5 - dates.size();
				for (int i = 0; i < missingDays; i++) {
					cal.add(Calendar.DATE, -1);
					dates.add(0, df.format(cal.getTime()));
				}
			}

			ArrayList<DayStructure> dayStrucutires = new ArrayList<>();

			String today = FragmentTVProgramm.getTodayDate();

			for (String item : dates) {

				Calendar cal;
				try {
					cal = Calendar.getInstance();
					cal.setTime(df.parse(item));
				} catch (ParseException e) {
					e.printStackTrace();
					// An unparsable date gets labels from the current day but keeps its own string
					// as fullDate.
					cal = Calendar.getInstance();
				}

				DayStructure day = new DayStructure();
				day.dayOfMonth = "" + cal.get(Calendar.DAY_OF_MONTH);
				String displayName = cal.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.SHORT, Locale.getDefault());
				// Upper-cases the first letter of the locale's short weekday name.
				displayName = Character.toString(displayName.charAt(0))
						.toUpperCase() + displayName.substring(1);
				day.dayOfWeek = displayName;
				day.fullDate = item;

				if (item.equals(today)) {
					day.isSeelcted = true;
				} else {
					day.isSeelcted = false;
				}

				dayStrucutires.add(day);
			}

			// Today's entries go to the fragment so it can select the one showing now.
			List<Programm> todayProgramms = Programm.find(Programm.class,
					"DATE = ?", FragmentTVProgramm.getTodayDate());
			activity.getFragmentTVProgramm().onProgrammRequestSuccessfull(
					dayStrucutires, todayProgramms);
		} catch (Exception e) {
			e.printStackTrace();
			activity.getFragmentTVProgramm().showError();
		}
		// Reached on both success and error, because the catch does not rethrow.
		isRunning = false;
	}

	/**
	 * Written on the background thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean isRunning;

	public boolean isRunning() {
		return this.isRunning;
	}

}
