package com.pelrano.forfitting2.util.chronometer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.view.EnterTimeDialog;

/**
 * This custom view is a chronometer linked to some buttons allowing the user to make some actions :<br />
 * * Start and stop the Chronometer<br />
 * * Switch from count-up mode to count down mode<br />
 * * Enter a specific time (in a dialog)<br />
 *
 * You can listen to some events from this custom view by implementing {@link OnChronoStateChangedListener}.
 *
 */
public class ChronometerView extends Fragment {
    /**
     * Contains the current chronometer.
     */
    private Chronometer mChronometer;
    /**
     * Last time entered by the user in count down mode.
     */
    private long countDownTime = 0;
    /**
     * Button used to handle the chronometer and to make its mode change from count up to count down
     */
    private Button chronoMode;
    /**
     * Button used to open the dialog where you can type a specific time for your Chronometer.
     */
    private Button enterTime;
    /**
     * The listener that will listen to chronometer changes and buttons clicks.
     */
    private OnChronoStateChangedListener mListener;
    /**
     * The unique start-stop button of the Fragment.
     */
    private Button startStopBtn;

    public interface OnChronoStateChangedListener {
        /**
         * Do some action when the chronometer is stopped.
         */
        public void onChronoStopped();

        /**
         * Do some action when the chronometer is reseted.
         */
        public void onChronoReset();

        /**
         * Do some action when the chronometer is started.
         */
        public void onChronoStarted();
    }

    public interface OnChronoEndedListener {
        /**
         * Fired when the count down of the Chronometer is finished.
         */
        public void onChronoEnd();
    }

