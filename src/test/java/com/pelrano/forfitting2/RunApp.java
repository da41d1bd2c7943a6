package com.pelrano.forfitting2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as a user does: the launcher (the splash), the language list of a first start
 * (-Dlang=en, es, fr, it or pt), the catalogue import and example install, then the home screen,
 * whose texts it prints. Run with: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);

        IntentForResult next = awaitNext(splash);
        if (next.requestCode >= 0) {
            // The language list of a first start: pick one and hand the answer back.
            String lang = System.getProperty("lang", "en");
            ListActivity list = (ListActivity) open(next.intent);
            String[] codes = list.getResources().getStringArray(R.array.language_values);
            shadowOf(list.getListView()).performItemClick(Arrays.asList(codes).indexOf(lang));
            System.out.println("Language: " + lang);
            shadowOf(splash).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            next = awaitNext(splash);
        }

        Activity home = open(next.intent);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen: " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Lets the screen's timers and background work run until it starts another screen. */
    private static IntentForResult awaitNext(Activity screen) throws Exception {
        long deadline = System.currentTimeMillis() + 120000;
        IntentForResult next;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(screen.getClass().getSimpleName() + " started nothing");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return next;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
