/*
 * Drives FitAppFoodEatingActivity under Robolectric for a catalogue food passed as the foodId
 * extra, and checks that a save writes one alimentosEsporadicos row. The first test changes the
 * date through the date dialog across a recreation, picks grams on the wheel, and checks the
 * stored row, the toast and the result code. The second test taps Save and recreates the screen
 * early, then checks that the food still loads and that a later save stores it. tearDown resets
 * the database after each test.
 */
package com.pelrano.forfitting2.diet.food;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.diet.DietData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class FitAppFoodEatingActivityTest {

    @After
    public void tearDown() throws Exception {
        // The row counts below expect exactly one alimentosEsporadicos row, so rows left by an
        // earlier test would break them.
        TestSupport.resetDatabase();
    }

    @Test
    public void recordsACatalogueFoodEatenOnAChosenDateInGrams() throws Exception {
        int apple = DietData.food("Apple", "Fruit", 0.3f, 14, 0.2f, 52, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppFoodEatingActivity.class)
                .putExtra("foodId", apple);
        ActivityController<FitAppFoodEatingActivity> screen = Robolectric.buildActivity(FitAppFoodEatingActivity.class, intent)
                .setup();
        final TextView title = (TextView) screen.get().findViewById(R.id.menu_eating_textTitle);
        // The food's name in the title shows that the food has loaded, so the clicks below run
        // only after that.
        idleUntil(() -> "Apple".equals(title.getText().toString()));

        screen.get().findViewById(R.id.menu_eating_buttonDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone turns with the date dialog open.
        final FitAppFoodEatingActivity activity = screen.recreate().get();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Calendar.MONTH is zero-based, so March is 2 and the stored date reads back below as
        // 2024-2-9.
        picker.updateDate(2024, Calendar.MARCH, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) activity.findViewById(R.id.fragment_exerciser_pickerReps)).setCurrentItem(180);
        activity.findViewById(R.id.buttonSave).performClick();

        idleUntil(() -> count("SELECT COUNT(*) FROM alimentosEsporadicos") == 1);
        Cursor c = db().rawQuery("SELECT idAlimento, fecha, cantidadKg, cantidadLbs FROM alimentosEsporadicos", null);
        c.moveToFirst();
        assertEquals(apple, c.getInt(0));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(c.getLong(1));
        assertEquals("2024-2-9", day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH));
        assertEquals(180, c.getInt(2));
        // cantidadLbs is the grams times 0.03527396, here about 6.349, and it is compared within
        // 0.001.
        assertEquals(180 * 0.03527396, c.getDouble(3), 0.001);
        c.close();
        // The test waits for the food_done_eating toast as well as for the row.
        idleUntil(() -> activity.getString(R.string.food_done_eating).equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.buttonClose).performClick();
        // Closing the screen after a save reports RESULT_OK to the caller.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFoodSavedOrTurnedBeforeItArrivesIsLoadedAgain() throws Exception {
        int apple = DietData.food("Apple", "Fruit", 0.3f, 14, 0.2f, 52, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppFoodEatingActivity.class)
                .putExtra("foodId", apple);
        ActivityController<FitAppFoodEatingActivity> screen = Robolectric.buildActivity(FitAppFoodEatingActivity.class, intent);
        // Inside TestSupport.whileDatabaseHeld, the first Save tap and the recreation both happen
        // before the test has seen the food load. The title check after the block shows that the
        // recreated activity still loads the food.
        TestSupport.whileDatabaseHeld(() -> {
            screen.setup().get().findViewById(R.id.buttonSave).performClick();
            screen.recreate();
        });
        final TextView title = (TextView) screen.get().findViewById(R.id.menu_eating_textTitle);
        idleUntil(() -> "Apple".equals(title.getText().toString()));
        // A save made once the title shows the food must leave exactly one alimentosEsporadicos
        // row.
        screen.get().findViewById(R.id.buttonSave).performClick();
        idleUntil(() -> count("SELECT COUNT(*) FROM alimentosEsporadicos") == 1);
    }
}
