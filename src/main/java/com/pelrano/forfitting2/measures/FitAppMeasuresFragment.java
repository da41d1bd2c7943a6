package com.pelrano.forfitting2.measures;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.FitAppUser;
import com.pelrano.forfitting2.model.measures.BodyMeasure;
import com.pelrano.forfitting2.model.measures.FitAppMeasure;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.view.EnterFloatValueDialog;

import java.util.ArrayList;

/**
 * Page 0 of the measures tab: one row per body measure with its current value and its target.
 * Tapping a value opens the number picker, and Save stores the values as a new measure row of
 * "medidas" (and a target row when a target is set), in both unit columns. The current body fat
 * is the one saved in the profile by the calculator.
 */
public class FitAppMeasuresFragment extends Fragment {

	private static final int PESO = 1;
	private static final int GRASA_CORP = 2;

	/**
	 * The order of the stats and the profile: height, weight, body fat, chest, arms, shoulders,
	 * waist, hip, forearm, neck, thigh, calf.
	 */
	private static final int[] MEASURE_NAMES = { R.string.height, R.string.weight,
			R.string.body_fat, R.string.chest, R.string.arms, R.string.shoulders,
			R.string.waist, R.string.hip, R.string.forearm, R.string.neck, R.string.thigh,
			R.string.calf };

	/**
	 * Column of each measure in "medidas", without its unit ending: "Cm" or "In" for lengths,
	 * "Kg" or "Lbs" for the weight. Body fat has a single column.
	 */
	private static final String[] COLUMNS = { "altura", "peso", "grasaCorporal", "pecho",
			"brazos", "hombros", "cintura", "cadera", "antebrazo", "cuello", "muslo", "gemelo" };

