package com.pelrano.forfitting2.routine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.home.FitAppHomeTabsActivity;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adaptador para cargar los ejercicios de una rutina particular en un
 * ArrayAdapter.
 */
public class RoutineLogAdapter extends ArrayAdapter<ExerciseOnRoutine> {

	// Rutina global.
	private FitAppRoutine routine;

	private LayoutInflater mInflater;
	private Activity activity;

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		TextView name;
		TextView date;
		ImageView delete;
		Button share;
		TextView description;
		TextView amounts;
	}

	/**
	 * Constructor que recibe context donde se despliega la lista y la rutina
	 * global de donde se sacan datos.
	 * 
	 * @param context
	 *            : context de la actividad.
	 * @param routine
	 *            : rutina global.
	 */
	public RoutineLogAdapter(Activity context, FitAppRoutine routine) {
		// ArrayAdapter keeps this exact list. shareWithTwitter indexes routine.getExercises() by
		// row position, so both must stay the same list.
		super(context, R.layout.routine_log_item, routine.getExercises());
		activity = context;
		this.routine = routine;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public FitAppRoutine getRoutine(){
		return routine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.routine_log_item, null);
			// Inicializa holder de vista con referencias a las vistas de cada item.
			mHolder = new ViewHolder();
			mHolder.delete = (ImageView) convertView.findViewById(R.id.routineLogDelete);
			mHolder.name = (TextView) convertView.findViewById(R.id.routineLogName);
			mHolder.share = (Button) convertView.findViewById(R.id.routineShare);
			mHolder.date = (TextView) convertView.findViewById(R.id.routineLogDate);
			mHolder.description = (TextView) convertView.findViewById(R.id.routineDescription);
			mHolder.amounts = (TextView) convertView.findViewById(R.id.routineAmounts);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Obtiene ejercicio de la posición y los datos para formatear la fecha.
		final ExerciseOnRoutine exercise = getItem(position);
		// Every row shows the routine's date, which is the clicked day for sporadic-only results.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(routine.getRoutineTime());
		Locale appLocale = activity.getResources().getConfiguration().locale;
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", appLocale);
		
		// Listeners are reset on every call because rows are recycled. The closure captures this
		// row's exercise.
		mHolder.delete.setVisibility(View.VISIBLE);
		mHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FitAppHomeTabsActivity) activity).onDeleteLogClicked(exercise, null);
			}
		});
		mHolder.date.setText(format.format(c.getTime()));
		// Botón de compartir.
		mHolder.share.setTag(position);
		mHolder.share.setOnClickListener(shareWithTwitter);
		// Nombre del ejercicio.
		mHolder.name.setText(exercise.getName());
		// Descripción con lo realizado en el ejercicio.
		mHolder.description.setText(exercise.getRealAsSpannable(activity), TextView.BufferType.SPANNABLE);

		// Permite mostrar suma de repeticiones y pesos en rutinas.
		StringBuilder sb = new StringBuilder();
		switch (exercise.getType()) {
			// Pesas.
			case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
				int totalReps = 0;
				float totalWeight = 0;
				float maxWeight = 0;
				float moreMeanWeight = 0;

				for (int i = 0; i < exercise.getSetsReal().length; i++) {
					totalReps += exercise.getSetsReal()[i].getReps();

					if (exercise.getSetsReal()[i].getWeight() > maxWeight) {
						maxWeight = exercise.getSetsReal()[i].getWeight();
					}

					// Total weight is volume, the sum of weight times reps. For example, sets of
					// 10×20 and 8×25 give 200 + 200 = 400.
					totalWeight += (exercise.getSetsReal()[i].getWeight() * exercise.getSetsReal()[i]
							.getReps());
				}
				// A reps-weighted average, not a per-set average. The example above gives 400 / 18
				// ≈ 22.2, with a maximum of 25. With no reps the average is 0.
				moreMeanWeight = totalReps == 0 ? 0 : totalWeight / totalReps;
				sb.append(activity.getString(R.string.maximum_weight)).append(": ")
						.append(String.format("%.1f", maxWeight)).append("\n");
				sb.append(activity.getString(R.string.total_weight)).append(": ").append(String.format("%.1f", totalWeight))
						.append("\n");
				
				sb.append(activity.getString(R.string.average_weight)).append(": ")
						.append(String.format("%.1f", moreMeanWeight)).append("\n")
				.append(activity.getString(R.string.total_reps)).append(": ").append(Integer.toString(totalReps));
				break;
			// Repeticiones.
			case ExerciseOnRoutine.TYPE_ONLY_REPS:
				totalReps = 0;
				for (int i = 0; i < exercise.getSetsReal().length; i++) {
					totalReps += exercise.getSetsReal()[i].getReps();
				}
				sb.append(activity.getString(R.string.total_reps)).append(": ").append(Integer.toString(totalReps));
				break;
			// Tiempo.
			case ExerciseOnRoutine.TYPE_TIME:
				sb.append(activity.getString(R.string.total_time)).append(": ").
				append(routine.processTime(activity, exercise.getTimeReal()));
				break;
		}
		
		mHolder.amounts.setText(new String(sb));
		return convertView;
	}
	
	/**
	 * Permite escribir el nombre del ejercicio y sus medidas (según el tipo de
	 * ejercicio) en una cadena. Este texto es compartido en Twitter.
	 */
	private View.OnClickListener shareWithTwitter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Registra el clic en Google Analytics.
			EasyTracker.getTracker().sendEvent("Acción UI", "Click en Log de Entrenamiento", "Compartir con Twitter", (long) 0);
			// Obtiene el texto que se compartirá en Twitter.
			int index = (Integer) v.getTag();
			String url = "https://twitter.com/intent/tweet?text=";
			String text = Uri.encode(routine.getExercises().get(index).getSharingText(activity));
			text += "&via=ExampleTrainer";
			url += text;
			// Inicia el intent de Twitter para compartir el texto.
			Uri uri = Uri.parse(url);
			// ACTION_VIEW on an https URL opens whichever app handles it, such as a browser or the
			// Twitter app.
			activity.startActivity(new Intent (Intent.ACTION_VIEW , uri));
		}
	};
}