    /**
     * Override of the onCreateView method.<br/>
     * You can get and use your widgets once this method has finished its execution.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The end listener relays a finished count-down to the host activity as onChronoStopped.
        RelativeLayout chronoView = (RelativeLayout)inflater.inflate(R.layout.chronometer, null);

        // Get Chronometer.
        mChronometer = (Chronometer)chronoView.findViewById(R.id.fragment_exerciser_chronometer);
        // Set a listener for when the Chronometer is finished.
        mChronometer.setChronoEndListener(mEndListener);

        // Get chrono mode button.
        chronoMode = (Button)chronoView.findViewById(R.id.fragment_exerciser_buttonSwitchChronoCountdown);
        // Set a listener for when the button is clicked.
        chronoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                /*
                 * If the Chronometer is currently in count down mode, switch it back to count up
                 */
                if (mChronometer.getMode() == Chronometer.MODE_COUNT_DOWN) {
                    Drawable chronoDrawable = getResources().getDrawable(R.drawable.ic_chrono_holo_normal);
                    chronoMode.setCompoundDrawablesWithIntrinsicBounds(chronoDrawable, null, null, null);
                    chronoMode.setText(R.string.chronometer);
                    // The mode is set before setBase so that the redraw uses count-up rules: a
                    // base of now shows zero.
                    mChronometer.setMode(Chronometer.MODE_COUNT_UP);
                    // Reset the time of the Chronometer to 0.
                    mChronometer.setBase(SystemClock.elapsedRealtime());
                    mChronometer.setOnClickListener(null);
                    /*
                     *  If the Chronometer is currently counting up, switch it back to count down
                     */
                } else if (mChronometer.getMode() == Chronometer.MODE_COUNT_UP) {
                    Drawable chronoDrawable = getResources().getDrawable(R.drawable.ic_countdown_holo_normal);
                    chronoMode.setCompoundDrawablesWithIntrinsicBounds(chronoDrawable, null, null, null);
                    chronoMode.setText(R.string.countdown);
                    mChronometer.setMode(Chronometer.MODE_COUNT_DOWN);
                    // The mode is set first, so a zero base is shown as zero remaining time.
                    // start() refuses to run until a time is entered.
                    mChronometer.setBase(0);
                }
            }
        });

        // The Start/Stop button
        startStopBtn = (Button)chronoView.findViewById(R.id.fragment_exerciser_buttonStartStop);
        startStopBtn.setOnClickListener(mStartListener);

        // The "Enter time" button.
        enterTime = (Button)chronoView.findViewById(R.id.fragment_exerciser_buttonEnterTime);
        enterTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChronoDialog();
            }
        });
        return chronoView;
    }

    /**
     * Override of the onAttach method.<br />
     * Get the activity parent to this Fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the cast failure is swallowed and
            // mListener keeps its earlier value.
            mListener = (OnChronoStateChangedListener)activity;
        } catch (ClassCastException e) {
            // must be caught, otherwise an un-recoverable crash will occur.
        }
    }

    /**
     * Shows a dialog where the user can enter the time he/she wants.<br />
     * This dialog is provided by the custom class {@link EnterTimeDialog}.
     */
    private void showChronoDialog() {
        // Create the time entry dialog (chronometer mode).
        EnterTimeDialog dialog = new EnterTimeDialog(getActivity(), EnterTimeDialog.DIALOG_TYPE_MINUTES, 0, 0);
        // Set a listener for when the time is set into the dialog.
        dialog.setOnTimeSetListener(new EnterTimeDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(int nbMinutes, int nbSeconds) {
                /*
                 * Retrieve the time in milliseconds (for the chronometer).
                 */
                long base = nbMinutes * 60 * 1000 + nbSeconds * 1000;
                /*
                 * If the chronometer is currently in count down mode, save the given base time.
                 */
                if (mChronometer.getMode() == Chronometer.MODE_COUNT_DOWN) {
                    countDownTime = base;
                    mChronometer.setBase(countDownTime);
                    /*
                     * In count up mode, we want to be able to "see" the time we have typed without being forced to play the Chronometer.
                     */
                } else {
                    // Only the display changes here. The start listener parses this text back, so
                    // the typed time becomes the count-up starting point.
                    mChronometer.showTime(base);
                }
                // Notify the listener that the chronometer is stopped.
                mListener.onChronoStopped();
            }
        });
        // Show the dialog.
        dialog.show();
    }

    /**
     * Listener for when the "Start" button is clicked.<br />
     * Starts the Chronometer and modifies the UI.
     */
    private View.OnClickListener mStartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            /*
             * If it's in count up mode, fix base time (considering it already passed by counting up) so that it starts counting from previous base.
             * In count down mode, no need to do that.
             */
            if (mChronometer.getMode() == Chronometer.MODE_COUNT_UP) {
                // The text is "MM:SS.hh" or "HH:MM:SS.hh". Example: "01:02:03.45" gives 3600000 +
                // 120000 + 3000 + 450 = 3723450 ms.
                int base = 0;

                /*
                 * Parse the displayed time back into milliseconds.
                 */
                String[]tempsString = mChronometer.getText().toString().split("\\.");
                String[]result = tempsString[0].split(":");
                if (result.length == 2) {
                    base = Integer.parseInt(result[0]) * 60 * 1000+ Integer.parseInt(result[1]) * 1000+ Integer.parseInt(tempsString[1]) * 10;
                } else if (result.length == 3) {
                    base = Integer.parseInt(result[0]) * 60 * 60 * 1000+ Integer.parseInt(result[1]) * 60 * 1000+ Integer.parseInt(result[2]) * 1000 + Integer.parseInt(tempsString[1]) * 10;
                }

                // Moving the base back by the displayed time makes counting resume from the shown
                // value, to the hundredth.
                mChronometer.setBase(SystemClock.elapsedRealtime() - base);
            }

            /*
             * In count down mode, the Chronometer will result to false if it has a base time of 0.
             */
            boolean result = mChronometer.start();
            
            if (!result) {
                // The button keeps mStartListener, so the user can enter a time and press again.
                Toast.makeText(getActivity(), R.string.countdown_time, Toast.LENGTH_SHORT).show();
                return;
            }
            
            mListener.onChronoStarted();
            /*
             * Change colors of the button to red.
             */
            startStopBtn.setBackgroundColor(getResources().getColor(R.color.red_solid));

            /*
             * Change to the correct text.
             */
            startStopBtn.setText(R.string.stop);
            // Set the new listener.
            startStopBtn.setOnClickListener(mStopListener);
        }
    };

    /**
     * Listener for when the "Stop" button is clicked.<br />
     * Stops the Chronometer and modifies the UI.
     */
    private View.OnClickListener mStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // In count-down mode this cancels the timer. A later start resumes from the time shown.
            mChronometer.stop();

            /*
             * Change colors of the button to green.
             */
            startStopBtn.setBackgroundColor(getResources().getColor(R.color.green_solid));
            /*
             * Change to the correct text.
             */
            startStopBtn.setText(R.string.start);
            startStopBtn.setOnClickListener(mStartListener);
            // Notify the listener that the chronometer is stopped.
            mListener.onChronoStopped();
        }
    };

    /**
     * Listener for when the Chronometer is finished.<br />
     * Does what the "Stop" button does: the button turns back to "Start", and the listener
     * {@link OnChronoStateChangedListener#onChronoStopped()} knows the Chronometer has stopped.
     */
    private OnChronoEndedListener mEndListener = new OnChronoEndedListener() {

        @Override
        public void onChronoEnd() {
            mStopListener.onClick(startStopBtn);
        }
    };

    public Chronometer getChrono() {
        return mChronometer;
    }

    public void configureChrono(long duration) {
        // The mode is set before the base so that setBase shows the duration as remaining time
        // rather than zero.
        mChronometer.setMode(Chronometer.MODE_COUNT_DOWN);
        mChronometer.setBase(duration);
        chronoMode.setText(R.string.countdown);
    }

}
