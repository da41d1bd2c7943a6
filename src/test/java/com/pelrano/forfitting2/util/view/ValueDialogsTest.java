package com.pelrano.forfitting2.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.routine.ExerciseSet;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ValueDialogsTest {

    private Activity activity;
    private final int[] got = new int[2];
    private final float[] gotFloat = new float[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arrays start at 0, which could be a real value, so -1 marks that no callback came.
        got[0] = got[1] = -1;
    }

    /** Taps the item below the current one, so the wheel moves one up. */
    private static void pickNext(Dialog dialog, int wheelId) {
        ((WheelView) dialog.findViewById(wheelId)).getChildAt(2).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void valueDialogPassesThePickedNumber() {
        // The wheel starts at 2, so a single pickNext has to deliver 3.
        EnterValueDialog dialog = new EnterValueDialog(activity, EnterValueDialog.DIALOG_TYPE_MUSCLES, 2);
        dialog.setOnValueSetListener(value -> got[0] = value);
        dialog.show();

        pickNext(dialog, R.id.value_enter_wheel);
        click(dialog, R.id.buttonOk);

        assertEquals(3, got[0]);
        // OK dismisses the dialog after the listener has run.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timeDialogPassesBothWheels() {
        // The dialog starts at 2 and 59, one value on each wheel.
        EnterTimeDialog dialog = new EnterTimeDialog(activity, EnterTimeDialog.DIALOG_TYPE_MINUTES, 2, 59);
        dialog.setOnTimeSetListener((first, second) -> {
            got[0] = first;
            got[1] = second;
        });
        dialog.show();

        pickNext(dialog, R.id.value_enter_wheel);
        // 59 is the last second: there is nothing below it to pick.
        pickNext(dialog, R.id.second_value_enter_wheel);
        click(dialog, R.id.buttonOk);

        assertEquals(3, got[0]);
        // The tapped child past the end is an empty item, and its index is out of range, which
        // WheelView.setCurrentItem ignores, so the value stays 59.
        assertEquals(59, got[1]);
    }

    @Test
    public void floatDialogKeepsTenthsInPounds() {
        // commit() stores the units choice before the dialog is built, so the dialog works in
        // pounds from the start.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(activity.getString(R.string.preference_units_key), "1").commit();
        // 700 lb is past the kilogram limit of the weight wheel.
        EnterFloatValueDialog dialog = new EnterFloatValueDialog(activity, EnterFloatValueDialog.DIALOG_TYPE_WEIGHT, 700.5f);
        dialog.setOnFloatValueSetListener(value -> gotFloat[0] = value);
        dialog.show();

        // The second wheel holds tenths, so one step moves .5 to .6.
        pickNext(dialog, R.id.second_value_enter_wheel);
        click(dialog, R.id.buttonOk);

        // The delta absorbs the float rounding of 700.6.
        assertEquals(700.6f, gotFloat[0], 0.001f);
    }

    @Test
    public void setsDialogEditsEachSetAndChecksThemAll() {
        // Set 2 starts at 8 reps, so the assertions below can tell whether its values came from
        // the paste.
        ExerciseSet[] sets = {new ExerciseSet(10, 0), new ExerciseSet(8, 20)};
        sets[0].setWeight(22.5f);
        // 4 is the position that the listener must get back on OK.
        ConfigureSetsDialog dialog = new ConfigureSetsDialog(activity,
            ConfigureSetsDialog.MODE_REPS_WEIGHT, 4, sets);
        dialog.setOnSetConfiguredListener(position -> got[0] = position);
        dialog.show();

        // Copy set 1, go to set 2, paste it there and add one rep.
        click(dialog, R.id.copySetImg);
        click(dialog, R.id.setRight);
        assertEquals(activity.getString(R.string.showing_set) + " 2/2",
            ((android.widget.TextView) dialog.findViewById(R.id.showSetText)).getText().toString());
        click(dialog, R.id.pasteSetImg);
        // The paste gives set 2 the copied 10 reps, and one step on the reps wheel makes 11.
        pickNext(dialog, R.id.fragment_exerciser_pickerReps);
        click(dialog, R.id.buttonOk);

        assertEquals(4, got[0]);
        // Copying leaves the source set unchanged.
        assertEquals(10, sets[0].getReps());
        assertEquals(22.5f, sets[0].getWeight(), 0.001f);
        assertEquals(11, sets[1].getReps());
        // The copied weight of 22.5 replaces set 2's own.
        assertEquals(22.5f, sets[1].getWeight(), 0.001f);
    }

    @Test
    public void setsDialogRefusesASetWithoutReps() {
        // OK is clicked while set 1 is shown, so the refusal proves that every set is checked, not
        // only the one on screen.
        ExerciseSet[] sets = {new ExerciseSet(5, 0), new ExerciseSet(0, 0)};
        ConfigureSetsDialog dialog = new ConfigureSetsDialog(activity,
            ConfigureSetsDialog.MODE_REPS_ONLY, 1, sets);
        dialog.setOnSetConfiguredListener(position -> got[0] = position);
        dialog.show();

        // When a set has no reps, OK leaves the dialog open and shows a toast instead of calling
        // the listener.
        click(dialog, R.id.buttonOk);

        assertEquals(-1, got[0]);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.enter_right_values), ShadowToast.getTextOfLatestToast());
    }
}
