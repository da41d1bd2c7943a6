/*
 * Checks SQLiteDatabaseHelper's storage on a fresh Robolectric database: the schema it creates on
 * first open, and that a database exported to a file can be imported back. tearDown resets the
 * database after each test.
 */
package com.pelrano.forfitting2.util;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void firstOpenCreatesEveryTableEmpty() {
        String[] tables = {"ejercicios", "musculosEnEjercicio", "alimentos", "rutinas",
            "ejerciciosRutina", "menus", "comidas", "alimentosEnComida", "medidas",
            "ejerciciosEsporadicos", "alimentosEsporadicos"};
        for (String table : tables) {
            // The table name is the assertion message, so a failing count names its table.
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table));
        }
        // Counting user tables while leaving out SQLite's own tables and android_metadata shows
        // that the list above is the whole schema: one more table would make this count differ
        // from 11.
        assertEquals(11, count("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' "
                + "AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata'"));
    }

    @Test
    public void backupSavedToAFileLoadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabaseHelper helper = SQLiteDatabaseHelper.getInstance(context);
        db().execSQL("INSERT INTO rutinas (nombre, esPlantilla) VALUES ('Legs', 1)");
        File backup = new File(context.getFilesDir(), "backup.db");

        // The export comes before the delete, so the file holds the 'Legs' row.
        helper.exportDatabase(backup);
        db().execSQL("DELETE FROM rutinas");
        assertEquals(0, count("SELECT COUNT(*) FROM rutinas"));

        // importDatabase returns true on success and refills the emptied table from the file.
        assertTrue(helper.importDatabase(backup.getAbsolutePath()));
        assertEquals(1, count("SELECT COUNT(*) FROM rutinas WHERE nombre = 'Legs'"));

        // A missing file gives false and leaves the current data, still the one imported row, as
        // it was.
        assertFalse(helper.importDatabase(new File(context.getFilesDir(), "none.db").getPath()));
        assertEquals(1, count("SELECT COUNT(*) FROM rutinas"));
    }
}
