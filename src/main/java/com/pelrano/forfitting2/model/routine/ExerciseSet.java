package com.pelrano.forfitting2.model.routine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.pelrano.forfitting2.R;

import java.util.Locale;

/**
 * Modelo sencillo utilizado para almacenar las series de una rutina.
 *
 */
public class ExerciseSet implements Parcelable {

    /**
     * The weight uses Locale.getDefault, so %.1f follows the device's decimal separator: 22.5
     * prints as "22.5" or "22,5".
     */
    static final String REPS_FORMAT = "%d %s";
    static final String REPS_WEIGHT_FORMAT = "%d %s, %.1f %s";

    private int reps;
    private float weight;

    public ExerciseSet() {
        this.reps = 0;
        this.weight = 0;
    }

    /**
     * Reads reps and then weight, the order writeToParcel writes them. Changing one side alone
     * breaks unparcelling.
     */
    public ExerciseSet(Parcel in) {
        this();
        this.reps = in.readInt();
        this.weight = in.readFloat();
    }

    public ExerciseSet(int reps, int weight) {
        this.reps = reps;
        this.weight = weight;
    }

    public ExerciseSet(ExerciseSet set) {
        this.reps = set.getReps();
        this.weight = set.getWeight();
    }

    public int getReps() {
        return reps;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * Este método se encarga de comprobar si la serie está en un valor correcto para introducir
     * valores en la base de datos sin riesgo. El parámetro define el tipo de entrenamiento.
     *
     * @param type: El tipo de entrenamiento.
     * @return Boolean indicando si es correcto a la hora de insertarse en la BDD.
     */
    public boolean exerciseOk(int type) {
        //Casos de entrenamientos con repeticiones y peso
        if (type == ExerciseOnRoutine.TYPE_REPS_WEIGHT) {
            // Always the negation of isNullSet for the same type. TYPE_REPS_WEIGHT needs both
            // reps and weight non-zero; any other type needs only reps.
            return !(reps == 0 || weight == 0);
        } else {
            //Casos de entrenamientos con repetirciones simplemente
            return reps != 0;
        }
    }

    /**
     * Este método se encarga de comprobar si una serie está vacía. Toma como parámetro
     * el tipo de ejercicio para aplicar las condiciones.
     *
     * @param type El tipo de entrenamiento.
     * @return Boolean indicando si está vacía.
     */
    public boolean isNullSet(int type) {
        //Casos de entrenamientos con repeticiones y pesos
        if (type == ExerciseOnRoutine.TYPE_REPS_WEIGHT) {
            return reps == 0 || weight == 0;
        } else {
            //Casos de entrenamientos con repetirciones simplemente
            return reps == 0;
        }
    }

    public String getAsString(Context context, int type) {
        String gramsKg;
        int mode;
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The units preference is stored as a string. A missing value means "0" (Kg), and a
        // non-numeric value makes Integer.valueOf throw.
        mode = Integer.valueOf(preferences.getString(context.getString(R.string.preference_units_key), "0"));
        if (mode == 0) {
            gramsKg = "Kg"; //TODO: Nombrarlo por Strings
            // Only TYPE_ONLY_REPS drops the weight. Every other type prints reps and weight, so 10
            // reps at 22.5 gives "10 reps, 22.5 Kg".
            if (type == ExerciseOnRoutine.TYPE_ONLY_REPS) { //Caso de entrenamiento de repeticiones
                return String.format(Locale.getDefault(), REPS_FORMAT, reps, "reps"); //TODO: resource string
            } else {
                return String.format(Locale.getDefault(), REPS_WEIGHT_FORMAT, reps, "reps", weight, gramsKg); //TODO: resource string
            }

        } else {
            // Any mode other than 0 is labelled Lbs. The stored weight is printed unchanged; only
            // the unit text differs.
            gramsKg = "Lbs"; //TODO: Nombrarlo por Strings
            if (type == ExerciseOnRoutine.TYPE_ONLY_REPS) {
                return String.format(Locale.getDefault(), REPS_FORMAT, reps, "reps"); //TODO: resource string
            } else {
                return String.format(Locale.getDefault(), REPS_WEIGHT_FORMAT, reps, "reps", weight, gramsKg); //TODO: resource string
            }

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.reps);
        dest.writeFloat(this.weight);
    }

    public static final Creator<ExerciseSet> CREATOR = new Creator<ExerciseSet>() {
        @Override
        public ExerciseSet createFromParcel(Parcel source) {
            return new ExerciseSet(source);
        }

        @Override
        public ExerciseSet[] newArray(int size) {
            return new ExerciseSet[size];
        }
    };

}
