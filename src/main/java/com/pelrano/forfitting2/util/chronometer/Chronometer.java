package com.pelrano.forfitting2.util.chronometer;

import android.content.Context;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.view.CustomTypefaceSpan;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * TextView that displays one of two differents chronometers : count-up or count-down.<br />
 * When the count-down is finished, you can choose to play a sound, vibrate or both.<br />
 * You can also add an event handler for particular tiks.
 *
 */
public class Chronometer extends TextView {
    /**
     * The chronometer count up
     */
    public static final int MODE_COUNT_UP = 0;

    /**
     * The chronometer countdown
     */
    public static final int MODE_COUNT_DOWN = 1;

    /**
     * In count-up mode mBase is the elapsedRealtime at which the display reads zero. In count-down
     * mode it is the remaining time in milliseconds, and start() refuses to run while it is 0.
     */
    private long mBase;
    private ChronometerView.OnChronoEndedListener mListener;
    private boolean mVisible;
    private boolean mStarted;
    /**
     * True only while ticks or a CountDownTimer are actually scheduled. It is written only in
     * updateRunning, and only when both mVisible and mStarted hold.
     */
    private boolean mRunning;
    private OnChronometerTickListener mOnChronometerTickListener;
    private ChronoHandler mHandler;
    private static final int TICK_WHAT = 0;
    /**
     * The current mode of the Chronometer
     */
    private int mode = MODE_COUNT_UP;
    private CustomTypefaceSpan robotoThin, robotoLight, robotoBlack;
    private CountDownTimer cdt;
    private static final int SOUND_MODE = 1;
    private static final int VIBRATE_MODE = 2;
    private static final int SOUND_AND_VIBRATE_MODE = 3;

    /**
     * Class that publishes that a particular time elapsed
     *
     */
    public interface OnChronometerTickListener {
        /**
         * Notification that the chronometer ticked.
         *
         * @param chronometer The Chronometer for which it has been triggered.
         */
        void onChronometerTick(Chronometer chronometer);
    }

    /**
     * Leak-safe {@link Handler} for the {@link Chronometer}
     *
     */
    static class ChronoHandler extends Handler {
        /**
         * The reference is weak so that queued tick messages do not keep a detached view alive.
         */
        private final WeakReference<Chronometer> chronoRef;

        /**
         * Constructor for the handler. Keeps a {@link WeakReference} in order to prevent memory leaks.
         */
        ChronoHandler(Chronometer chrono) {
            super();
            chronoRef = new WeakReference<Chronometer>(chrono);
        }

