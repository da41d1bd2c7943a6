/*
 * Checks that CalendarView, added as a fragment to a host activity, moves to the next month and
 * passes a tapped day to the activity through OnDayClickedListener. Days are laid out in weekday
 * columns after the weekday names.
 */
package com.pelrano.forfitting2.util.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelrano.forfitting2.R;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    /** Stands for the home screen, which passes tapped days to its tab. */
    public static class Host extends FragmentActivity implements CalendarView.OnDayClickedListener {
        /**
         * The last day reported, as year, Calendar month and day; it stays null until a day is
         * tapped.
         */
        int[] day;

        @Override
        public void onDayClicked(int year, int month, int day) {
            this.day = new int[] {year, month, day};
        }
    }

    @Test
    public void tappedDayOfTheNextMonthReachesTheActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CalendarView()).commit();
        // Runs the commit at once, so the calendar's views exist for findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        GridView grid = (GridView) host.findViewById(R.id.calendar_grid);

        host.findViewById(R.id.calendar_next).performClick();
        // A weekday name is no day.
        grid.performItemClick(null, 0, 0);
        assertNull(host.day);
        ArrayAdapter<?> days = (ArrayAdapter<?>) grid.getAdapter();
        int second = 0;
        // Scans from the start for the first cell that reads "2"; if no cell does, the scan runs
        // past the end and throws.
        while (!"2".equals(days.getItem(second))) {
            second++;
        }
        grid.performItemClick(null, second, second);

        Calendar next = Calendar.getInstance();
        // Setting day 1 before adding a month keeps the target month independent of today's date.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertArrayEquals(new int[] {next.get(Calendar.YEAR), next.get(Calendar.MONTH), 2}, host.day);
        // The 1st is in the weekday column of its date.
        next.set(Calendar.DAY_OF_MONTH, 2);
        // Example: with Sunday as first day, a day 2 that falls on a Wednesday gives (4 - 1 + 7) %
        // 7 = 3, so its grid position modulo 7 must be 3.
        int column = (next.get(Calendar.DAY_OF_WEEK) - next.getFirstDayOfWeek() + 7) % 7;
        assertEquals(column, second % 7);
        // The last cell is the month's last day, so the grid ends with no padding cells.
        assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH),
                Integer.parseInt((String) days.getItem(days.getCount() - 1)));
    }
}
