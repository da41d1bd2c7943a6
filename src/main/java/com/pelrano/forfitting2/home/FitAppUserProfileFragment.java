/*
 * Shows and edits the user's age, sex, weight and height, saves them as a FitAppUser, and fills
 * twelve measurement text views from the newest non-target row of the "medidas" table.
 * onCreateView binds the buttons and builds profMeasures, indexed by the ALTURA..GEMELO constants.
 * onActivityCreated then loads the stored user and the units preference and fills the buttons,
 * either from saved state or from that user. onResume and the save button both start
 * SearchLastMeasuresTask, which queries in the background and writes the texts in onPostExecute.
 * The units mode read in onActivityCreated decides which cursor columns the task reads.
 */
package com.pelrano.forfitting2.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.FitAppUser;
import com.pelrano.forfitting2.model.FitAppUser.Sexo;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.view.EnterFloatValueDialog;
import com.pelrano.forfitting2.util.view.EnterValueDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FitAppUserProfileFragment extends Fragment {
	/**
	 * Positions shared by profMeasures, MEASURE_NAMES and the task's result list; they must stay
	 * contiguous from 0 to 11 because those lists are filled in this order and the display loops
	 * run from 0 to 11.
	 */
	private final static int ALTURA = 0;
	private final static int PESO = 1;
	private final static int GRASA_CORP = 2;
	private final static int PECHO = 3;
	private final static int BRAZOS = 4;
	private final static int HOMBROS = 5;
	private final static int CINTURA = 6;
	private final static int CADERA = 7;
	private final static int ANTEBRAZO = 8;
	private final static int CUELLO = 9;
	private final static int MUSLO = 10;
	private final static int GEMELO = 11;
	/**
	 * Label string ids, in the same order as the index constants, so that MEASURE_NAMES.get(i)
	 * labels profMeasures.get(i).
	 */
	private final static List<Integer> MEASURE_NAMES = Arrays.asList(R.string.height, R.string.weight, R.string.body_fat, R.string.chest, R.string.arms, R.string.shoulders, R.string.waist, R.string.hip,
																	 R.string.forearm, R.string.neck, R.string.thigh, R.string.calf);
	/**
	 * Kept as a field so the item click listener can dismiss it; each tap on the sex button
	 * replaces it.
	 */
	private PopupWindow popupWindow;
	private Button sexo;
	private Button edad;
	private Button peso;
	private Button altura;
	private Button proceed;
	private ImageView profileImg;
	private List<TextView> profMeasures;

	/**
	 * 0 selects the cm/kg columns; any other value selects the in/lbs columns.
	 */
	private int unitsMode;
	/**
	 * Null when loadUser returns no stored profile; doneListener replaces it on every successful
	 * save.
	 */
	private FitAppUser user;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so the buttons used below are already bound.
		this.user = FitAppUser.loadUser(getActivity());
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The default "0" means metric when the preference was never set; a non-numeric stored
		// value would make Integer.valueOf throw.
		unitsMode = Integer.valueOf(sharedPrefs.getString(getString(R.string.preference_units_key), "0"));

		// Text typed but not yet saved takes precedence over the stored user.
		if (savedInstanceState != null) {
			// La app se ha cerrado a la fuerza. Mostrar los datos que se han ido introduciendo.
			edad.setText(savedInstanceState.getString("age"));
			peso.setText(savedInstanceState.getString("weight"));
			altura.setText(savedInstanceState.getString("height"));
			sexo.setText(savedInstanceState.getString("sex"));
		} else {
			// Carga inicial de datos.
			if(this.user != null) {
				// Ages are written as integers so that doneListener's Integer.valueOf can parse
				// them back.
				edad.setText(Integer.toString(this.user.getEdad()));
				// Any Sexo other than Hombre is shown as female.
				sexo.setText((this.user.getSexo() == Sexo.Hombre) ? R.string.male : R.string.female);
				peso.setText(Float.toString(this.user.getPeso()));
				altura.setText(Float.toString(this.user.getAltura()));
			} else {
				// Datos por defecto.
				edad.setText(Integer.toString(0));
				// The sex button keeps the male label set in onCreateView.
				peso.setText(Float.toString(0f));
				altura.setText(Float.toString(0f));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_profile, null);
		
		edad = (Button) view.findViewById(R.id.user_profile_age_edit);
		edad.setOnClickListener(showEnterDataListener);
		peso = (Button) view.findViewById(R.id.user_profile_weight_edit);
		peso.setOnClickListener(showEnterDataListener);
		altura = (Button) view.findViewById(R.id.user_profile_height_edit);
		altura.setOnClickListener(showEnterDataListener);
		sexo = (Button) view.findViewById(R.id.user_profile_gen_edit);
		sexo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDownPopup(v);
			}
		});
		// doneListener maps this text back to Sexo.Hombre by comparing it with the same string.
		sexo.setText(R.string.male); // Por defecto, se establece el primer género.
		proceed = (Button) view.findViewById(R.id.user_profile_save_btn);
		proceed.setOnClickListener(doneListener);
		profileImg = (ImageView) view.findViewById(R.id.user_profile_picture);
		profileImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the picture only shows a toast.
				Toast.makeText(getActivity(), R.string.only_available_pro, Toast.LENGTH_SHORT).show();
			}
		});
		
		TextView bmiText = (TextView) view.findViewById(R.id.user_profile_IMC);
		bmiText.setText(Html.fromHtml(getString(R.string.my_profile_imc) + "<br><b>" + getString(R.string.only_on_pro) + "</b>"));

		TextView basalText = (TextView) view.findViewById(R.id.user_profile_met_basal);
		basalText.setText(Html.fromHtml(getString(R.string.my_profile_basal) + "<br><b>" + getString(R.string.only_on_pro) + "</b>"));

		// Adding at indices 0, 1, 2… in order is the same as appending, so each view lands at its
		// constant's position.
		profMeasures = new ArrayList<TextView>();
		profMeasures.add(ALTURA, (TextView) view.findViewById(R.id.user_profile_measures_height));
		profMeasures.add(PESO, (TextView) view.findViewById(R.id.user_profile_measures_weight));
		profMeasures.add(GRASA_CORP, (TextView) view.findViewById(R.id.user_profile_measures_body_fat));
		profMeasures.add(PECHO, (TextView) view.findViewById(R.id.user_profile_measures_chest));
		profMeasures.add(BRAZOS, (TextView) view.findViewById(R.id.user_profile_measures_arms));
		profMeasures.add(HOMBROS, (TextView) view.findViewById(R.id.user_profile_measures_shoulders));
		profMeasures.add(CINTURA, (TextView) view.findViewById(R.id.user_profile_measures_waist));
		profMeasures.add(CADERA, (TextView) view.findViewById(R.id.user_profile_measures_hip));
		profMeasures.add(ANTEBRAZO, (TextView) view.findViewById(R.id.user_profile_measures_forearm));
		profMeasures.add(CUELLO, (TextView) view.findViewById(R.id.user_profile_measures_neck));
		profMeasures.add(MUSLO, (TextView) view.findViewById(R.id.user_profile_measures_thigh));
		profMeasures.add(GEMELO, (TextView) view.findViewById(R.id.user_profile_measures_calf));

		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Guardamos los datos, en caso de que la app se cierre a la fuerza.
		outState.putString("age", edad.getText().toString());
		// These keys must match those read in onActivityCreated; the sex is stored as its
		// displayed, localized label.
		outState.putString("weight", peso.getText().toString());
		outState.putString("height", altura.getText().toString());
		outState.putString("sex", sexo.getText().toString());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so measurements added on other screens appear when the user
		// comes back.
		new SearchLastMeasuresTask().execute();
	}
	
	/**
	 * Muestra el dropdown menu para seleccionar el género.
	 */
	@SuppressLint("InflateParams")
	private void showDropDownPopup(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = layoutInflater.inflate(R.layout.popup_dropdown, null);

		// Vamos a crear un ListView para desplegar la lista de géneros. Se ha diseñado un item que se adapta al popup.
		final String[] data = getResources().getStringArray(R.array.genre_array);
		ListView listView = (ListView) popupView.findViewById(R.id.listPopup);
		// The chosen label is copied into the sex button, and doneListener treats only the male
		// string as Hombre, so any other entry becomes Mujer.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(), R.layout.dropdown_text, data);
		listView.setAdapter(adapter);
		
		// Cuando seleccionamos un género, lo mostramos por pantalla y cerramos el dropdown window.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				sexo.setText(data[position]);
				popupWindow.dismiss();
			}
		});
		// Width follows the anchor button's measured width; the true flag makes the popup
		// focusable so it takes the touches.
		popupWindow = new PopupWindow(popupView, v.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.popup_filter_grey));
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Parses the three buttons; if any one fails, only a toast is shown and nothing is saved. For
	 * example, an age text of "25.0" makes Integer.valueOf throw.
	 */
	private OnClickListener doneListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			try {
				int age = Integer.valueOf(edad.getText().toString());
				float weight = Float.valueOf(peso.getText().toString());
				float height = Float.valueOf(altura.getText().toString());
				Sexo sex = sexo.getText().toString().equals(getString(R.string.male)) ? Sexo.Hombre : Sexo.Mujer;
				// The body fat saved by the calculator is kept; the new user starts without one.
				int bmc = (user != null) ? user.getBmc() : -1;
				// The body fat value is read before the field is replaced, because the replacement
				// starts without one.
				user = new FitAppUser(age, weight, height, sex);
				user.setBmc(bmc);
				// The save happens before the refresh, so the task's fallback shows the new height
				// and weight when no measurements exist.
				user.saveUser(getActivity());
				
				// Cargamos las últimas medidas añadidas al perfil.
				new SearchLastMeasuresTask().execute();
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), R.string.enter_right_values, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Picks the dialog type from the button id, seeds it with the button's current number, and
	 * writes the chosen value back into that button.
	 */
	public OnClickListener showEnterDataListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button b = (Button) v;
			int type;
			// The default case covers the height button, since only these three buttons use this
			// listener.
			switch(b.getId()) {
				case R.id.user_profile_age_edit:
					type = EnterValueDialog.DIALOG_TYPE_AGE;
					break;
				case R.id.user_profile_weight_edit:
					type = EnterFloatValueDialog.DIALOG_TYPE_WEIGHT;
					break;
				default:
					type = EnterFloatValueDialog.DIALOG_TYPE_MEASURE;
					break;
			}

			// Intentar parsear el valor actual.
			float value = 0;
			try {
				// Unparseable text leaves the seed at 0. An age of "30" parses to 30f, and the
				// dialog then receives 30 after the int cast.
				value = Float.valueOf(b.getText().toString());
			} catch (NumberFormatException nfe) { }
			
			// Mostrar el cuadro de diálogo.
			Dialog dialog;
			// Age uses the integer dialog; weight and height use the float dialog with the weight
			// or measure type.
			if(type == EnterValueDialog.DIALOG_TYPE_AGE) {
				// La edad se introduce como valor entero.
				dialog = new EnterValueDialog(getActivity(), type, (int)value);
				((EnterValueDialog) dialog).setOnValueSetListener(new EnterValueDialog.OnValueSetListener() {
					@Override
					public void onValueSet(int value) {
						// The dialog callbacks only change button text; nothing is stored until
						// the save button runs doneListener.
						b.setText(Integer.toString(value));
					}
				});
			} else {
				// El peso y la altura se introducen con decimales.
				dialog = new EnterFloatValueDialog(getActivity(), type, value);
				((EnterFloatValueDialog) dialog).setOnFloatValueSetListener(new EnterFloatValueDialog.OnFloatValueSetListener() {
					@Override
					public void onFloatValueSet(float value) {
						b.setText(Float.toString(value));
					}
				});
			}
			dialog.show();
		}
	};

	/**
	 * Reads the newest real measurement row and converts it into a list of twelve floats for the
	 * chosen units.
	 */
	private class SearchLastMeasuresTask extends AsyncTask<Void, Void, List<Float>> {
		@Override
		protected List<Float> doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();

			// The order of this array fixes the cursor indices below. 0 is _id and 1 is fecha.
			// Each measure then takes a cm/metric and an in/imperial pair (alturaCm 2 and alturaIn
			// 3, up to gemeloCm 23 and gemeloIn 24), except grasaCorporal, which sits alone at 6.
			String[] projection = {
				"_id", "fecha", "alturaCm", "alturaIn", "pesoKg", "pesoLbs", "grasaCorporal", "pechoCm", "pechoIn", "brazosCm", "brazosIn", "hombrosCm", "hombrosIn", "cinturaCm", "cinturaIn", "caderaCm", "caderaIn", "antebrazoCm", "antebrazoIn", "cuelloCm", "cuelloIn", "musloCm", "musloIn", "gemeloCm", "gemeloIn"
			};
			
			// Stays empty when no row matches, and onPostExecute takes that as the sign to fall
			// back to the user's data.
			List<Float> measures = new ArrayList<Float>();
			
			// Realizar la búsqueda ordenando por fecha en orden inverso.
			Cursor c = db.query("medidas", projection, "esTarget = 0", null, null, null, "fecha DESC");

			// Extraer la última medida realizada.
			if(c.getCount() > 0) {
				// The query orders rows by fecha descending and skips rows with esTarget other
				// than 0, so the first row is the latest real measurement.
				c.moveToFirst();
				if(unitsMode == 0) {
					// Unidades seleccionadas: cm, kg
					measures.add(ALTURA, c.getFloat(2));
					measures.add(PESO, c.getFloat(4));
					measures.add(GRASA_CORP, c.getFloat(6));
					measures.add(PECHO, c.getFloat(7));
					measures.add(BRAZOS, c.getFloat(9));
					measures.add(HOMBROS, c.getFloat(11));
					measures.add(CINTURA, c.getFloat(13));
					measures.add(CADERA, c.getFloat(15));
					measures.add(ANTEBRAZO, c.getFloat(17));
					measures.add(CUELLO, c.getFloat(19));
					measures.add(MUSLO, c.getFloat(21));
					measures.add(GEMELO, c.getFloat(23));
				} else {
					// Unidades seleccionadas: in, lbs
					measures.add(ALTURA, c.getFloat(3));
					measures.add(PESO, c.getFloat(5));
					// Body fat has a single column, so both unit modes read index 6.
					measures.add(GRASA_CORP, c.getFloat(6));
					measures.add(PECHO, c.getFloat(8));
					measures.add(BRAZOS, c.getFloat(10));
					measures.add(HOMBROS, c.getFloat(12));
					measures.add(CINTURA, c.getFloat(14));
					measures.add(CADERA, c.getFloat(16));
					measures.add(ANTEBRAZO, c.getFloat(18));
					measures.add(CUELLO, c.getFloat(20));
					measures.add(MUSLO, c.getFloat(22));
					measures.add(GEMELO, c.getFloat(24));
				}
			}

			// The cursor is closed on both paths, including when no rows were found.
			c.close();
			return measures;
		}
		
		@Override
		public void onPostExecute(List<Float> measures) {
			// A profile left before the search ends has no screen to show it on.
			if (!isAdded())
				return;
			//Si no hay medidas guardadas, mostramos los datos que tengamos de user. Sino, mostramos las últimas medidas.
			if(measures.isEmpty()){
				// Without stored measurements, height and weight come from user. Body fat is shown
				// only when getBmc is not -1, and every other measure shows the "not determined"
				// text.
				for(int i = 0; i <= 11; i++) {
				TextView profMeasure = profMeasures.get(i);
					if(user != null){
						if(i == ALTURA){
							profMeasure.setText(Html.fromHtml(getString(MEASURE_NAMES.get(i)) + "<br><b>" + user.getAltura() + "</b>"));
						} else if (i == PESO){
								profMeasure.setText(Html.fromHtml(getString(MEASURE_NAMES.get(i)) + "<br><b>" + user.getPeso() + "</b>"));
							} else if(i == GRASA_CORP && user.getBmc() != -1) {
								profMeasure.setText(Html.fromHtml(getString(MEASURE_NAMES.get(i)) + "<br><b>" + user.getBmc() + "</b>"));
							} else {
								profMeasure.setText(Html.fromHtml(getString(MEASURE_NAMES.get(i)) + "<br><b>" + getString(R.string.my_profile_not_determined) + "</b>"));
							}
					} else {
						profMeasure.setText(Html.fromHtml(getString(MEASURE_NAMES.get(i)) + "<br><b>" + getString(R.string.my_profile_not_determined) + "</b>"));
					}
				}
			} else {
				// Each list entry i fills the view and label at the same index. For example, in
				// metric mode i = 1 shows the weight label above the pesoKg value, such as 72.5.
				for(int i = 0; i <= 11; i++) {
					TextView profMeasure = profMeasures.get(i);
					// Añadir el valor.
					profMeasure.setText(Html.fromHtml(getString(MEASURE_NAMES.get(i)) + "<br><b>" + measures.get(i) + "</b>"));
				}
			}
		}
	}
	
}
