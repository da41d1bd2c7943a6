package com.pelrano.forfitting2.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrano.forfitting2.R;

import kankan.wheel.widget.WheelView;

/**
 * Picks a time with two wheels: hours and minutes, or minutes and seconds. OK passes both
 * indices to the listener.
 */
public class EnterTimeDialog extends Dialog {

    public static final int DIALOG_TYPE_HOURS = 0;
    public static final int DIALOG_TYPE_MINUTES = 1;

    private static final int LIMIT_HOURS = 24;
    private static final int LIMIT_MINUTES = 60;
    private static final int LIMIT_SECONDS = 60;

    private WheelView wheelFirst;
    private WheelView wheelSecond;
    private OnTimeSetListener listener;

    /**
     * Constructor.
     *
     * @param context The context of the host activity.
     * @param typeDialog DIALOG_TYPE_HOURS (hours and minutes) or DIALOG_TYPE_MINUTES (minutes and seconds)
     * @param first The initial hours or minutes.
     * @param second The initial minutes or seconds.
     */

    public EnterTimeDialog(Context context, int typeDialog, int first, int second) {

        super(context, R.style.FittingDialogTheme);
        setContentView(R.layout.float_values_dialog);
        setCancelable(false);

        int maxFirst = typeDialog == DIALOG_TYPE_HOURS ? LIMIT_HOURS : LIMIT_MINUTES;
        int maxSecond = typeDialog == DIALOG_TYPE_HOURS ? LIMIT_MINUTES : LIMIT_SECONDS;

        TextView separator = (TextView) findViewById(R.id.value_enter_text);
        separator.setText(":");

        wheelFirst = (WheelView) findViewById(R.id.value_enter_wheel);
        wheelFirst.setVisibleItems(3);
        wheelFirst.setViewAdapter(new SimpleWheelAdapter(maxFirst, context));
        wheelFirst.setCurrentItem(first);
        wheelFirst.requestLayout();

        wheelSecond = (WheelView) findViewById(R.id.second_value_enter_wheel);
        wheelSecond.setVisibleItems(3);
        wheelSecond.setViewAdapter(new SimpleWheelAdapter(maxSecond, context));
        wheelSecond.setCurrentItem(second);
        wheelSecond.requestLayout();

        Button okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onTimeSet(wheelFirst.getCurrentItem(), wheelSecond.getCurrentItem());
            }
        });

        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSetListener {
        public void onTimeSet(int first, int second);
    }
}
