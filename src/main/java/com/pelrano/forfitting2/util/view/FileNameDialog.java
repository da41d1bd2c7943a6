/*
 * Writes the user's data into the app's folder on external storage once a non-blank file name is
 * confirmed. The OK button dismisses the dialog and calls save, which picks the export by the type
 * given to the constructor. For a backup it hands the file to the database helper; otherwise it
 * runs exportExercises, exportFood or both. Each export opens the helper's readable database,
 * writes rows with opencsv's CSVWriter, and closes its cursors and writer in finally blocks. Any
 * IOException rises to save, which logs it and shows an error toast.
 */
package com.pelrano.forfitting2.util.view;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import au.com.bytecode.opencsv.CSVWriter;

/**
 * Asks for a file name and writes into the app's folder of the external storage a backup of the
 * database, or the exercises and/or the food as CSV files in the layout the CSV import reads.
 */
public class FileNameDialog extends Dialog {

    /**
     * save checks only 0, 1 and 2, so 3, or any other value, writes both CSV files.
     */
    public static final int TYPE_BACKUP = 0;
    public static final int TYPE_EXERCISES = 1;
    public static final int TYPE_FOOD = 2;
    public static final int TYPE_EXERCISES_AND_FOOD = 3;

    private static final String APP_FOLDER = "4Fitting2";
    private static final String CSV_EXTENSION = ".csv";

    /**
     * The index is the stored idGrupoMuscular or idMusculo, as the CSV import reads them.
     */
    private static final int[] MUSCLES_GROUP = {
        R.string.none, R.string.shoulder_group, R.string.back_group,
        R.string.chest_group, R.string.triceps_group, R.string.forearm_group,
        R.string.biceps_group, R.string.abdominal_group, R.string.buttocks_group,
        R.string.upper_leg_group, R.string.lower_leg_group
    };

    /**
     * The index is idTipoEjercicio - 1.
     */
    private static final int[] EXERCISE_TYPES = {
        R.string.ex_type_reps_weight, R.string.ex_type_reps, R.string.ex_type_cardio
    };

    /**
     * Used as both the header and the query's column list, so row index i always holds column i: 0
     * is the name, 1 to 8 the nutrients and 9 the description.
     */
    private static final String[] FOOD_COLUMNS = {
        "nombre", "proteinasKg", "proteinasLbs", "carbohidratosKg", "carbohidratosLbs",
        "grasasKg", "grasasLbs", "caloriasKg", "caloriasLbs", "descripcion"
    };

    private final int type;
    private final EditText nameEdit;

    /**
     * Constructor.
     *
     * @param context The context of the host activity.
     * @param type TYPE_BACKUP, TYPE_EXERCISES, TYPE_FOOD or TYPE_EXERCISES_AND_FOOD
     */

