package com.pelrano.forfitting2.measures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.home.FitAppHomeTabsActivity;

import kankan.wheel.widget.WheelView;

/** Hosts tab pages in a plain FragmentActivity and enters numbers through the app's dialog. */
public final class Pages {

    private Pages() {
    }

    public static FragmentActivity host(Fragment... pages) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        for (Fragment page : pages) {
            LinearLayout slot = new LinearLayout(activity);
            slot.setId(View.generateViewId());
            root.addView(slot);
            activity.getSupportFragmentManager().beginTransaction().add(slot.getId(), page).commit();
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hosts the page and takes it away again before its background query ends. */
    public static void leftBeforeItsQueryEnds(Fragment page) throws Exception {
        TestSupport.whileDatabaseHeld(() -> {
            FragmentActivity activity = host(page);
            activity.getSupportFragmentManager().beginTransaction().remove(page).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        });
        TestSupport.idleUntil(TestSupport::tasksIdle);
    }

    /** The home screen on one of its tabs (2 measures, 4 stats), picked from its tab list. */
    public static FragmentActivity homeTab(int tab) {
        FragmentActivity home = Robolectric.buildActivity(FitAppHomeTabsActivity.class).setup().get();
        pickTab(home, tab);
        return home;
    }

    /** Picks a tab of the home screen from its tab list. */
    public static void pickTab(FragmentActivity home, int tab) {
        home.findViewById(R.id.homeSelector).performClick();
        ListView tabs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
            .getContentView().findViewById(R.id.listPopup);
        shadowOf(tabs).performItemClick(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the units to inches and pounds, for the pages hosted next. */
    public static void imperial() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_units_key), "1")
            .commit();
    }

    /** Taps the value, turns the two wheels of the number dialog to it and presses OK. */
    public static void enter(View value, float number) {
        value.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int tenths = Math.round(number * 10);
        ((WheelView) dialog.findViewById(R.id.value_enter_wheel)).setCurrentItem(tenths / 10);
        ((WheelView) dialog.findViewById(R.id.second_value_enter_wheel)).setCurrentItem(tenths % 10);
        dialog.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
