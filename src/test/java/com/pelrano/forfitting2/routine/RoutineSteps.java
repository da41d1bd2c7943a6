package com.pelrano.forfitting2.routine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

/** Shared steps of the workout tests: catalogue rows, popups, dialogs and wheels. */
public final class RoutineSteps {

    private RoutineSteps() {
    }

    /** Inserts a catalogue exercise and returns its id. */
    public static int exercise(String name, int group, int type, int own) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", name);
        if (group != 0) {
            cv.put("idGrupoMuscular", group);
        }
        cv.put("idTipoEjercicio", type);
        cv.put("creadoPorUsuario", own);
        return (int) TestSupport.db().insert("ejercicios", null, cv);
    }

    /** Inserts a template with one exercise row of the given programme and returns its id. */
    public static int template(String name, int idEx, ContentValues row) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", name);
        cv.put("esPlantilla", 1);
        int id = (int) TestSupport.db().insert("rutinas", null, cv);
        row.put("idRutina", id);
        row.put("idEjercicio", idEx);
        TestSupport.db().insert("ejerciciosRutina", null, row);
        return id;
    }

    public static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the last dropdown or options popup. */
    public static void popupPick(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listPopup);
        list.performItemClick(null, position, 0);
        idle();
    }

    /** Picks an item of the last list dialog. */
    public static void dialogPick(int position) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
        idle();
    }

    /** Sets the wheels of the last dialog, in their order, and taps OK. */
    public static void dialogOk(int[] wheelIds, int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < values.length; i++) {
            ((WheelView) dialog.findViewById(wheelIds[i])).setCurrentItem(values[i]);
        }
        dialog.findViewById(R.id.buttonOk).performClick();
        idle();
    }

    /** Sets the reps, weight and tenths wheels of a perform screen. */
    public static void setSet(Activity screen, int reps, int weight, int tenths) {
        ((WheelView) screen.findViewById(R.id.fragment_exerciser_pickerReps)).setCurrentItem(reps);
        ((WheelView) screen.findViewById(R.id.fragment_exerciser_pickerWeight)).setCurrentItem(weight);
        ((WheelView) screen.findViewById(R.id.fragment_exerciser_pickerFloat)).setCurrentItem(tenths);
    }

    public static final int[] VALUE = {R.id.value_enter_wheel, R.id.second_value_enter_wheel};
    public static final int[] SETS = {R.id.fragment_exerciser_pickerReps, R.id.fragment_exerciser_pickerWeight,
        R.id.fragment_exerciser_pickerFloat};
}