    public FileNameDialog(Context context, int type) {

        super(context, R.style.FittingDialogTheme);
        setContentView(R.layout.file_name_dialog);
        this.type = type;

        nameEdit = (EditText) findViewById(R.id.fileNameEdit);

        Button okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty and the dialog stays
                // open.
                String name = nameEdit.getText().toString().trim();

                if (name.length() == 0) {
                    Toast.makeText(getContext(), R.string.file_name_required, Toast.LENGTH_SHORT)
                        .show();
                } else {
                    // The export runs right here on the main thread, after the dialog is gone.
                    dismiss();
                    save(name);
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void save(String name) {
        Context context = getContext();
        // The result of mkdirs is not checked; an existing folder is fine, and a folder that
        // cannot be made shows up as an IOException from the file stream below.
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        dir.mkdirs();

        try {
            if (type == TYPE_BACKUP) {
                // The backup keeps the typed name as it is, with no extension added, unlike the
                // CSV files.
                SQLiteDatabaseHelper.getInstance(context).exportDatabase(new File(dir, name));
                Toast.makeText(context, R.string.backup_saved, Toast.LENGTH_SHORT).show();
                return;
            }

            if (type == TYPE_EXERCISES) {
                exportExercises(new File(dir, name + CSV_EXTENSION));
            } else if (type == TYPE_FOOD) {
                exportFood(new File(dir, name + CSV_EXTENSION));
            } else {
                // A name of "diet" gives diet_exercises.csv and diet_food.csv. If the first export
                // throws, the second is never tried.
                exportExercises(new File(dir, name + "_exercises" + CSV_EXTENSION));
                exportFood(new File(dir, name + "_food" + CSV_EXTENSION));
            }

            Toast.makeText(context, R.string.export_done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // The error is logged under the class's simple name, then the toast's text depends on
            // whether this was a backup or an export.
            Log.e(getClass().getSimpleName(), "Error exporting to " + name, e);
            Toast.makeText(context, type == TYPE_BACKUP ? R.string.error_save_backup
                : R.string.error_export, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Header, then per exercise: name, description, muscle group, type, user-made (yes/no) and
     * one column per extra muscle, the words in the app's language.
     */
    private void exportExercises(File file) throws IOException {
        Context context = getContext();
        SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(context).getReadableDatabase();
        // UTF-8 is set explicitly, so the output does not follow the platform's default charset.
        CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file),
            Charset.forName("UTF-8")));

        try {
            writer.writeNext(new String[] {
                "nombre", "descripcion", "idGrupoMuscular", "idTipoEjercicio",
                "creadoPorUsuario", "musculosEnEjercicio"
            });

            // Exercises marked eliminado are left out, and rows come out in _id order; the indices
            // 0 to 5 read below follow this column array.
            Cursor exercises = db.query("ejercicios", new String[] {
                "_id", "nombre", "descripcion", "idGrupoMuscular", "idTipoEjercicio",
                "creadoPorUsuario"
            }, "eliminado = 0", null, null, null, "_id");

            try {
                while (exercises.moveToNext()) {
                    List<String> row = new ArrayList<String>();
                    row.add(exercises.getString(1));
                    // A null description becomes an empty cell, so the fixed columns never shift.
                    row.add(exercises.isNull(2) ? "" : exercises.getString(2));
                    // The stored group id must be 0 to 10; its translated name is written, not the
                    // number.
                    row.add(context.getString(MUSCLES_GROUP[exercises.getInt(3)]));
                    // Types 1 to 3 map to indices 0 to 2.
                    row.add(context.getString(EXERCISE_TYPES[exercises.getInt(4) - 1]));
                    row.add(context.getString(exercises.getInt(5) == 1 ? R.string.yes
                        : R.string.no));

                    // One query per exercise, by its _id. Each extra muscle adds a trailing
                    // column, so an exercise with two extra muscles gives a row of 7 cells under a
                    // 6-cell header.
                    Cursor muscles = db.query("musculosEnEjercicio", new String[] {"idMusculo"},
                        "idEjercicio = ?", new String[] {exercises.getString(0)}, null, null,
                        null);

                    try {
                        while (muscles.moveToNext()) {
                            row.add(context.getString(MUSCLES_GROUP[muscles.getInt(0)]));
                        }
                    } finally {
                        // Closed in finally, so a failing lookup does not leave this cursor open.
                        muscles.close();
                    }

                    writer.writeNext(row.toArray(new String[row.size()]));
                }
            } finally {
                exercises.close();
            }
        } finally {
            // Closing the writer flushes and closes the file stream, even when a query or write
            // throws.
            writer.close();
        }
    }

    /**
     * Header, then per food: name, the eight nutrient values and description.
     */
    private void exportFood(File file) throws IOException {
        SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getContext()).getReadableDatabase();
        CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file),
            Charset.forName("UTF-8")));

        try {
            writer.writeNext(FOOD_COLUMNS);

            Cursor food = db.query("alimentos", FOOD_COLUMNS, "eliminado = 0", null, null, null,
                "_id");

            try {
                while (food.moveToNext()) {
                    String[] row = new String[FOOD_COLUMNS.length];
                    row[0] = food.getString(0);

                    // Indices 1 to 8 are the eight nutrient values, read as floats, so a stored 12
                    // is written as "12.0".
                    for (int i = 1; i < 9; i++) {
                        row[i] = String.valueOf(food.getFloat(i));
                    }

                    row[9] = food.isNull(9) ? "" : food.getString(9);
                    writer.writeNext(row);
                }
            } finally {
                food.close();
            }
        } finally {
            writer.close();
        }
    }
}
