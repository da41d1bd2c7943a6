/*
 * Seeds the database with template routines and menus, and can later rewrite the stored names of
 * those templates. The constructor builds two in-memory lists from string resources and literal
 * ids. installExamples and updateExamples each start an AsyncTask whose background thread reads
 * those lists. installExamples writes routines and then menus in two separate transactions, and
 * links an exercise or food only if its row exists. Only a successful run sets the
 * examplesInstalled preference. updateExamples renames rows by position, so it expects the
 * templates to sit at ids 1 upward in list order, and both tasks call the listener from
 * onPostExecute when they finish.
 */
package com.pelrano.forfitting2.util.installer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import static android.provider.BaseColumns._ID;

/*
Esta clase gestiona la instalación de rutinas y menús de ejemplo en la base de datos.
Para instalarlos usaremos un objeto AsyncTask que intenta realizar todas las inserciones e indicará si
han tenido éxito o no.
 */

public class FitAppExamplesInstaller {

    /**
     * Kept for the installer's lifetime and used in three places: the constructor reads string
     * resources through it, the background thread opens the database with it, and onPostExecute
     * opens SharedPreferences with it.
     */
    private Context context;
    /**
     * May be null; both onPostExecute methods check it before calling.
     */
    private OnExamplesInstallListener listener;
    /**
     * Assigned only in configureRoutinesList, during construction, and read by both tasks. List
     * order matters because updateExamples sends the first routine's name to rutinas _id 1, the
     * second to _id 2, and so on.
     */
    private List<FitAppRoutine> exampleRoutines;
    /**
     * Plays the same role as exampleRoutines for menus. The three menus built in
     * configureMenusList map to menus _id 1, 2 and 3 in updateExamples.
     */
    private List<FitAppMenu> exampleMenus;

    /**
     * Fired once from onPostExecute of either task. It carries no result, so the callback alone
     * doesn't tell a caller whether the install or update succeeded.
     */
    public interface OnExamplesInstallListener {
        void onInstalled();
    }

    /**
     * Both lists are built eagerly here, so every context.getString call runs during construction.
     * Later calls to installExamples or updateExamples reuse these lists and never reread the
     * resources.
     */
    public FitAppExamplesInstaller (Context context, OnExamplesInstallListener listener) {
        this.context = context;
        this.listener = listener;

        configureRoutinesList();
        configureMenusList();
    }

