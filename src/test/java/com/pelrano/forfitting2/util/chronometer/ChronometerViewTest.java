/*
 * Runs ChronometerView inside a small host activity and drives it through its buttons, advancing
 * Robolectric's main-looper clock in place of real time. The host counts start and stop callbacks,
 * so each test can check how many state changes the fragment reported. One test covers the
 * stopwatch pausing and resuming. The other covers the countdown, which needs a time before it
 * starts and vibrates when it ends.
 */
package com.pelrano.forfitting2.util.chronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;

import java.time.Duration;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ChronometerViewTest {

    /** Hosts the chronometer the way the exercise screen does, counting its callbacks. */
    public static class Host extends FragmentActivity
            implements ChronometerView.OnChronoStateChangedListener {
        /**
         * Counts of onChronoStarted and onChronoStopped calls, read by the tests; onChronoReset is
         * not counted.
         */
        int started;
        int stopped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame gets id 1 so the fragment transaction can add the chronometer into it.
            frame.setId(1);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(1, new ChronometerView()).commit();
        }

        public void onChronoStopped() {
            stopped++;
        }

        public void onChronoReset() {
        }

        public void onChronoStarted() {
            started++;
        }
    }

    private Host start() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Robolectric's window manager never shows the window; the chronometer only runs in a
        // visible one.
        host.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Idling runs the queued commit and the start-up work before any button is touched.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static void click(Host host, int id) {
        // Each click is followed by an idle, so the click handlers and any posted updates run
        // before the caller reads the display.
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Host host) {
        return ((Chronometer) host.findViewById(R.id.fragment_exerciser_chronometer)).getText()
            .toString();
    }

    private static void runFor(long millis) {
        // idleFor moves the looper clock forward by millis and runs every task due in that span;
        // this is how the chronometer's ticks happen in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void stopwatchCountsUpAndResumesFromTheShownTime() {
        Host host = start();
        assertEquals("00:00.00", shown(host));

        click(host, R.id.fragment_exerciser_buttonStartStop);
        // After 2500 ms of running, the stop shows 00:02.xx; only the seconds are checked.
        runFor(2500);
        Button startStop = (Button) host.findViewById(R.id.fragment_exerciser_buttonStartStop);
        assertEquals(host.getString(R.string.stop), startStop.getText().toString());
        click(host, R.id.fragment_exerciser_buttonStartStop);
        String first = shown(host);
        assertTrue(first, first.startsWith("00:02."));

        // Waiting 5000 ms while stopped must leave the display unchanged.
        runFor(5000);
        assertEquals(first, shown(host));
        click(host, R.id.fragment_exerciser_buttonStartStop);
        runFor(1000);
        click(host, R.id.fragment_exerciser_buttonStartStop);
        // Resuming adds another 1000 ms to about 2.5 s, so the display reads 00:03.xx: counting
        // continues from the shown time, not from zero.
        assertTrue(shown(host), shown(host).startsWith("00:03."));
        // Two start/stop cycles give two of each callback.
        assertEquals(2, host.started);
        assertEquals(2, host.stopped);
        assertEquals(host.getString(R.string.start), startStop.getText().toString());
    }

    @Test
    public void countdownNeedsATimeAndVibratesAtTheEnd() {
        Host host = start();
        PreferenceManager.getDefaultSharedPreferences(host).edit()
            .putString(host.getString(R.string.preference_chrono_key), "2").commit();

        click(host, R.id.fragment_exerciser_buttonSwitchChronoCountdown);
        click(host, R.id.fragment_exerciser_buttonStartStop);
        // Starting a countdown with no time entered shows the countdown_time toast and reports no
        // start.
        assertEquals(host.getString(R.string.countdown_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.started);

        // Enter 0 min 2 s in the time dialog.
        click(host, R.id.fragment_exerciser_buttonEnterTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView seconds = (WheelView) dialog.findViewById(R.id.second_value_enter_wheel);
        seconds.getChildAt(2).performClick();
        seconds.getChildAt(2).performClick();
        dialog.findViewById(R.id.buttonOk).performClick();
        // Confirming the dialog puts the entered time on the display.
        assertEquals("00:02.00", shown(host));

        click(host, R.id.fragment_exerciser_buttonStartStop);
        runFor(1000);
        // After 1000 ms of a 2 s countdown, either whole-second reading is accepted.
        assertTrue(shown(host), shown(host).startsWith("00:00.") || shown(host).startsWith("00:01."));
        // 1500 ms more brings the total to 2500 ms, past the 2 s end.
        runFor(1500);

        assertEquals("00:00.00", shown(host));
        Vibrator vibrator = (Vibrator) host.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The end vibrates once, for 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        // One stop for the entered time, one for the end of the countdown.
        assertEquals(2, host.stopped);
        // A countdown that ran out stands at zero with its button back on Start, which asks for a
        // time again.
        Button startStop = (Button) host.findViewById(R.id.fragment_exerciser_buttonStartStop);
        assertEquals(host.getString(R.string.start), startStop.getText().toString());
        click(host, R.id.fragment_exerciser_buttonStartStop);
        // This Start shows a second toast, counted together with the first; the count assumes no
        // other toast appeared in between.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("00:00.00", shown(host));
    }
}
