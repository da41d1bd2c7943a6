package com.pelrano.forfitting2.util.view;

import android.support.v4.app.Fragment;

import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;

/**
 * Base of the pagers shown as tabs of the home screen. The home screen passes them the day
 * tapped in the calendar and the log entry to delete.
 */
public abstract class FitAppFragment extends Fragment {

    /**
     * Colour resource of the tab.
     */
    protected int backgroundRes;

    /**
     * A day was tapped in the calendar.
     *
     * @param year The year.
     * @param month The month, 0-based.
     * @param day The day of the month.
     */
    public abstract void onDayClicked(int year, int month, int day);

    /**
     * The delete icon of a log entry was tapped. Only one of the two is given, the other is null.
     */
    public abstract void onDeleteLogClicked(ExerciseOnRoutine exercise, MealsOnMenu meal);
}
