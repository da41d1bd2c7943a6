package com.pelrano.forfitting2.util.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.home.FitAppHomeTabsActivity;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Log page of the workout and diet tabs: a month calendar over a list. A tapped day is passed to
 * the activity, whose tab then sets the list's adapter with what was done that day.
 */
public class CalendarView extends ListFragment {

	public interface OnDayClickedListener {
		/**
		 * @param month The month, 0-based as in Calendar.
		 */
		public void onDayClicked(int year, int month, int day);
	}

	public interface OnDeleteLogClickedListener {
		public void onDeleteLogClicked(ExerciseOnRoutine exercise, MealsOnMenu meal);
	}

	private static final int WEEK = 7;

	private OnDayClickedListener mListener;
	/** First day of the month shown. */
	private Calendar month;
	/** Day of the month tapped in the month shown, or 0. */
	private int selectedDay;
	private int colourRes = R.color.dark_blue_solid;
	private TextView title;
	private ArrayAdapter<String> days;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The home screen keeps the colour of the tab shown.
		if (activity instanceof FitAppHomeTabsActivity) {
			colourRes = ((FitAppHomeTabsActivity) activity).calendarBackground;
		}
		try {
			mListener = (OnDayClickedListener) activity;
		} catch (ClassCastException e) {
			// nothing to do.
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		view.findViewById(R.id.calendar_header).setBackgroundResource(colourRes);
		title = (TextView) view.findViewById(R.id.calendar_month);

		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);

		days = new ArrayAdapter<String>(getActivity(), R.layout.calendar_day, new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = super.getView(position, convertView, parent);
				cell.setBackgroundResource(position == cellOf(selectedDay) ? colourRes : 0);
				((TextView) cell).setTextColor(getResources().getColor(
						position == cellOf(selectedDay) ? R.color.white : R.color.grey_dark));
				return cell;
			}
		};
		GridView grid = (GridView) view.findViewById(R.id.calendar_grid);
		grid.setAdapter(days);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int day = position - cellOf(1) + 1;
				if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					selectedDay = day;
					days.notifyDataSetChanged();
					if (mListener != null) {
						mListener.onDayClicked(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
					}
				}
			}
		});

		view.findViewById(R.id.calendar_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(-1);
			}
		});
		view.findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(1);
			}
		});
		showMonth(0);
		return view;
	}

	/**
	 * Grid position of a day of the month shown: a row of weekday names, then blanks up to the
	 * weekday of the 1st.
	 */
	private int cellOf(int day) {
		int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + WEEK) % WEEK;
		return day < 1 ? -1 : WEEK + offset + day - 1;
	}

	private void showMonth(int delta) {
		if (delta != 0) {
			month.add(Calendar.MONTH, delta);
			selectedDay = 0;
		}
		title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));

		List<String> cells = new ArrayList<String>();
		String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = 0; i < WEEK; i++) {
			cells.add(weekdays[(month.getFirstDayOfWeek() - 1 + i) % WEEK + 1]);
		}
		while (cells.size() < cellOf(1)) {
			cells.add("");
		}
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			cells.add(Integer.toString(day));
		}
		days.clear();
		days.addAll(cells);
	}
}
