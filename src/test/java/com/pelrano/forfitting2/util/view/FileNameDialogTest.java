/*
 * Robolectric tests that save through FileNameDialog by typing a name into its field and clicking
 * OK, then check the files it leaves on external storage. setUp seeds three exercises, two muscle
 * links for the first one, and two foods, with one exercise and one food marked eliminado. One
 * test parses the exported exercise and food CSV files back. The other saves a database backup,
 * empties the exercises table and imports the backup again.
 */
package com.pelrano.forfitting2.util.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.file.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class FileNameDialogTest {

    private Activity activity;
    private File dir;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder both tests read from; the dialog is never given it, so the tests rely on it
        // writing there.
        dir = new File(Environment.getExternalStorageDirectory(), "4Fitting2");
        // The first name holds a comma and double quotes, so the export has to quote and escape
        // it. 'Run' has a null description and group, to check empty output. 'Old' has eliminado 1
        // and must not be exported.
        TestSupport.db().execSQL("INSERT INTO ejercicios (nombre, descripcion, idGrupoMuscular,"
            + " idTipoEjercicio, creadoPorUsuario, eliminado) VALUES ('Curl, \"hammer\"', 'Arms',"
            + " 6, 1, 1, 0), ('Run', NULL, NULL, 3, 0, 0), ('Old', '', 1, 2, 0, 1)");
        TestSupport.db().execSQL("INSERT INTO musculosEnEjercicio (idEjercicio, idMusculo)"
            + " VALUES (1, 5), (1, 4)");
        // 'Gone' is deleted and must not appear in the export. Egg's whole numbers and its 0 check
        // the decimal form of the written values.
        TestSupport.db().execSQL("INSERT INTO alimentos (nombre, proteinasKg, proteinasLbs,"
            + " carbohidratosKg, carbohidratosLbs, grasasKg, grasasLbs, caloriasKg, caloriasLbs,"
            + " descripcion, eliminado) VALUES ('Egg', 12.6, 0.4, 1.1, 0, 10, 0.3, 155, 5.5,"
            + " 'Dairy', 0), ('Gone', 1, 1, 1, 1, 1, 1, 1, 1, '', 1)");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * The type picks what is saved. Clicking OK both names and performs the save, so the files
     * exist by the time this returns.
     */
    private void save(int type, String name) {
        FileNameDialog dialog = new FileNameDialog(activity, type);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.fileNameEdit)).setText(name);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * Reads the file as UTF-8 and skips the first row as a header, so the caller's first readNext
     * gives the first data row. The caller closes the reader.
     */
    private static CSVReader read(File file) throws Exception {
        CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file),
            Charset.forName("UTF-8")));
        reader.readNext();
        return reader;
    }

    @Test
    public void exportsExercisesAndFoodAsTheImportReadsThem() throws Exception {
        // The one name "mine" gives two files, one with the _exercises suffix and one with the
        // _food suffix.
        save(FileNameDialog.TYPE_EXERCISES_AND_FOOD, "mine");
        assertEquals(activity.getString(R.string.export_done), ShadowToast.getTextOfLatestToast());

        CSVReader exercises = read(new File(dir, "mine_exercises.csv"));
        // The comma and quotes survive the round trip. Group, type and created-by-user are written
        // as localized strings, and each muscle of the exercise follows as an extra column.
        assertArrayEquals(new String[] {"Curl, \"hammer\"", "Arms",
            activity.getString(R.string.biceps_group), activity.getString(R.string.ex_type_reps_weight),
            activity.getString(R.string.yes), activity.getString(R.string.forearm_group),
            activity.getString(R.string.triceps_group)}, exercises.readNext());
        // A null description becomes an empty field, and a null group becomes the none label. With
        // no muscles, the row stops after five columns.
        assertArrayEquals(new String[] {"Run", "", activity.getString(R.string.none),
            activity.getString(R.string.ex_type_cardio), activity.getString(R.string.no)},
            exercises.readNext());
        // 'Old' is deleted, so the file ends after two rows.
        assertNull(exercises.readNext());
        exercises.close();

        CSVReader food = read(new File(dir, "mine_food.csv"));
        // 0 and 10 come back as 0.0 and 10.0. The row has ten columns, with no eliminado column.
        assertArrayEquals(new String[] {"Egg", "12.6", "0.4", "1.1", "0.0", "10.0", "0.3", "155.0", "5.5",
            "Dairy"},
            food.readNext());
        assertNull(food.readNext());
        food.close();
    }

    @Test
    public void savedBackupLoadsBack() throws Exception {
        // Unlike the export, the name is used as given, extension included.
        save(FileNameDialog.TYPE_BACKUP, "backup.db");
        assertEquals(activity.getString(R.string.backup_saved), ShadowToast.getTextOfLatestToast());

        // Emptied so that the count below can only come from the import.
        TestSupport.db().execSQL("DELETE FROM ejercicios");
        SQLiteDatabaseHelper.getInstance(activity).importDatabase(
            new File(dir, "backup.db").getAbsolutePath());

        // The count is three, which includes the deleted 'Old', so the backup holds the whole
        // table and not only the rows the export keeps.
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM ejercicios"));
    }
}