    /**
     * Returns at once; the work runs on a background thread and completion is reported only
     * through the listener. The task's Boolean is false as soon as either transaction throws, and
     * only a true result writes the preference.
     */
    public void installExamples() {
        AsyncTask<Void, Void, Boolean> installerTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Opens the database through the shared helper singleton. The task never closes
                // this handle, so its lifetime stays with the helper.
                SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(context).getWritableDatabase();

                //Iniciamos la inserción de rutinas en la base de datos
                ContentValues val = new ContentValues();
                // Routines get their own transaction. If any insert or query inside throws, the
                // catch returns false and the finally ends the transaction without
                // setTransactionSuccessful. That rolls back every routine row and link written so
                // far, and menus are never attempted.
                db.beginTransaction();
                try {
                    for (FitAppRoutine r : exampleRoutines) {
                        // val is shared by all routines, so it's cleared first to keep one
                        // routine's columns from reaching the next. esPlantilla is written as 1 on
                        // every routine and menu row this installer creates.
                        val.clear();
                        val.put("nombre", r.getName());
                        val.put("esPlantilla", 1);
                        // insert returns the new row id as a long, which is narrowed to int here.
                        // SQLiteDatabase.insert reports a failed insert by returning -1 rather
                        // than throwing, and whatever comes back is stored as idRutina in the link
                        // rows below.
                        int rId = (int)db.insert("rutinas", null, val);

                        // Only _id is requested because the query is used purely as an existence
                        // test. Its values are never read, only the row count.
                        String[] colsToReturn = {_ID};
                        // Made once per routine and cleared for each exercise. Without the clear,
                        // a time entry that follows a reps-and-weight entry would also carry that
                        // entry's numSetsProg, repeticionesProg and weight columns.
                        ContentValues valEnR = new ContentValues();
                        //Obtenemos cada uno de los ejercicios de la rutina y los insertamos
                        for (ExerciseOnRoutine eR : r.getExercises()) {
                            // The exercise id goes in as a bound argument, so exercise 68 is
                            // passed as the string "68" rather than spliced into the SQL.
                            String selection = _ID +" = ? ";
                            String[] selectionArgs = {Integer.toString(eR.getIdEx())};
                            //Realizamos una consulta para verificar que el ejercicio exista
                            Cursor c = db.query("ejercicios", colsToReturn, selection, selectionArgs, null, null, null);

                            // An exercise id with no row in ejercicios is skipped without error.
                            // The routine row is still kept, just without that link.
                            if (c.getCount() > 0) {
                                valEnR.clear();
                                valEnR.put("idRutina", rId);
                                valEnR.put("idEjercicio", eR.getIdEx());

                                // Each type writes only its own columns. Reps and weight write sets,
                                // reps and weight in both units, only reps writes sets and reps, and
                                // time writes only tiempoProg. Any other type value still inserts the
                                // row, with just idRutina and idEjercicio.
                                switch (eR.getType()) {
                                    case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
                                        // numSetsProg is the length of the array that initSetsProg
                                        // set up for this entry, not a separate count. The reps
                                        // and weight columns get the model's own string forms of
                                        // the programmed values.
                                        valEnR.put("numSetsProg", eR.getSetsProg().length);
                                        valEnR.put("repeticionesProg", eR.repsProgToString());
                                        valEnR.put("pesoProgKg", eR.weightProgToString());
                                        valEnR.put("pesoProgLbs", eR.weightProgToLbsString());
                                        break;
                                    case ExerciseOnRoutine.TYPE_ONLY_REPS:
                                        valEnR.put("numSetsProg", eR.getSetsProg().length);
                                        valEnR.put("repeticionesProg", eR.repsProgToString());
                                        break;
                                    case ExerciseOnRoutine.TYPE_TIME:
                                        // Entries below that get setTimeProg never call
                                        // initSetsProg, and this is the only branch that reads no
                                        // sets array.
                                        valEnR.put("tiempoProg",eR.getTimeProg());
                                        break;
                                }
                                // The result of this insert isn't read. A failed link insert
                                // returns -1, which doesn't throw, so the loop carries on and the
                                // transaction can still commit.
                                db.insert("ejerciciosRutina", null, valEnR);
                            }
                            // Closed after every check, whether or not the exercise existed, so at
                            // most one cursor is open at a time.
                            c.close();
                        }
                    }
                    // Reached only when every routine and link went through without an exception.
                    // endTransaction in the finally then commits them all together.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "Error insertando rutinas de ejemplo");
                    return false;
                } finally {
                    // Runs on both paths, including after the return in the catch, so the
                    // transaction is always ended before the Boolean result is produced.
                    db.endTransaction();
                }

                //Iniciamos la inserción de menúes de ejemplo
                val.clear();
                // This transaction is separate from the routine one, which has already committed
                // by this point. A failure here rolls back only the menu, meal and food rows and
                // returns false, while the routines stay in the database.
                db.beginTransaction();
                try {
                    for (FitAppMenu m : exampleMenus) {
                        //Primero añadimos el menú de ejemplo
                        val.clear();
                        val.put("nombre", m.getName());
                        val.put("esPlantilla", 1);
                        // Narrowed to int like rId. A failed insert yields -1, which then becomes
                        // idMenu for this menu's meal rows.
                        int mId = (int) db.insert("menus", null, val);

                        String[] colsToReturn = {_ID};
                        ContentValues valmEnC = new ContentValues();
                        //Luego las comidas de este menú
                        for (MealsOnMenu c : m.getMeals()) {
                            // Every meal row is inserted whether or not any of its foods exist, so
                            // a meal can end up with no linked foods. hora gets the meal's stored
                            // time value.
                            ContentValues valC = new ContentValues();
                            valC.clear();
                            valC.put("idMenu", mId);
                            valC.put("hora",c.getTime());
                            // Meals are inserted before their foods so that cId exists when the
                            // links below refer to it through idComida.
                            int cId = (int)db.insert("comidas", null, valC);

                            //Y las comidas con los alimentos
                            for (MealDishes mE : c.getDishes()) {
                                String selection = _ID + " = ? ";
                                String[] selectionArgs = {Integer.toString(mE.getIdDish())};
                                //Realizamos una consulta para verificar que el alimento exista
                                Cursor c2 = db.query("alimentos", colsToReturn, selection, selectionArgs, null, null, null);

                                // A food id with no row in alimentos is skipped without error; the
                                // rest of the meal's foods still go in.
                                if (c2.getCount() > 0) {
                                    valmEnC.clear();
                                    valmEnC.put("idComida", cId);
                                    valmEnC.put("idAlimento", mE.getIdDish());
                                    // cantidadProgKg gets getQuantityProg unchanged. The lbs
                                    // column gets the same value multiplied in Java before the
                                    // insert, so a quantity of 125 is stored as 125 and 125 *
                                    // FitAppMenu.G_TO_OZ.
                                    valmEnC.put("cantidadProgKg", mE.getQuantityProg());
                                    //Cantidad equivalente en unidades imperiales
                                    valmEnC.put("cantidadProgLbs", mE.getQuantityProg() * FitAppMenu.G_TO_OZ);

                                    db.insert("alimentosEnComida", null, valmEnC);
                                }
                                c2.close();
                            }
                        }
                    }
                    // Commits all menus, meals and food links together, and only when none of them
                    // threw.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "Error insertando menus de ejemplo");
                    return false;
                } finally {
                    db.endTransaction();
                }
                // Reached only when both transactions committed.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean hasInstalled) {
                // Only success is recorded. A failed run leaves examplesInstalled as it was, so
                // code checking that key still sees no install. Readers must use the same file,
                // csvPreferences, and the same key. commit writes synchronously on the main
                // thread, and its boolean result isn't checked.
                if (hasInstalled) {
                    SharedPreferences sharedpreferences = context.getSharedPreferences("csvPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("examplesInstalled", true);
                    editor.commit();
                }

                // The listener is called after every run, successful or not. The preference set
                // above is the only record of which outcome happened.
                if (listener != null)
                    listener.onInstalled();
            }
        };
        // An AsyncTask can be executed only once, so a fresh task is built on each call. Nothing
        // here checks whether the templates already exist, so calling installExamples twice
        // inserts a second copy of all of them.
        installerTask.execute();
    }

    /**
     * Rewrites only the nombre column of existing rows. It inserts nothing and leaves exercise
     * links, meals and food links alone. Rows are addressed by position, so this relies on the
     * templates having been inserted into empty tables in list order, which makes the k-th list
     * entry the row with _id k.
     */
    public void updateExamples() {
        AsyncTask<Void, Void, Boolean> updaterTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(context).getWritableDatabase();

                //Iniciamos la modificación de los nombres de las rutinas de ejemplo
                ContentValues val = new ContentValues();
                // Routine renames commit on their own. If a later menu rename throws, these
                // renames stay in place while the task still returns false.
                db.beginTransaction();
                try {
                    // i starts at 1 and advances with the list, so the third routine's name goes
                    // to the row with _id 3. update on an id with no row matches nothing and
                    // raises no error, so a short table is left as it is.
                    int i = 1;
                    for (FitAppRoutine r : exampleRoutines) {
                        val.clear();
                        val.put("nombre", r.getName());
                        // The clause is built by concatenation, for example "_id = 3", and
                        // whereArgs is null because i is an int the loop controls.
                        String where = _ID + " = " + i;
                        db.update("rutinas", val, where, null);
                        i += 1;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "Error actualizando rutinas de ejemplo");
                    return false;
                } finally {
                    db.endTransaction();
                }

                //Iniciamos la modificación de los nombres de los menús de ejemplo
                val.clear();
                // A separate transaction, as in installExamples: a failure here undoes only the
                // menu renames.
                db.beginTransaction();
                try {
                    // The counter restarts at 1 for menus, so menu positions map to menus _id 1, 2
                    // and 3 independently of the routine ids.
                    int i = 1;
                    for (FitAppMenu m : exampleMenus) {
                        val.clear();
                        val.put("nombre", m.getName());
                        String where = _ID + " = " + i;
                        db.update("menus", val, where, null);
                        i += 1;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "Error actualizando menus de ejemplo");
                    return false;
                } finally {
                    db.endTransaction();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The Boolean is not read here. No preference is written, and the listener is
                // called whether the renames committed or rolled back.
                if (listener != null)
                    listener.onInstalled();
            }
        };
        // As with installExamples, each call builds and executes a new task. Running it again
        // simply rewrites the same names.
        updaterTask.execute();
    }

    /**
     * Builds the routine templates from string resources and literal exercise ids, in the order
     * updateExamples depends on. Entries that get sets call initSetsProg and then
     * setsProgFromString with x-separated values. The other entries only get setTimeProg. Exercise
     * ids are checked against ejercicios only at install time, so an id missing from that table
     * just drops that one link.
     */
    private void configureRoutinesList() {
        exampleRoutines = new ArrayList<FitAppRoutine>();

        FitAppRoutine exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_1));
        List<ExerciseOnRoutine> exampleExercises = new ArrayList<ExerciseOnRoutine>();

        // initSetsProg gets the same count as there are x-separated values in the strings that
        // follow. Here it is 5 for "15x15x15x15x15".
        ExerciseOnRoutine exampleExercise = new ExerciseOnRoutine(68,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15", "35x35x35x35x35"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(36,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15", "15x15x15x15x15"});
        exampleExercises.add(exampleExercise);

        // This entry passes one string where the two above pass two. The array is handed to
        // setsProgFromString as given, whatever its length.
        exampleExercise = new ExerciseOnRoutine(108,2);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_2));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(1,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "6x6x6x6"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(16,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "6x6x6x6"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(170,3);
        // 15L*60L*1000L evaluates to 900000. The L suffixes make every factor long, so the product
        // is computed in long arithmetic.
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_3));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(92,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "35x35x35x35"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(153,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(147,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_4));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(114,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(68,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "35x35x35x35"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(17,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_5));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(109,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(93,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(4,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "6x6x6x6"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_6));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(114,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(36,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(41,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "4x4x4x4"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_7));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(109,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(153,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "40x40x40x40"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(166,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_8));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(68,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "45x45x45x45"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(79,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(24,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "5x5x5x5"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(25,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "10x10x10x10"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_9));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(88,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "45x45x45x45"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(100,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(5,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(11,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_10));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(37,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"12x12x12x12", "20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(41,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10", "6x6x6x6"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(147,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(153,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15", "25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        // Resource names jump from routine_exmaple_10 to 18 here. List position decides the _id
        // that updateExamples targets, not the resource number, so this routine is renamed as
        // rutinas _id 11.
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_18));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(87,2);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(89,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(92,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(11,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "24x24x24x24x24"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(5,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "12x12x12x12x12"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_19));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(36,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "30x30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(38,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "10x10x10x10x10"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(41,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "6x6x6x6x6"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(152,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15", "45x45x45x45x45"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(168,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15", "25x25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_20));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(109,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(132,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(114,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25", "30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(120,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(170,3);
        // 35L*60L*1000L evaluates to 2100000, computed in long arithmetic like the 900000 values
        // above.
        exampleExercise.setTimeProg(35L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_21));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(68,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "60x60x60x60x60"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(69,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(70,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(29,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "20x20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(22,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "20x20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_22));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(88,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "60x60x60x60x60"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(94,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "15x15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(100,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "40x40x40x40x40"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(22,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "20x20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(29,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "20x20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_23));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(36,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "30x30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(38,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "10x10x10x10x10"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(58,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "6x6x6x6x6"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(132,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(114,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25", "30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_24));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(171,3);
        exampleExercise.setTimeProg(15L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(152,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15", "45x45x45x45x45"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(168,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15x15", "25x25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(146,2);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(35L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_25));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(68,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "60x60x60x60x60"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(69,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(70,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(11,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "24x24x24x24x24"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(8,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10x10", "12x12x12x12x12"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        // The resource number jumps again, from 25 to 30. This is the 19th routine in the list, so
        // updateExamples targets _id 19.
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_30));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(68,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8", "90x90x90x90x90"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(77,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8", "75x75x75x75x75"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(78,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "70x70x70x70"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(72,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(80,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "60x60x60x60"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(176,3);
        // 45L*60L*1000L evaluates to 2700000.
        exampleExercise.setTimeProg(45L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_31));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(151,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "90x90x90x90x90x90"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(152,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "90x90x90x90x90x90"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(146,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8", "70x70x70x70x70"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(162,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "35x35x35x35"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(108,2);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(111,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25", "10x10x10x10"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(114,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25", "25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_32));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(87,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"15x15x15x15"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(88,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "100x100x100x100x100x100"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(93,1);
        exampleExercise.initSetsProg(5);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8", "80x80x80x80x80"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(96,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "80x80x80x80"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(89,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "90x90x90x90"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(170,3);
        exampleExercise.setTimeProg(45L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_33));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(36,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "50x50x50x50x50x50"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(38,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10", "12x12x12x12"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(40,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10", "10x10x10x10"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(52,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(54,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8", "40x40x40x40"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(117,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25", "20x20x20x20"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(116,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(127,2);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"25x25x25x25"});
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);

        exampleRoutine = new FitAppRoutine();
        exampleRoutine.setName(context.getString(R.string.routine_exmaple_34));
        exampleExercises = new ArrayList<ExerciseOnRoutine>();

        exampleExercise = new ExerciseOnRoutine(5,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "18x18x18x18x18x18"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(6,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "35x35x35x35x35x35"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(16,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "35x35x35x35x35x35"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(20,1);
        exampleExercise.initSetsProg(6);
        exampleExercise.setsProgFromString(new String[] {"8x8x8x8x8x8", "30x30x30x30x30x30"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(31,1);
        exampleExercise.initSetsProg(4);
        exampleExercise.setsProgFromString(new String[] {"10x10x10x10", "5x5x5x5"});
        exampleExercises.add(exampleExercise);

        exampleExercise = new ExerciseOnRoutine(176,3);
        exampleExercise.setTimeProg(45L*60L*1000L);
        exampleExercises.add(exampleExercise);

        exampleRoutine.setExercises(exampleExercises);
        exampleRoutines.add(exampleRoutine);
    }

    /**
     * Builds the menu templates. Each menu is a list of MealsOnMenu, each built from a time value
     * and filled through addDish with MealDishes objects. Install reads each food's id and
     * quantity back from those objects, and food ids are checked against alimentos only at install
     * time.
     */
    private void configureMenusList() {
        exampleMenus = new ArrayList<FitAppMenu>();

        FitAppMenu exampleMenu = new FitAppMenu();
        exampleMenu.setName(context.getString(R.string.menu_example_1));
        List<MealsOnMenu> exampleMenuWithMeals = new ArrayList<MealsOnMenu>();

        // Meal times are written as products: 9*3600 = 32400, 14*3600 = 50400, 18*3600 = 64800 and
        // 21*3600 = 75600. The three menus here all use these same four values, in this order.
        MealsOnMenu exampleMeal = new MealsOnMenu(9*3600);
        exampleMeal.addDish(new MealDishes(141, 125));
        exampleMeal.addDish(new MealDishes(1,100));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(14*3600);
        exampleMeal.addDish(new MealDishes(131,25));
        exampleMeal.addDish(new MealDishes(276,150));
        exampleMeal.addDish(new MealDishes(240,250));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(18*3600);
        exampleMeal.addDish(new MealDishes(91,125));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(21*3600);
        exampleMeal.addDish(new MealDishes(32,200));
        exampleMeal.addDish(new MealDishes(168,200));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMenu.setMeals(exampleMenuWithMeals);
        exampleMenus.add(exampleMenu);

        exampleMenu = new FitAppMenu();
        // Names come from menu_example_1, _3 and _5. List position, not the resource number, sets
        // the _id, so this second menu is renamed as menus _id 2.
        exampleMenu.setName(context.getString(R.string.menu_example_3));
        exampleMenuWithMeals = new ArrayList<MealsOnMenu>();

        exampleMeal = new MealsOnMenu(9*3600);
        exampleMeal.addDish(new MealDishes(143, 125));
        exampleMeal.addDish(new MealDishes(2,100));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(14*3600);
        exampleMeal.addDish(new MealDishes(59,125));
        exampleMeal.addDish(new MealDishes(278,150));
        exampleMeal.addDish(new MealDishes(232,250));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(18*3600);
        exampleMeal.addDish(new MealDishes(92,125));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(21*3600);
        exampleMeal.addDish(new MealDishes(26,50));
        exampleMeal.addDish(new MealDishes(168,200));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMenu.setMeals(exampleMenuWithMeals);
        exampleMenus.add(exampleMenu);

        exampleMenu = new FitAppMenu();
        // Third and last menu, so updateExamples renames it as menus _id 3.
        exampleMenu.setName(context.getString(R.string.menu_example_5));
        exampleMenuWithMeals = new ArrayList<MealsOnMenu>();

        exampleMeal = new MealsOnMenu(9*3600);
        exampleMeal.addDish(new MealDishes(144, 150));
        exampleMeal.addDish(new MealDishes(7,100));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(14*3600);
        exampleMeal.addDish(new MealDishes(104,70));
        exampleMeal.addDish(new MealDishes(280,150));
        exampleMeal.addDish(new MealDishes(229,250));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(18*3600);
        exampleMeal.addDish(new MealDishes(93,125));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMeal = new MealsOnMenu(21*3600);
        exampleMeal.addDish(new MealDishes(29,100));
        exampleMeal.addDish(new MealDishes(168,200));
        exampleMenuWithMeals.add(exampleMeal);

        exampleMenu.setMeals(exampleMenuWithMeals);
        exampleMenus.add(exampleMenu);
    }
}
