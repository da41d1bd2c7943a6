/*
 * Tests the splash screen's start-up paths under Robolectric: first start, later start and restart
 * after a language change. On a first start the splash asks for a language, imports the chosen
 * language's exercise and food catalogues and the example routines and menus, then opens the home
 * screen; firstStart drives that flow and awaitStarted polls until the splash starts its next
 * screen. The tests compare table counts against the bundled CSV assets read by rows, and reset
 * the database after each test.
 */
package com.pelrano.forfitting2.home;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.util.file.CSVReader;
import com.pelrano.forfitting2.util.language.LanguageSelectionActivity;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitAppSplashActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Lets the splash's timer and background work run until it starts a screen. */
    private static Intent awaitStarted(Activity splash) throws Exception {
        // Import runs in the background, so the looper is advanced in 100 ms steps and the thread
        // sleeps briefly between checks, for at most 60 seconds.
        long deadline = System.currentTimeMillis() + 60000;
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            assertTrue("nothing started", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return next;
    }

    /** The data rows of a catalogue file. */
    private static List<String[]> rows(String asset) throws Exception {
        CSVReader reader = new CSVReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open(asset), "UTF-8"));
        // The first line of each catalogue is a header and is skipped.
        reader.readNext();
        List<String[]> rows = new ArrayList<String[]>();
        String[] row;
        while ((row = reader.readNext()) != null) {
            rows.add(row);
        }
        reader.close();
        return rows;
    }

    /** A first start: the splash asks for the language, then imports and opens the home screen. */
    private static Intent firstStart(int language) throws Exception {
        Activity splash = Robolectric.buildActivity(FitAppSplashActivity.class).setup().get();
        Intent asked = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageSelectionActivity.class.getName(), asked.getComponent().getClassName());
        // The flag marks this as the first-start prompt rather than a language change from the
        // settings.
        assertTrue(asked.getBooleanExtra("initialLanguageSelection", false));
        LanguageSelectionActivity list = Robolectric.buildActivity(LanguageSelectionActivity.class,
                asked).setup().get();
        shadowOf(list.getListView()).performItemClick(language);
        // The list activity's result code is passed back to the splash by hand; no data intent is
        // needed.
        shadowOf(splash).receiveResult(asked, shadowOf(list).getResultCode(), null);

        Intent home = awaitStarted(splash);
        assertEquals(FitAppHomeTabsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return home;
    }

    @Test
    public void firstStartImportsTheChosenLanguageAndOpensTheProfile() throws Exception {
        // Row 1 of the language list is Spanish, the "es" entry of the languages array below.
        Intent next = firstStart(1);

        List<String[]> exercises = rows("db_exercises_es.csv");
        assertEquals(exercises.size(), count("SELECT COUNT(*) FROM ejercicios"));
        // Exercises are inserted in file order, so id 1 holds the first catalogue row.
        assertEquals(exercises.get(0)[0], text("SELECT nombre FROM ejercicios WHERE _id = 1"));
        assertEquals(rows("db_food_es.csv").size(), count("SELECT COUNT(*) FROM alimentos"));
        // The example data adds 23 template routines and 3 template menus.
        assertEquals(23, count("SELECT COUNT(*) FROM rutinas WHERE esPlantilla = 1"));
        assertEquals(3, count("SELECT COUNT(*) FROM menus WHERE esPlantilla = 1"));

        FitAppHomeTabsActivity home = Robolectric.buildActivity(FitAppHomeTabsActivity.class, next)
                .setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_content)
                instanceof FitAppUserProfileFragment);
        // The home screen uses the chosen language, so the profile tab reads "Perfil".
        assertEquals("Perfil", ((Button) home.findViewById(R.id.homeSelector)).getText().toString());
        assertEquals(text("SELECT nombre FROM rutinas WHERE _id = 1"), home.getString(R.string.routine_exmaple_1));
    }

    @Test
    public void everyLanguageImportsItsWholeCatalogueAndTheExamplesFindTheirRows() throws Exception {
        String[] languages = {"en", "es", "fr", "it", "pt"};
        for (int language : new int[] {0, 2, 3, 4}) {
            // Each round starts from an empty database and cleared preference flags so the splash
            // behaves as on a first start.
            TestSupport.resetDatabase();
            RuntimeEnvironment.getApplication().deleteDatabase("com.startcaps.fitapp.DATABASE.db");
            for (String prefs : new String[] {"com.startcaps.forfitting2.savedata", "csvPreferences"}) {
                RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE)
                        .edit().clear().commit();
            }
            firstStart(language);

            List<String[]> exercises = rows("db_exercises_" + languages[language] + ".csv");
            int muscles = 0;
            for (String[] row : exercises) {
                // Each row's columns after the first five are muscles, and each becomes one muscle
                // link row.
                muscles += row.length - 5;
            }
            assertEquals(exercises.size(), count("SELECT COUNT(*) FROM ejercicios"));
            assertEquals(muscles, count("SELECT COUNT(*) FROM musculosEnEjercicio"));
            assertEquals(rows("db_food_" + languages[language] + ".csv").size(),
                    count("SELECT COUNT(*) FROM alimentos"));
            // Every exercise and food that the example routines and menus name is there.
            assertEquals(113, count("SELECT COUNT(*) FROM ejerciciosRutina"));
            assertEquals(24, count("SELECT COUNT(*) FROM alimentosEnComida"));
        }
    }

    @Test
    public void laterStartWaitsForTheTimer() {
        Context app = RuntimeEnvironment.getApplication();
        // These flags tell the splash that the language is chosen and the catalogue and examples
        // are installed, so it neither prompts nor imports.
        app.getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE).edit()
                .putBoolean("languageSelected", true).commit();
        app.getSharedPreferences("csvPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("csvInstalled", true).putBoolean("examplesInstalled", true).commit();

        Activity splash = Robolectric.buildActivity(FitAppSplashActivity.class).setup().get();
        // Nothing starts until the timer fires; three seconds of looper time is enough for it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FitAppHomeTabsActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No import ran, so the exercise table stays empty.
        assertEquals(0, count("SELECT COUNT(*) FROM ejercicios"));
    }

    @Test
    public void languageChangedInTheSettingsRenamesTheCatalogue() throws Exception {
        ActivityController<FitAppHomeTabsActivity> home = Robolectric.buildActivity(
                FitAppHomeTabsActivity.class, firstStart(0)).setup();
        int exercises = count("SELECT COUNT(*) FROM ejercicios");

        // The settings' language entry opens the list without the first-start flag.
        LanguageSelectionActivity list = Robolectric.buildActivity(LanguageSelectionActivity.class)
                .setup().get();
        // Row 2 is French; this instance was started without the first-start flag.
        shadowOf(list.getListView()).performItemClick(2);
        // On resume the home screen notices the new language, finishes itself and starts the
        // splash with the newLanguage flag.
        home.pause().resume();
        Intent restart = shadowOf(home.get()).getNextStartedActivity();
        assertTrue(home.get().isFinishing());
        assertTrue(restart.getBooleanExtra("newLanguage", false));

        Activity splash = Robolectric.buildActivity(FitAppSplashActivity.class, restart).setup().get();
        assertEquals(FitAppHomeTabsActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        // The restart renames rows in place: the count stays the same while the first exercise and
        // food take their names from the French files.
        assertEquals(exercises, count("SELECT COUNT(*) FROM ejercicios"));
        assertEquals(rows("db_exercises_fr.csv").get(0)[0], text("SELECT nombre FROM ejercicios WHERE _id = 1"));
        assertEquals(rows("db_food_fr.csv").get(0)[0], text("SELECT nombre FROM alimentos WHERE _id = 1"));
        assertEquals(splash.getString(R.string.routine_exmaple_1), text("SELECT nombre FROM rutinas WHERE _id = 1"));
        // The French resources are now in use, so the profile tab reads "Profil".
        assertEquals("Profil", splash.getString(R.string.tab_profile));
    }
}