	private int unitsMode;
	private ArrayList<BodyMeasure> measures;
	private TextView[] realCells = new TextView[MEASURE_NAMES.length];
	private TextView[] targetCells = new TextView[MEASURE_NAMES.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// "0" is cm and kg; any other value is inches and pounds.
		unitsMode = Integer.valueOf(prefs.getString(getString(R.string.preference_units_key), "0"));

		if (savedInstanceState != null) {
			measures = savedInstanceState.getParcelableArrayList("measures");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.measures_table, container, false);
		TableLayout table = (TableLayout) view.findViewById(R.id.measuresTable);

		boolean load = measures == null;
		if (load) {
			measures = new ArrayList<BodyMeasure>();
			for (int name : MEASURE_NAMES) {
				measures.add(new BodyMeasure(getString(name)));
			}
		}

		for (int i = 0; i < MEASURE_NAMES.length; i++) {
			View row = inflater.inflate(R.layout.measures_table_row, table, false);
			((TextView) row.findViewById(R.id.measureName)).setText(measures.get(i).getNombre());
			realCells[i] = (TextView) row.findViewById(R.id.measureReal);
			targetCells[i] = (TextView) row.findViewById(R.id.measureTarget);
			// The current body fat comes from the calculator, through the profile.
			if (i != GRASA_CORP) {
				realCells[i].setOnClickListener(new EnterValueListener(i, false));
			}
			targetCells[i].setOnClickListener(new EnterValueListener(i, true));
			table.addView(row);
			showValues(i);
		}

		view.findViewById(R.id.measuresSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveMeasuresTask().execute();
			}
		});

		if (load) {
			new LoadMeasuresTask().execute();
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("measures", measures);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 8: a backup was loaded; 9 and 10: a CSV was imported. data may be null.
		if ((requestCode == 8 || requestCode == 9 || requestCode == 10)
				&& resultCode == Activity.RESULT_OK) {
			new LoadMeasuresTask().execute();
		}
	}

	/**
	 * Shows the body fat saved in the profile as the current one. Nothing changes while the profile
	 * has none.
	 */
	public void updateBmcOnTable() {
		FitAppUser user = FitAppUser.loadUser(getActivity().getApplicationContext());
		if (user != null && user.getBmc() != -1) {
			measures.get(GRASA_CORP).setValueReal(user.getBmc());
			showValues(GRASA_CORP);
		}
	}

	private void showValues(int i) {
		realCells[i].setText(String.format("%.1f", measures.get(i).getValueReal()));
		targetCells[i].setText(String.format("%.1f", measures.get(i).getValueTarget()));
	}

	/**
	 * The column of measure i in the units mode.
	 */
	private String column(int i) {
		if (i == GRASA_CORP) {
			return COLUMNS[i];
		} else if (i == PESO) {
			return COLUMNS[i] + (unitsMode == 0 ? "Kg" : "Lbs");
		}
		return COLUMNS[i] + (unitsMode == 0 ? "Cm" : "In");
	}

	/**
	 * A row of "medidas" from the values of the table: each in its units mode's column and, through
	 * the conversion factors, in the other one.
	 */
	private ContentValues toRow(boolean target, long fecha) {
		ContentValues row = new ContentValues();
		row.put("fecha", fecha);
		for (int i = 0; i < COLUMNS.length; i++) {
			BodyMeasure m = measures.get(i);
			float value = target ? m.getValueTarget() : m.getValueReal();
			if (i == GRASA_CORP) {
				row.put(COLUMNS[i], value);
			} else if (i == PESO) {
				row.put(COLUMNS[i] + "Kg", unitsMode == 0 ? value : value * FitAppRoutine.LBS_TO_KG);
				row.put(COLUMNS[i] + "Lbs", unitsMode == 0 ? value * FitAppRoutine.KG_TO_LBS : value);
			} else {
				row.put(COLUMNS[i] + "Cm", unitsMode == 0 ? value : value * FitAppMeasure.IN_TO_CM);
				row.put(COLUMNS[i] + "In", unitsMode == 0 ? value * FitAppMeasure.CM_TO_IN : value);
			}
		}
		row.put("esTarget", target ? 1 : 0);
		return row;
	}

	private class EnterValueListener implements View.OnClickListener {
		private final int index;
		private final boolean target;

		EnterValueListener(int index, boolean target) {
			this.index = index;
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			final BodyMeasure m = measures.get(index);
			EnterFloatValueDialog dialog = new EnterFloatValueDialog(getActivity(),
					index == PESO ? EnterFloatValueDialog.DIALOG_TYPE_WEIGHT : EnterFloatValueDialog.DIALOG_TYPE_MEASURE,
					target ? m.getValueTarget() : m.getValueReal());
			dialog.setOnFloatValueSetListener(new EnterFloatValueDialog.OnFloatValueSetListener() {
				@Override
				public void onFloatValueSet(float value) {
					if (target) {
						m.setValueTarget(value);
					} else {
						m.setValueReal(value);
					}
					showValues(index);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Reads the newest measure row and the newest target row into the table.
	 */
	private class LoadMeasuresTask extends AsyncTask<Void, Void, float[][]> {
		@Override
		protected float[][] doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
			String[] projection = new String[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				projection[i] = column(i);
			}
			// Index 0 holds the measures and 1 the targets; a missing row stays null.
			float[][] values = new float[2][];
			for (int target = 0; target < 2; target++) {
				Cursor c = db.query("medidas", projection, "esTarget = ?",
						new String[] { Integer.toString(target) }, null, null, "fecha DESC", "1");
				if (c.moveToFirst()) {
					values[target] = new float[COLUMNS.length];
					for (int i = 0; i < COLUMNS.length; i++) {
						values[target][i] = c.getFloat(i);
					}
				}
				c.close();
			}
			return values;
		}

		@Override
		protected void onPostExecute(float[][] values) {
			if (getActivity() == null) {
				return;
			}
			for (int i = 0; i < COLUMNS.length; i++) {
				measures.get(i).setValueReal(values[0] != null ? values[0][i] : 0f);
				measures.get(i).setValueTarget(values[1] != null ? values[1][i] : 0f);
				showValues(i);
			}
			updateBmcOnTable();
		}
	}

	/**
	 * Inserts the measures, and the targets when any is set, dated now.
	 */
	private class SaveMeasuresTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
			long now = System.currentTimeMillis();
			db.insert("medidas", null, toRow(false, now));
			for (BodyMeasure m : measures) {
				if (m.getValueTarget() != 0f) {
					db.insert("medidas", null, toRow(true, now));
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.measures_saved, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
