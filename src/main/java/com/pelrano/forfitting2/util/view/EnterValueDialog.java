package com.pelrano.forfitting2.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.pelrano.forfitting2.R;

import kankan.wheel.widget.WheelView;

/**
 * Picks a whole number with one wheel. OK passes the wheel's index to the listener.
 */
public class EnterValueDialog extends Dialog {

    public static final int DIALOG_TYPE_FOOD = 0;
    public static final int DIALOG_TYPE_AGE = 3;
    public static final int DIALOG_TYPE_MUSCLES = 4;

    private static final int LIMIT_FOOD_GRS = 1000;
    private static final int LIMIT_AGE = 100;
    // None to all ten muscle groups.
    private static final int LIMIT_MUSCLES = 11;

    private WheelView wheelValue;
    private OnValueSetListener listener;

    /**
     * Constructor.
     *
     * @param context The context of the host activity.
     * @param typeDialog The mode of the dialog: DIALOG_TYPE_FOOD, DIALOG_TYPE_AGE or DIALOG_TYPE_MUSCLES
     * @param initialValue The initial value that the dialog will show.
     */

    public EnterValueDialog(Context context, int typeDialog, int initialValue) {

        super(context, R.style.FittingDialogTheme);
        setContentView(R.layout.float_values_dialog);
        setCancelable(false);

        int maxValue = 0;

        switch (typeDialog) {
            case DIALOG_TYPE_FOOD:
                maxValue = LIMIT_FOOD_GRS;
                break;

            case DIALOG_TYPE_AGE:
                maxValue = LIMIT_AGE;
                break;

            case DIALOG_TYPE_MUSCLES:
                maxValue = LIMIT_MUSCLES;
                break;

            default:
                break;
        }

        // One wheel only: the text and the second wheel of the layout are not used.
        findViewById(R.id.value_enter_text).setVisibility(View.GONE);
        findViewById(R.id.second_value_enter_wheel).setVisibility(View.GONE);

        wheelValue = (WheelView) findViewById(R.id.value_enter_wheel);
        wheelValue.setVisibleItems(3);
        wheelValue.setViewAdapter(new SimpleWheelAdapter(maxValue, context));
        wheelValue.setCurrentItem(initialValue);
        wheelValue.requestLayout();

        Button okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onValueSet(wheelValue.getCurrentItem());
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

    public void setOnValueSetListener(OnValueSetListener listener) {
        this.listener = listener;
    }

    public interface OnValueSetListener {
        public void onValueSet(int value);
    }
}