        @Override
        public void handleMessage(Message msg) {
            Chronometer chrono = chronoRef.get();

            // A tick reschedules itself only while mRunning is true, so the chain ends on the
            // first message after the chronometer stops.
            if (chrono.mRunning) {
                chrono.updateText(SystemClock.elapsedRealtime());
                chrono.dispatchChronometerTick();
                // 10 ms matches the hundredths digit that showTime displays.
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 10);
            }
        }
    };

    public Chronometer(Context context) {
        this(context, null, 0);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialization method : get the handler, the base time and the custom typefaces
     */
    private void init() {
        robotoThin = new CustomTypefaceSpan("", Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));
        robotoLight = new CustomTypefaceSpan("", Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        robotoBlack = new CustomTypefaceSpan("", Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Black.ttf"));

        mHandler = new ChronoHandler(this);
        // Because now equals mBase, the first text shows an elapsed time of zero.
        mBase = SystemClock.elapsedRealtime();
        updateText(mBase);
    }

    /**
     * Set the base time: the start time in count-up mode, the remaining time in count-down mode.
     */
    public void setBase(long base) {
        mBase = base;
        // The tick listener fires before the redraw. In count-up mode, passing base as "now" shows
        // zero; in count-down mode it shows base as the remaining time.
        dispatchChronometerTick();
        updateText(base);
    }

    /**
     * Return the base time as set through {@link #setBase}
     *
     * @return The base time
     */
    public long getBase() {
        return mBase;
    }

    /**
     * Set the mode of the Chronometer
     *
     * @param mode The mode
     */
    public void setMode(int mode) {
        // Nothing is restarted here. The mode is read again on the next running-state change,
        // which picks both the start path and the stop path.
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Set the listener that receive a notification everytime the chronometer reach
     * a particular time.
     *
     * @param listener The chronometer tick listener
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    /**
     * Return the currently set listener
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    /**
     * Start the count-up or the count-down, according to the current mode
     *
     * @return True if the count has started, false if it cannot start
     */
    public boolean start() {
        boolean r = true;
        // If it is in count-down mode and we don't have a time entered yet
        if (mode == MODE_COUNT_DOWN && mBase == 0) {
            // A count-down of zero is refused, and no state changes.
            r = false;
        } else {
            // Setting mStarted alone does not start counting; the window must also be visible.
            mStarted = true;
            updateRunning();
        }
        return r;
    }

    /**
     * Stops the chronometer from counting, whether it was the count-up or the count-down
     */
    public void stop() {
        mStarted = false;
        updateRunning();
    }

    /**
     * Set if the chronometer is running or not.
     *
     * @param running Boolean
     */
    public void setStarted(boolean running) {
        mStarted = running;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching counts as hidden, so ticks or the count-down are stopped.
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE counts as shown; INVISIBLE and GONE both pause counting.
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    /**
     * Update the text in the view
     *
     * @param now Current elapsed time
     */
    private synchronized void updateText(long now) {
        // In count-up mode, subtract the base time; in count-down mode, the given time is the remaining time
        long elapsedTime = mode == MODE_COUNT_UP ? now - mBase : now;
        showTime(elapsedTime);
    }

    /**
     * Given the elapsed time, show it in the TextView
     *
     * @param timeElapsed The elapsed time
     */
    public void showTime(long timeElapsed) {
        // Example: 3723456 ms gives 1 h, 2 min, 3 s and 45 hundredths, shown as "01:02:03.45".
        DecimalFormat f = new DecimalFormat("00");
        // Calculate the number of hours
        int hours = (int) (timeElapsed / (3600 * 1000));
        // Calculate the number of minutes
        int minutes = (int) ((timeElapsed % (3600 * 1000)) / (60 * 1000));
        // Calculate the number of seconds
        int seconds = (int) ((timeElapsed % (60 * 1000)) / 1000);
        // Calculate the number of hundredths of a second
        int mill = (int) timeElapsed % 1000 / 10;

        // With no hours, the text is "MM:SS.hh". ChronometerView tells the two forms apart by
        // counting the ':' parts.
        String hoursSpan = "";
        // If needed, add the number of hours
        if (hours > 0) {
            hoursSpan = f.format(hours) + ":";
        }
        // Add the number of minutes and seconds
        String minutesSpan = f.format(minutes) + ":";
        String secondsSpan = f.format(seconds) + ".";
        // Add the milliseconds
        String millSpan = f.format(mill);

        // Create the text span according to the fact we have to show the hours or not
        Spannable span;
        if (hoursSpan.equals("")) {
            span = new SpannableString(minutesSpan + secondsSpan + millSpan);
        } else {
            span = new SpannableString(hoursSpan + minutesSpan + secondsSpan + millSpan);
        }
        // Each span starts where the previous segment ended. Hours and minutes are black, seconds
        // light, and hundredths thin.
        int index = 0;
        // If we need to show the hours :
        if (!hoursSpan.equals("")) {
            // Apply the HOURS typeface
            span.setSpan(robotoBlack, index, index + hoursSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Increment the starting point of the spans
            index += hoursSpan.length();

            // Apply the MINUTES typeface
            span.setSpan(robotoBlack, index, index + minutesSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Increment the starting point of the spans
            index += minutesSpan.length();

            // Apply the SECONDS typeface
            span.setSpan(robotoLight, index, index + secondsSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Increment the starting point of the spans
            index += secondsSpan.length();

            // Apply the MILLISECONDS typeface
            span.setSpan(robotoThin, index, index + millSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Apply the MINUTES typeface
            span.setSpan(robotoBlack, index, index + minutesSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Increment the starting point of the spans
            index += minutesSpan.length();

            // Apply the SECONDS typeface
            span.setSpan(robotoLight, index, index + secondsSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Increment the starting point of the spans
            index += secondsSpan.length();

            // Apply the MILLISECONDS typeface
            span.setSpan(robotoThin, index, index + millSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Set the resulting spannable in the TextView
        setText(span);
    }

    /**
     * Update the chronometer state
     */
    private void updateRunning() {
        boolean running = mVisible && mStarted;
        // Do an action if the chronometer state is different from the current state
        if (running != mRunning) {
            if (running) {
                dispatchChronometerTick();
                // If it is in count-up mode, post the TICK message to the handler after 10 ms (will show the milliseconds)
                if (mode == MODE_COUNT_UP) {
                    updateText(SystemClock.elapsedRealtime());
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 10);
                // If it is in count-down mode, start a countdown
                } else {
                    // The timer runs from mBase, which onTick keeps at the remaining time, so a
                    // start after a stop resumes from the time shown.
                    cdt = new CountDownTimer(mBase, 10) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The value passed in is the remaining time in ms, which count-down
                            // mode shows directly and keeps as the base.
                            mBase = millisUntilFinished;
                            updateText(millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            // The last onTick need not land on zero, so the final display is
                            // forced to zero, where the count-down stands.
                            mBase = 0;
                            updateText(0);
                            // Clearing mStarted first means the next start() builds a new timer.
                            stop();
                            onCountDownFinished();
                        }
                    };
                    cdt.start();
                }
            } else {
                // If it is in count-up mode, remove the post of the TICK message
                if (mode == MODE_COUNT_UP) {
                    mHandler.removeMessages(TICK_WHAT);
                }
                // Stop the countdown, also one whose mode was switched to count-up while it ran
                if (cdt != null) {
                    cdt.cancel();
                }
            }
            mRunning = running;
        }
    }

    /**
     * Method called when the countdown is finished. Depending of the user preferences, a sound is played, the phone vibrates or both.
     */
    private void onCountDownFinished() {
        // The preference is stored as a string. "0", the default, or any value other than 1 to 3
        // gives no sound or vibration, but the end listener is still called.
        int response = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.preference_chrono_key), "0"));
        switch (response) {
        case SOUND_MODE:
            // The default alarm ringtone falls back to the notification ringtone. Nothing plays if
            // both are null.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            // If getting the alarm Ringtone returned null, pick the notification ringtone
            if (r == null) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                r = RingtoneManager.getRingtone(getContext(), notification);
            }
            // Play the Ringtone
            if (r != null) {
                r.play();
            }
            break;
        case VIBRATE_MODE:
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1s
            v.vibrate(1000);
            break;
        case SOUND_AND_VIBRATE_MODE:
            Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Ringtone rSound = RingtoneManager.getRingtone(getContext(), notifSound);
            // If getting the alarm Ringtone returned null, pick the notification ringtone
            if (rSound == null) {
                notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                rSound = RingtoneManager.getRingtone(getContext(), notifSound);
            }
            // Play the Ringtone
            if (rSound != null) {
                rSound.play();
            }
            Vibrator vibratorVib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1s
            vibratorVib.vibrate(1000);
            break;
        }
        // Tell the ChronometerView that the Chronometer is finished
        mListener.onChronoEnd();
    }

    /**
     * Fires the event {@link OnChronometerTickListener#onChronometerTick}.
     */
    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    /**
     * Set the listener that will fire a method adapted to the event when the Chronometer is finished.
     *
     * @param listener The OnChronoEndedListener
     */
    public void setChronoEndListener(ChronometerView.OnChronoEndedListener listener) {
        mListener = listener;
    }
}
