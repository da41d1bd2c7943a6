package com.pelrano.forfitting2.model.routine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.pelrano.forfitting2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Este modelo se usa para simular una rutina y meter las series que se hagan.
 */

public class FitAppRoutine implements Parcelable {

    /**
     * These are reciprocal factors: 100 kg times KG_TO_LBS is about 220.46 lbs, and 220.46 lbs
     * times LBS_TO_KG is about 100 kg.
     */
    public static final float KG_TO_LBS = 2.20462250f;
    public static final float LBS_TO_KG = 0.453592360f;

    private int id;

    private long routineTime;

    private String name;

    private List<ExerciseOnRoutine> exercises;

    public FitAppRoutine() {
        this.id = -1;
        this.routineTime = 0;
        this.name = "";
        this.exercises = new ArrayList<>();
    }

    public FitAppRoutine(int id, long routineTime, String name) {
        this.id = id;
        this.routineTime = routineTime;
        this.name = name;
        this.exercises = new ArrayList<>();
    }

    /**
     * this() must run first, because it creates the empty exercises list that readTypedList fills,
     * and a null list would throw.
     */
    public FitAppRoutine(Parcel in) {
        this();
        readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRoutineTime() {
        return routineTime;
    }

    public void setRoutineTime(long routineTime) {
        this.routineTime = routineTime;
    }

    public List<ExerciseOnRoutine> getExercises() {
        return exercises;
    }

    /**
     * This may receive null. getExercisesCount copes with that, but the search and statistics
     * methods iterate the list directly and need it non-null.
     */
    public void setExercises(List<ExerciseOnRoutine> exercises) {
        this.exercises = exercises;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Este método devuelve el número de ejercicios con el que está creada la rutina
     *
     * @return entero que indica el número de ejercicios
     */
    public int getExercisesCount() {
        if (exercises != null) {
            return exercises.size();
        } else {
            return 0;
        }
    }

    /**
     * Este método te dice si tu rutina ha sido hecha con ese ejercicio específico o no.
     */
    public boolean containsId(int id) {
        boolean contains = false;
        for (ExerciseOnRoutine ex : exercises) {
            if (ex.getIdEx() == id) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Este método te da el peso máximo que has levantado con un ejercicio específico
     */
    public float getMaxWeight(int idSelected) {
        // Starting at 0 means that no matching exercise, no sets, or only non-positive weights all
        // return 0. Every entry with this id is scanned.
        float maxReal = 0;
        for (ExerciseOnRoutine ex : exercises) {
            if (ex.getIdEx() == idSelected) {
                // Unlike getDescription, there is no null check here, so matching exercises must
                // return a non-null sets array.
                for (ExerciseSet setReal : ex.getSetsReal()) {
                    if (setReal.getWeight() > maxReal) {
                        maxReal = setReal.getWeight();
                    }
                }
            }
        }
        return maxReal;
    }

    /**
     * Este método te da el peso que has levantado en total entre todas las series que has hecho con
     * un ejercicio en específico
     */
    public float getTotalWeight(int idSelected) {
        float sumReal = 0;
        for (ExerciseOnRoutine ex : exercises) {
            if (ex.getIdEx() == idSelected) {
                for (ExerciseSet setReal : ex.getSetsReal()) {
                    // Volume is weight times reps for each set: sets of 10 at 20 and 8 at 25 give
                    // 200 + 200 = 400.
                    sumReal += (setReal.getWeight() * setReal.getReps());
                }
            }
        }
        return sumReal;
    }

    /**
     * Este método te da el peso medio que has hecho con un ejercicio en específico
     */
    public float getAverageWeight(int idSelected) {
        float total = getTotalWeight(idSelected);
        int reps = getTotalReps(idSelected);
        // This is the average weight per rep, so 400 / 18 is about 22.2. With zero reps it returns
        // 0 instead of a NaN or infinite float quotient.
        return (reps != 0) ? total / reps : 0;
    }

    /**
     * este método te indica el número de repeticiones totales que has realizado con un ejercicio en
     * específico
     */
    public int getTotalReps(int idSelected) {
        int sumReal = 0;
        for (ExerciseOnRoutine ex : exercises) {
            if (ex.getIdEx() == idSelected) {
                for (ExerciseSet setReal : ex.getSetsReal()) {
                    sumReal += (setReal.getReps());
                }
            }
        }
        return sumReal;
    }

    public long getTotalTime(int idSelected) {
        long sumReal = 0;
        for (ExerciseOnRoutine ex : exercises) {
            if (ex.getIdEx() == idSelected) {
                // Adds the timeReal of every entry with this id, not only the first.
                sumReal += ex.getTimeReal();
            }
        }
        return sumReal;
    }

    /**
     * Este método te devuelve el tiempo procesado en minutos y segundos.
     */
    public String processTime(Context con, long time) {
        // time is in milliseconds, so 125000 gives 2 minutes and 5 seconds. Anything below a whole
        // second is dropped.
        int minutes = (int) (time / (60 * 1000));
        int seconds = (int) ((time % (60 * 1000)) / 1000);
        String t = String.valueOf(minutes) + con.getString(R.string.minutes_low) + " " +
                String.valueOf(seconds) + con.getString(R.string.seconds_low);
        return t;
    }

    /**
     * Este método te da la descripción del ejercicio con series, pesos y repeticiones para mostrar
     * la información de las rutinas.
     */
    public Spannable getDescription(Context context, int idSelected) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        Drawable d;
        ExerciseSet setReal;
        ImageSpan span;
        ExerciseSet[] setsReal;
        for (ExerciseOnRoutine exerciseReal : exercises) {
            if (exerciseReal.getIdEx() == idSelected) {
                //Icono según el tipo de ejercicio
                int iconRes;
                // Any type other than reps or weight falls back to the timer icon.
                if (exerciseReal.getType() == ExerciseOnRoutine.TYPE_ONLY_REPS) {
                    iconRes = R.drawable.ic_exercise_item_reps;
                } else if (exerciseReal.getType() == ExerciseOnRoutine.TYPE_REPS_WEIGHT) {
                    iconRes = R.drawable.ic_exercise_item_weight;
                } else {
                    iconRes = R.drawable.ic_exercise_item_timer;
                }
                setsReal = exerciseReal.getSetsReal();
                // A null sets array is shown as a single line with the exercise's elapsed time
                // instead of sets.
                if (setsReal != null) {
                    for (int i = 0; i < setsReal.length; i++) {
                        setReal = setsReal[i];
                        // Three spaces reserve room for the icon. The span covers the first two,
                        // and the third stays as a gap before the text.
                        stringBuilder.append("   ");
                        d = context.getResources().getDrawable(iconRes);
                        // ImageSpan sizes and draws itself from the drawable's bounds, so they
                        // must be set before the span is built.
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                        stringBuilder.setSpan(span,
                                stringBuilder.length() - "   ".length(),
                                stringBuilder.length() - 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        stringBuilder.append(setReal.getAsString(context, exerciseReal.getType()));
                        // Line breaks go only between sets. The break after the whole block comes
                        // from the append below.
                        if (i < (setsReal.length - 1)) {
                            stringBuilder.append('\n');
                        }
                    }
                } else {
                    stringBuilder.append("   ");
                    d = context.getResources().getDrawable(iconRes);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    stringBuilder.setSpan(span,
                            stringBuilder.length() - "   ".length(),
                            stringBuilder.length() - 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(processTime(context, exerciseReal.getTimeReal()));
                }
                // One line break ends each matching block.
                stringBuilder.append('\n');
            }
        }
        return new SpannableString(stringBuilder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, time, name and exercises must match readFromParcel exactly.
        dest.writeInt(this.id);
        dest.writeLong(this.routineTime);
        dest.writeString(this.name);
        dest.writeTypedList(this.exercises);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.routineTime = in.readLong();
        this.name = in.readString();
        in.readTypedList(this.exercises, ExerciseOnRoutine.CREATOR);
    }

    public static final Creator<FitAppRoutine> CREATOR = new Creator<FitAppRoutine>() {
        @Override
        public FitAppRoutine createFromParcel(Parcel source) {
            return new FitAppRoutine(source);
        }

        @Override
        public FitAppRoutine[] newArray(int size) {
            return new FitAppRoutine[size];
        }
    };
}
