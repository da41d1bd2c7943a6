/*
 * Runs FitAppExamplesInstaller against a seeded catalogue and checks the example routines and
 * menus it writes, then checks that updateExamples renames them after the app language changes.
 * Each installer reports completion through the callback passed to its constructor. The test
 * counts those calls and polls until the expected count arrives.
 */
package com.pelrano.forfitting2.util.installer;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FitAppExamplesInstallerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every installer built in a test, so the count carries across runs: 1 after
     * installing, 2 after updating.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @After
    public void tearDown() throws Exception {
        // The language goes back to English so that later tests read English strings.
        Utils.changeApplicationLanguage(context, "en");
        TestSupport.resetDatabase();
    }

    private FitAppExamplesInstaller installer() {
        // Completion increments calls; the test waits for that increment instead of reading
        // results straight after the call.
        return new FitAppExamplesInstaller(context, calls::incrementAndGet);
    }

    private void await(int expectedCalls) throws Exception {
        // Polls until the completion count equals the expected value.
        TestSupport.idleUntil(() -> calls.get() == expectedCalls);
    }

    @Test
    public void installsTheExamplesAndRenamesThemForANewLanguage() throws Exception {
        SQLiteDatabase db = db();
        // A catalogue whose first 150 exercises and 200 foods exist: the rest are skipped.
        for (int i = 1; i <= 150; i++) {
            db.execSQL("INSERT INTO ejercicios (nombre, idTipoEjercicio) VALUES ('e" + i + "', 1)");
        }
        for (int i = 1; i <= 200; i++) {
            db.execSQL("INSERT INTO alimentos (nombre) VALUES ('f" + i + "')");
        }

        installer().installExamples();
        await(1);

        // Expected counts for the seeded catalogue: 23 template routines, 3 template menus and 12
        // comidas rows.
        assertEquals(23, count("SELECT COUNT(*) FROM rutinas WHERE esPlantilla = 1"));
        assertEquals(3, count("SELECT COUNT(*) FROM menus WHERE esPlantilla = 1"));
        assertEquals(12, count("SELECT COUNT(*) FROM comidas"));
        // No row points past the seeded ids, which stop at 150 exercises and 200 foods.
        assertEquals(0, count("SELECT COUNT(*) FROM ejerciciosRutina WHERE idEjercicio > 150"));
        assertEquals(0, count("SELECT COUNT(*) FROM alimentosEnComida WHERE idAlimento > 200"));
        assertTrue(count("SELECT COUNT(*) FROM ejerciciosRutina") > 23);
        // _id 1 is the first example routine, since the database starts empty.
        assertEquals("Example routine 1", text("SELECT nombre FROM rutinas WHERE _id = 1"));
        assertEquals("15x15x15x15x15", text("SELECT repeticionesProg FROM ejerciciosRutina "
                + "WHERE idRutina = 1 AND idEjercicio = 68"));
        // The installed flag is kept in the csvPreferences file.
        assertTrue(context.getSharedPreferences("csvPreferences", Context.MODE_PRIVATE)
                .getBoolean("examplesInstalled", false));

        Utils.changeApplicationLanguage(context, "pt");
        installer().updateExamples();
        // Waits for the second completion, which comes from the update.
        await(2);

        // The same rows now hold the Portuguese names.
        assertEquals("Rotina de exemplo 1", text("SELECT nombre FROM rutinas WHERE _id = 1"));
        assertEquals("Menu de exemplo 3", text("SELECT nombre FROM menus WHERE _id = 3"));
    }
}
