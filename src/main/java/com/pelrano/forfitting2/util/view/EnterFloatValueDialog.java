/*
 * Shows a non-cancelable dialog for picking a decimal value with two wheels: a whole part and a
 * fraction part. The size of the whole-number wheel depends on the dialog type and, for measures
 * and weights, on the stored unit preference. Both wheels start from the initial value through
 * Utils.wholePart and Utils.floatPart. OK dismisses the dialog and passes Utils.toFloat of the two
 * wheel indices to the listener.
 */
package com.pelrano.forfitting2.util.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;

import kankan.wheel.widget.WheelView;

public class EnterFloatValueDialog extends Dialog {
    
    /**
     * Dialog types. Each one selects a size for the whole-number wheel in the switch below.
     */
    public static final int DIALOG_TYPE_FOOD = 0;
    public static final int DIALOG_TYPE_MEASURE = 1;
    public static final int DIALOG_TYPE_WEIGHT = 2;
    
    private static final int LIMIT_FOOD_GRS = 1000;
    private static final int LIMIT_WEIGHT_KG = 500;
    private static final int LIMIT_WEIGHT_LBS = 1100;
    private static final int LIMIT_MEASURE_CM = 300;
    private static final int LIMIT_MEASURE_IN = 120;
    private static final int LIMIT_FLOAT = 10;

    private WheelView wheelValue;
    private WheelView wheelFloatValue;
    private OnFloatValueSetListener listener;
    
    /**
     * Constructor.
     * 
     * @param context The context of the host activity.
     * @param typeDialog The mode of the dialog. It can be one of DIALOG_TYPE_FOOD, DIALOG_TYPE_MEASURE or DIALOG_TYPE_WEIGHT
     * @param initialValue The initial value that the dialog will show.
     */

    public EnterFloatValueDialog(Context context, int typeDialog, float initialValue) {
        
        super(context, R.style.FittingDialogTheme);
        setContentView(R.layout.float_values_dialog);
        setCancelable(false);
        
        // Stays 0 when typeDialog matches none of the three types, giving the whole-number wheel
        // an adapter sized 0.
        int maxValue = 0;
        String text = "";
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unit preference is read as a string. "0", which is also the default, selects metric
        // limits; any other number selects imperial ones.
        int prefUnit = Integer.valueOf(prefs.getString(
            context.getString(R.string.preference_units_key), "0"));
        
        switch (typeDialog) {
            // Maximum value for integer digit of foods (in grs)
            case DIALOG_TYPE_FOOD:
                maxValue = LIMIT_FOOD_GRS;
                break;
                
            case DIALOG_TYPE_MEASURE:
                // For example, unit "0" gives 300 for a measure, while any other unit gives 120.
                // Food stays at 1000 whatever the unit.
                maxValue = prefUnit == 0 ? LIMIT_MEASURE_CM : LIMIT_MEASURE_IN;
                break;
                
            case DIALOG_TYPE_WEIGHT:
                maxValue = prefUnit == 0 ? LIMIT_WEIGHT_KG : LIMIT_WEIGHT_LBS;
                break;
                
            default:
                break;
        }
         
        TextView valueText = (TextView) findViewById(R.id.value_enter_text);
        // text is never changed after being initialised, so the label is always cleared.
        valueText.setText(text);
        
        wheelValue = (WheelView) findViewById(R.id.value_enter_wheel);
        wheelValue.setVisibleItems(3);
        wheelValue.setViewAdapter(new SimpleWheelAdapter(maxValue, context));
        // The initial value is split into the two wheel indices by Utils.wholePart and
        // Utils.floatPart.
        wheelValue.setCurrentItem(Utils.wholePart(initialValue));
        wheelValue.requestLayout();

        wheelFloatValue = (WheelView) findViewById(R.id.second_value_enter_wheel);
        wheelFloatValue.setVisibleItems(3);
        // The fraction wheel has the same fixed size, LIMIT_FLOAT, for every dialog type.
        wheelFloatValue.setViewAdapter(new SimpleWheelAdapter(LIMIT_FLOAT, context));
        wheelFloatValue.setCurrentItem(Utils.floatPart(initialValue));
        wheelFloatValue.requestLayout();
        
        Button okButton = (Button) findViewById(R.id.buttonOk);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the value is read and reported.
                // setOnFloatValueSetListener must have been called before OK is pressed.
                dismiss();
                int value1 = wheelValue.getCurrentItem();
                int value2 = wheelFloatValue.getCurrentItem();
                
                listener.onFloatValueSet(Utils.toFloat(value1, value2));
            }
        });

        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                cancel();
            }
        });
    }
    
    public void setOnFloatValueSetListener(OnFloatValueSetListener listener) {
        this.listener = listener;
    }
    
    public interface OnFloatValueSetListener {
        public void onFloatValueSet(float value);
    }
}
