package com.pelrano.forfitting2.routine.exercises;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.EnterValueDialog;

/**
 * Actividad de creación/edición de ejercicios
 *
 */

public class FitAppExerciseEditorActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The position in this array, plus 1, is what gets stored as idTipoEjercicio, so reordering it
     * changes the type saved for new exercises and the type shown when one is loaded. For example,
     * position 2 is saved as 3.
     */
    private static final int[] EXERCISE_TYPES = {R.string.ex_type_reps_weight, R.string.ex_type_reps, R.string.ex_type_cardio};
    /**
     * The position in this array is stored as-is as the muscle group id, both for the main group
     * and for each entry of idMuscles. Position 0 means no group and is never written to
     * idGrupoMuscular.
     */
    private static final int[] MUSCLE_GROUPS = {R.string.none, R.string.shoulder_group, R.string.back_group, R.string.chest_group, R.string.triceps_group,
            R.string.forearm_group, R.string.biceps_group, R.string.abdominal_group, R.string.buttocks_group, R.string.upper_leg_group, R.string.lower_leg_group};
    /**
     * The order must match the cases in optionListener: 0 loads an exercise and 1 deletes one.
     */
    private static final int[] OPTION_NAMES = {R.string.load_exercise, R.string.del_exercise};

    /**
     * These arrays are filled from the resource ids in onCreate and keep the same positions as the
     * arrays above.
     */
    private String[] exerciseTypes = new String[EXERCISE_TYPES.length];
    private String[] muscleGroups = new String[MUSCLE_GROUPS.length];
    private String[] optionNames = new String[OPTION_NAMES.length];

    /**
     * Id del ejercicio que se edita. En caso de crearse uno nuevo, se guarda 0.
     */
    private int idExerMuscle = 0;
    /**
     * Id del grupo muscular seleccionado
     */
    private int idMuscle;
    /**
     * Id del tipo de ejercicio seleccionado
     */
    private int idExType;
    /**
     * Ids de los grupos musculares para el ejercicio
     */
    private int[] idMuscles;
    /**
     * Adaptador para mostrar al usuario los ejercicios existentes
     */
    private SimpleCursorAdapter exAdapter;

    private EditText exerName;
    private EditText exerDesc;
    private Button exerTypeSpin;

    /**
     * Grupo muscular principal
     */
    private Button muscGroupSpin;
    /**
     * Grupos musculares
     */
    private TextView musclePicker;
    /**
     * Layout que contiene a todos los grupos musculares del ejercicio, para poder ir añadiéndolos/eliminándolos.
     */
    private LinearLayout musclesLayout;

    /**
     * PopupWindow para mostrar los listados
     */
    private PopupWindow popupWindow;

    private InterstitialAd interstitial;

    private OnItemClickListener optionListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int option, long id) {
            // This dismisses the popup held in the shared popupWindow field, which is always the
            // one opened most recently.
            popupWindow.dismiss();
            switch (option) {
                //Cargar ejercicio
                case 0:
                    showExercisesList(true);
                    break;
                //Eliminar ejercicio
                case 1:
                    showExercisesList(false);
                    break;
                default:
                    //Nada
                    break;
            }
        }
    };

    private OnClickListener changeNumberMuscles = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker text is always written by this class as a plain integer ("0" or a count),
            // so the parse does not fail.
            int initialValue = Integer.valueOf(((TextView) v).getText().toString());
            EnterValueDialog dialog = new EnterValueDialog(FitAppExerciseEditorActivity.this, EnterValueDialog.DIALOG_TYPE_MUSCLES, initialValue);
            dialog.setOnValueSetListener(new EnterValueDialog.OnValueSetListener() {
                @Override
                public void onValueSet(int value) {
                    musclePicker.setText(Integer.toString(value));
                    // Changing the count rebuilds the muscle rows. If the count differs from the
                    // current one, every selection is reset to position 0.
                    changeNumberOfMuscles(value);
                }
            });
            dialog.show();
        }
    };

    private OnClickListener saveExercise = new OnClickListener() {
        @Override
        public void onClick(View v) {
            checkIntegrityAndSave();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Localización
        SharedPreferences preferences = this.getSharedPreferences("com.startcaps.forfitting2.savedata", MODE_PRIVATE);
        String languageString = preferences.getString("language", "en");
        // This runs before setContentView and the getString calls below, so those see the language
        // that was just applied. The default is "en".
        Utils.changeApplicationLanguage(getApplicationContext(), languageString);

        //Obtención de layout
        setContentView(R.layout.exercise_editor);

        //Formateo de las opciones del picker
        int i;
        for (i = 0; i < OPTION_NAMES.length; i++)
            optionNames[i] = getString(OPTION_NAMES[i]);

        //Formato de los botones de selección
        for (i = 0; i < EXERCISE_TYPES.length; i++)
            exerciseTypes[i] = getString(EXERCISE_TYPES[i]);
        for (i = 0; i < MUSCLE_GROUPS.length; i++)
            muscleGroups[i] = getString(MUSCLE_GROUPS[i]);

        //Creación del adaptador del listado de ejercicios
        String uiBindFrom[] = {"nombre"};
        int uiBindTo[] = {R.id.loadListText};
        // The adapter starts without a cursor. Loader 2 fills it in onLoadFinished, so
        // showExercisesList reports no exercises until that load has finished.
        exAdapter = new SimpleCursorAdapter(this, R.layout.load_list_text, null, uiBindFrom, uiBindTo, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        //Inicialización de campos
        exerName = (EditText) findViewById(R.id.ex_name_edit);
        exerDesc = (EditText) findViewById(R.id.ex_desc_edit);
        muscGroupSpin = (Button) findViewById(R.id.ex_group_spin);
        exerTypeSpin = (Button) findViewById(R.id.ex_type_spin);
        musclesLayout = (LinearLayout) this.findViewById(R.id.musclesLayout);
        musclePicker = (TextView) findViewById(R.id.ex_muscle_pick);

        //Recuperación del estado anterior del editor
        if (savedInstanceState != null) {
            /* Estado guardado antes de destruir la actividad. Los grupos musculares aún no guardados
             * en la BD se recuperan de aquí.
             */
            idExerMuscle = savedInstanceState.getInt("ejEditado");
            // These keys must match the ones written in onSaveInstanceState.
            idMuscle = savedInstanceState.getInt("grupoMusc");
            idExType = savedInstanceState.getInt("tipoEj");
            //Recuperación de la lista de los grupos musculares
            idMuscles = savedInstanceState.getIntArray("gruposMusc");
            exerName.setText(savedInstanceState.getString("nombreEj"));
            exerDesc.setText(savedInstanceState.getString("descEj"));
            //Creación de los grupos musculares en la interfaz de usuario
            if (idMuscles != null) {
                // idMuscles already has this length, so changeNumberOfMuscles keeps the restored
                // selections and only rebuilds the views.
                changeNumberOfMuscles(idMuscles.length);
            }
            else
                idMuscles = null;
        } else {
            idExerMuscle = 0;
            idMuscle = 0;
            idExType = 0;
            idMuscles = null;
        }

        //Inicialización del/los loader/s
        getSupportLoaderManager().initLoader(2, null, this);
        // The ids 2 and 3 must match onCreateLoader and onLoadFinished. Loader 3 reads
        // idExerMuscle when it is created. While that id is 0, its result is ignored. Muscles
        // restored after a turn are kept over the stored ones the loader would give again.
        if (idMuscles == null)
            getSupportLoaderManager().initLoader(3, null, this);

        //Inicialización del grupo muscular principal
        muscGroupSpin.setText(muscleGroups[idMuscle]);
        muscGroupSpin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDownPopup(v, muscleGroups, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list position is also the muscle group id, because the list is
                        // muscleGroups itself.
                        idMuscle = position;
                        muscGroupSpin.setText(muscleGroups[idMuscle]);
                        popupWindow.dismiss();
                    }
                });
            }
        });

        //Inicialización del tipo de ejercicio
        exerTypeSpin.setText(exerciseTypes[idExType]);
        exerTypeSpin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDownPopup(v, exerciseTypes, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This is a 0-based position. It only becomes the database type id when 1
                        // is added in checkIntegrityAndSave.
                        idExType = position;
                        exerTypeSpin.setText(exerciseTypes[idExType]);
                        popupWindow.dismiss();
                    }
                });
            }
        });

        //Inicializar los grupos musculares
        if (idMuscles != null) {
            musclePicker.setText(Integer.toString(idMuscles.length));
        } else
            musclePicker.setText("0");
        musclePicker.setOnClickListener(changeNumberMuscles);

        //Inicialización de la cabecera
        ImageView prefs = (ImageView) findViewById(R.id.editorPrefsBtn);
        prefs.setBackgroundResource(R.drawable.blue_selector);
        prefs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionBarPopup(v, optionNames, optionListener);
            }
        });
        ImageButton back = (ImageButton) findViewById(R.id.editorBack);
        back.setBackgroundResource(R.drawable.blue_selector);
        back.setImageResource(R.drawable.ic_tab_workout_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text = (TextView) findViewById(R.id.editorBackText);
        text.setText(R.string.exercise_editor);

        //Listener para el botón Guardar
        Button saveButton = (Button) findViewById(R.id.save_exercise_btn);
        saveButton.setOnClickListener(saveExercise);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest = new AdRequest.Builder()
                .build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.app_id));
    }

    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned on every back press, whether or not anything was saved.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("grupoMusc", idMuscle);
        outState.putInt("tipoEj", idExType);
        outState.putInt("ejEditado", idExerMuscle);
        // idMuscles may be null here. onCreate treats a null array as zero muscles.
        outState.putIntArray("gruposMusc", idMuscles);
        outState.putString("nombreEj", exerName.getText().toString());
        outState.putString("descEj", exerDesc.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Para instrumentación.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Se encarga de comprobar el estado de los campos en el editor. Si la comprobación tiene éxito se
     * lanza la operación para guardar el ejercicio. El ejercicio que se guarda es el recogido de los campos
     * del editor.
     */
    private void checkIntegrityAndSave() {
        // Only the name is required, and only an empty string is rejected. A name of spaces
        // passes.
        String exerciseName = exerName.getText().toString();

        //Si no está relleno el nombre
        if (exerciseName.equals(""))
            Toast.makeText(this, R.string.all_field_required, Toast.LENGTH_SHORT).show();
        else {
            //Contenedor con los datos del ejercicio
            ContentValues content = new ContentValues();
            String exerciseDescription = exerDesc.getText().toString();
            content.put("nombre", exerciseName);
            content.put("descripcion", exerciseDescription);
            // When the value is 0 (no group), the column is left out of the insert.
            if (idMuscle != 0)
                content.put("idGrupoMuscular", idMuscle);
            // Example: position 0 is saved as type id 1. populateDataFromContent subtracts the 1
            // again.
            content.put("idTipoEjercicio", (idExType + 1));
            //Los ejercicios creados desde la app tienen esta bandera a 1.
            content.put("creadoPorUsuario", 1);
            //El ejercicio se guarda como no eliminado.
            content.put("eliminado", 0);

            //Se borra el ejercicio sobre el que se ha estado trabajando.
            if (idExerMuscle != 0) {
                // Saving an edited exercise marks the old row as deleted and inserts a new row, so
                // the exercise gets a new _id. DeleteExerciseTask shows no message for this row,
                // because its id equals idExerMuscle.
                new DeleteExerciseTask().execute(idExerMuscle);
            }
            new InsertExerciseTask().execute(content);
        }
    }

    /**
     * Muestra un popup para la elección de elementos en un desplegable
     *
     * @param v        View sobre la que aparece.
     * @param data     Elementos a mostrar
     * @param listener Listener para la selección de elementos del listado
     */
    private void showDropDownPopup(View v, final String[] data, OnItemClickListener listener) {
        // Each call replaces the popupWindow field, and the item listeners dismiss whatever popup
        // that field holds at the time they run.
        LayoutInflater layoutInflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_dropdown, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listPopup);
        listView.setAdapter(new ArrayAdapter<String>(v.getContext(), R.layout.dropdown_text, data));
        listView.setOnItemClickListener(listener);

        // The popup gets the natural width of its content, and its height wraps the list.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
        // The background is set together with outside touch, so a tap outside the popup closes it.
        popupWindow.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.popup_filter_grey));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Muestra el popup de las opciones del ActionBar
     *
     * @param v        View sobre la que aparece.
     * @param data     Elementos a mostrar
     * @param listener Listener para la selección de elementos del listado
     */
    private void showActionBarPopup(View v, final String[] data, OnItemClickListener listener) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.actionbar_popup, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listPopup);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.actionbar_text, data));
        listView.setOnItemClickListener(listener);

        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Genera una secuencia con los botones necesarios para modificar el grupo muscular en el que se trabaja.
     *
     * @param newNumber Nuevo número de musculos.
     */
    private void changeNumberOfMuscles(int newNumber) {
        int i;
        // The array is kept when the length is unchanged, which keeps the values filled in by
        // state restore or by addAndPopulateMuscles. Otherwise every entry starts at position 0.
        if (idMuscles == null || idMuscles.length != newNumber) {
            idMuscles = new int[newNumber];
            for (i = 0; i < newNumber; i++)
                idMuscles[i] = 0;
        }
        musclesLayout.removeAllViews();

        //Valores basados en los de los spinners
        float dpi = getResources().getDisplayMetrics().densityDpi;
        // This converts dp to pixels. At 320 dpi the height is 35 * 2 = 70 px, the padding 16 px
        // and the margin 12 px.
        int height = (int) (35 * (dpi / 160f));
        int padding = (int) (8 * (dpi / 160f));
        int margin = (int) (6 * (dpi / 160f));

        // One LayoutParams object is shared by every row, so all rows get the same height and top
        // margin.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.topMargin = margin;

        for (i = 0; i < newNumber; i++) {
            //Creación del objeto
            TextView muscleSpin = new TextView(this);
            //Propiedades básicas
            muscleSpin.setBackgroundResource(R.drawable.picker_blue_selector);
            muscleSpin.setPadding(padding, padding, padding, padding);
            muscleSpin.setLayoutParams(params);
            //Propiedades de texto
            muscleSpin.setSingleLine(true);
            muscleSpin.setEllipsize(TextUtils.TruncateAt.END);
            muscleSpin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            muscleSpin.setTypeface(null, Typeface.BOLD);
            muscleSpin.setTextColor(getResources().getColor(R.color.text_color_semi_dark));
            //Se añade el id como tag para que adquiera el contexto de la iteración
            muscleSpin.setTag(Integer.valueOf(i));
            //Acción al apretar
            muscleSpin.setText(muscleGroups[idMuscles[i]]);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showDropDownPopup(v, muscleGroups, new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            TextView text = (TextView) v;
                            //Recupera el contexto de la iteración
                            int position = ((Integer) v.getTag()).intValue();
                            // The tag is read when the item is clicked, so each row writes to its
                            // own index even though the listener was built inside the loop.
                            idMuscles[position] = index;
                            text.setText(muscleGroups[idMuscles[position]]);
                            popupWindow.dismiss();
                        }
                    });
                }
            };
            muscleSpin.setOnClickListener(listener);
            musclesLayout.addView(muscleSpin);
        }
        musclesLayout.invalidate();
    }

    /**
     * Muestra un listado de ejercicios para cargarlos como ejercicio editado o para eliminarlos.
     *
     * @param loadOrRemove Si es TRUE se cargan los ejercicios, y si es FALSE se eliminan los ejercicios.
     */
    private void showExercisesList(final boolean loadOrRemove) {
        // The adapter is empty both when the user has no active exercises of their own and when
        // loader 2 has not delivered yet.
        if (!exAdapter.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FitAppExerciseEditorActivity.this);
            builder.setAdapter(exAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Cursor c = exAdapter.getCursor();
                    c.moveToPosition(item);
                    ContentValues cv = new ContentValues();
                    // The indexes 0 to 4 follow the projection order of loader 2. Changing that
                    // projection shifts these reads.
                    cv.put("_id", c.getInt(0));
                    cv.put("nombre", c.getString(1));
                    cv.put("descripcion", c.getString(2));
                    cv.put("idGrupoMuscular", c.getInt(3));
                    cv.put("idTipoEjercicio", c.getInt(4));
                    if (loadOrRemove) {
                        // Loading only fills the editor. Nothing is written until the user saves.
                        populateDataFromContent(cv);
                    } else {
                        // Deleting the loaded exercise from the list is a list delete too, and
                        // its fields then save as a new exercise.
                        if (cv.getAsInteger("_id") == idExerMuscle)
                            idExerMuscle = 0;
                        new DeleteExerciseTask().execute(cv.getAsInteger("_id"));
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast toast = Toast.makeText(this, R.string.no_ex_found, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Carga los datos de ContentValues en los campos del editor.
     *
     * @param values ContentValues con los datos de ejercicio a cargar.
     */
    private void populateDataFromContent(ContentValues values) {
        // Loader 3 has to be restarted because its selection takes idExerMuscle when it is
        // created.
        idExerMuscle = values.getAsInteger("_id");
        getSupportLoaderManager().restartLoader(3, null, this);
        exerName.setText(values.getAsString("nombre"));
        exerDesc.setText(values.getAsString("descripcion"));
        idMuscle = values.getAsInteger("idGrupoMuscular");
        muscGroupSpin.setText(muscleGroups[idMuscle]);
        // This reverses the +1 applied on save, for example stored type 3 becomes position 2.
        idExType = values.getAsInteger("idTipoEjercicio") - 1;
        exerTypeSpin.setText(exerciseTypes[idExType]);
    }

    /**
     * Añade y pone los datos de un cursor con grupos musculares en la interfaz de usuario
     *
     * @param cursor Cursor generado por el loader con los ids de los grupos musculares de un ejercicio
     */
    private void addAndPopulateMuscles(Cursor cursor) {
        int i;
        // The rows are cleared even for an exercise without muscles, which then has none.
        musclesLayout.removeAllViews();
        musclesLayout.invalidate();
        int cursorCount = cursor.getCount();
        //El ejercicio tiene algún grupo muscular
        if (cursorCount > 0) {
            idMuscles = new int[cursorCount];
            cursor.moveToFirst();
            for (i = 0; i < cursorCount; i++) {
                idMuscles[i] = cursor.getInt(0);
                cursor.moveToNext();
            }
            // idMuscles already holds cursorCount entries at this point, so changeNumberOfMuscles
            // keeps the loaded ids and only builds the rows.
            changeNumberOfMuscles(cursorCount);
            musclePicker.setText(Integer.toString(cursorCount));
        } else {
            idMuscles = null;
            musclePicker.setText("0");
        }
    }

    /**
     * LOADER SECTION
     */

    /**
     * Crea un cursor en función de la id recibida
     * 2 - Loader con los ejercicios existentes que no han sido eliminados en ese momento y que han sido creados por el usuario
     * 3 - Loader con los músculos de un ejercicio dado
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 2 or 3 returns a null loader.
        SQLiteCursorLoader loader = null;
        switch (id) {
            case 2:
                String[] projection = {"_id", "nombre", "descripcion", "idGrupoMuscular", "idTipoEjercicio"};
                // Only rows created by the user and not soft-deleted are listed. The same flags
                // are written by checkIntegrityAndSave and DeleteExerciseTask.
                String selection = "eliminado = 0 AND creadoPorUsuario = 1";
                loader = new SQLiteCursorLoader(FitAppExerciseEditorActivity.this, "ejercicios", projection, selection, null, null, null,
                        null);
                break;
            case 3:
                String[] projection2 = {"idMusculo"};
                // The id is concatenated into the selection, so it is fixed when the loader is
                // created and a restart is needed to pick up a new id.
                String selection2 = "idEjercicio = " + idExerMuscle;
                loader = new SQLiteCursorLoader(FitAppExerciseEditorActivity.this, "musculosEnEjercicio", projection2, selection2, null,
                        null, null, null);
                break;
        }
        return loader;
    }

    /**
     * Swapea el cursor generado por el loader según la id que maneja
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The result of loader 3 is applied only while an existing exercise is being edited.
        if (loader.getId() == 2)
            exAdapter.swapCursor(cursor);
        else if (loader.getId() == 3 && idExerMuscle != 0)
            addAndPopulateMuscles(cursor);
    }

    /**
     * Vacía el cursor del adaptador
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Loader 3 keeps no cursor reference in this class, so only the adapter needs clearing.
        if (loader.getId() == 2)
            exAdapter.swapCursor(null);
    }

    /**
     * TASK SECTION
     */

    /**
     * Marca un ejercicio como eliminado en la BD.
     */
    private class DeleteExerciseTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Id del ejercicio a borrar
         */
        private int id;

        @Override
        protected Integer doInBackground(Integer... params) {
            SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            id = params[0].intValue();
            ContentValues content = new ContentValues();
            // Deleting only sets the eliminado flag. The row and its muscle rows stay in the
            // database.
            content.put("eliminado", 1);
            int result = 0;
            db.beginTransaction();
            try {
                //Número de filas afectadas. El valor de retorno del método es un int para poder controlar errores en la actualización del ejercicio
                result = db.update("ejercicios", content, "_id = " + id, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "Error eliminando ejercicio");
            } finally {
                // If an exception is thrown before setTransactionSuccessful, endTransaction rolls
                // the update back and result stays 0.
                db.endTransaction();
            }
            return Integer.valueOf(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Messages and the list reload happen only for deletes started from the list. The
            // delete of the exercise being saved over finishes silently.
            if (id != idExerMuscle) {
                if (result.intValue() == 0) {
                    Toast.makeText(FitAppExerciseEditorActivity.this, R.string.error_del_exercise, Toast.LENGTH_SHORT).show();
                } else {
                    // Restarting loader 2 removes the deleted exercise from the list adapter.
                    getSupportLoaderManager().restartLoader(2, null, FitAppExerciseEditorActivity.this);
                    Toast.makeText(FitAppExerciseEditorActivity.this, R.string.exercise_del_ok, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Inserta un ejercicio en la BD
     */
    private class InsertExerciseTask extends AsyncTask<ContentValues, Void, Integer> {

        @Override
        protected Integer doInBackground(ContentValues... params) {
            SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            int result = -1;
            db.beginTransaction();
            try {
                //Si la inserción falla, el resultado queda a -1.
                result = (int) db.insert("ejercicios", null, params[0]);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "Error insertando ejercicio");
            } finally {
                db.endTransaction();
            }
            return Integer.valueOf(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            //Error al guardar el ejercicio
            if (result.intValue() == -1)
                Toast.makeText(FitAppExerciseEditorActivity.this, R.string.error_save_exercise, Toast.LENGTH_SHORT).show();
            else if (idMuscles == null || idMuscles.length == 0) {
                Toast.makeText(FitAppExerciseEditorActivity.this, R.string.exercise_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                //Inserción de los músculos
                new InsertMusclesForExTask().execute(new Integer[]{result});
            }
        }

    }

    /**
     * Inserta los músculos de un ejercicio
     */
    private class InsertMusclesForExTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            // params[0] is the id the exercise's insert returned.
            ContentValues content = new ContentValues();
            db.beginTransaction();
            try {
                // All muscle rows are written in one transaction. An exception rolls back every
                // row inserted so far.
                for (int i = 0; i < idMuscles.length; i++) {
                    content.clear();
                    content.put("idMusculo", idMuscles[i]);
                    content.put("idEjercicio", params[0].intValue());
                    db.insert("musculosEnEjercicio", null, content);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error insertando musculos", e);
            } finally {
                db.endTransaction();
            }
            // The result is not used. onPostExecute reports success and closes the activity
            // whatever happened here.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Toast.makeText(FitAppExerciseEditorActivity.this, R.string.exercise_saved, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }

    }

}
