/*
 * Collects waist, neck, height and, for women, hip measurements, converts them to centimetres and
 * turns them into an integer body-fat percentage with a logarithmic formula. The percentage is
 * matched against six ranges per gender; the result shows the percent and category name and slides
 * an indicator image to that category's horizontal position. onActivityCreated loads the category
 * names and units mode and starts precomputing the indicator positions, while onCreateView wires
 * the input fields, gender group and buttons. The field bmc carries the last computed value from
 * the calculate button to the save button, which stores it on the user and then notifies the host
 * activity if it implements OnBmcSavedListener.
 */
package com.pelrano.forfitting2.measures;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.FitAppUser;
import com.pelrano.forfitting2.model.measures.CategoryInterval;
import com.pelrano.forfitting2.model.measures.FitAppMeasure;
import com.pelrano.forfitting2.util.view.EnterFloatValueDialog;

public class BodyFatCalculatorView extends Fragment {
	
	/**
	 * Index i here pairs with interval i in both interval arrays and with categoryPos[i]; all four
	 * arrays hold six entries, so they must stay the same length and order.
	 */
	private static final int[] CATEGORY_NAMES = { 
		R.string.bodybuilder, R.string.skinny, 
		R.string.athletic, R.string.normal, 
		R.string.overweight, R.string.obese };
	/**
	 * Percentage ranges for men, ordered from lowest to highest; getCategoryForMan scans them in
	 * order and returns the first one whose isInInterval accepts the value.
	 */
	private static final CategoryInterval[] manCategoryIntervals = {
		new CategoryInterval(3, 7),
		new CategoryInterval(7, 10),
		new CategoryInterval(10, 13),
		new CategoryInterval(13, 17),
		new CategoryInterval(17, 25),
		new CategoryInterval(25, 100)
	};
	/**
	 * Same six categories for women with higher ranges, read by getCategoryForWoman in the same
	 * order.
	 */
	private static final CategoryInterval[] womanCategoryIntervals = {
		new CategoryInterval(9, 14),
		new CategoryInterval(14, 17),
		new CategoryInterval(17, 20),
		new CategoryInterval(20, 27),
		new CategoryInterval(27, 31),
		new CategoryInterval(31, 100)
	};
	
	private DisplayMetrics metrics;
	private String[] categoryNames = new String[CATEGORY_NAMES.length];
	/**
	 * Horizontal pixel offsets the indicator animates to, one per category, written by the thread
	 * in populateCategoryPositions.
	 */
	private float[] categoryPos = new float[6];
	
	private Animation animation;
	private ImageView save, indicator;
	private TextView cintura, cuello, altura, cadera;
	private TextView cinturaUnit, cuelloUnit, alturaUnit, caderaUnit;
	
	/**
	 * 0 means centimetres and any other value means inches; parsed from a string preference.
	 */
	private int unitsMode;
	/**
	 * Id of the checked gender radio button; it picks the formula on calculate and is saved in the
	 * instance state.
	 */
	private int optionSelected;
	/**
	 * Remembers which input field opened the dialog, so the dialog callback knows which field to
	 * write.
	 */
	private int idViewSelected;
	/**
	 * Stays -1 until the first calculation; every calculation overwrites it, even when no category
	 * matches, and the save button is hidden in that case.
	 */
	private int bmc = -1;
	
	/**
	 * Stays null when the host activity does not implement OnBmcSavedListener.
	 */
	private OnBmcSavedListener mListener;
	
	/**
	 * In the support fragment lifecycle this runs after onCreateView, so the unitsMode field is
	 * not yet set while the views are being built.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/*
		 * Get names of categories. We will use them to show the category in which the bmc is.
		 */
		for (int i = 0; i < CATEGORY_NAMES.length; i++)
			categoryNames[i] = getString(CATEGORY_NAMES[i]);
		
		// The units preference is stored as a string, so it is parsed to an int, with "0"
		// (centimetres) as the default.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		/*
		 * Get the units mode.
		 */
		unitsMode = Integer.valueOf(prefs.getString(
				getString(R.string.preference_units_key), "0"));
		
		/*
		 * Will be use metrics to measure the screen and get dimensions in pixels.
		 */
		metrics = getResources().getDisplayMetrics();
		
		/*
		 * Populate the indicator positions of the categories.
		 */
		populateCategoryPositions();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container.
		ScrollView calculatorLayout = (ScrollView) inflater.inflate(R.layout.calculator, null);
		
		// The preference is read again into a local because the unitsMode field is only filled
		// later, in onActivityCreated.
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(calculatorLayout.getContext());
		
		/*
		 * Set text with units.
		 */
		int unitsMode = Integer.valueOf(prefs.getString(
				getString(R.string.preference_units_key), "0"));
		String unit;
		if (unitsMode == 0) {
			unit = " (cm)";
		} else {
			unit = " (in)";
		}
		
		cinturaUnit = (TextView) calculatorLayout.findViewById(R.id.waistLabel);
		cinturaUnit.setText(getString(R.string.waist) + unit);
		
		cuelloUnit = (TextView) calculatorLayout.findViewById(R.id.neckLabel);
		cuelloUnit.setText(getString(R.string.neck) + unit);
		
		alturaUnit = (TextView) calculatorLayout.findViewById(R.id.heightLabel);
		alturaUnit.setText(getString(R.string.height) + unit);
		
		caderaUnit = (TextView) calculatorLayout.findViewById(R.id.hipLabel);
		caderaUnit.setText(getString(R.string.hip) + unit);
		
		/*
		 * Waist.
		 */
		cintura = (TextView) calculatorLayout.findViewById(R.id.waistCm);
		cintura.setOnClickListener(showEnterValueDialog);
		// Each field starts at "0.0" because showEnterValueDialog parses the field's current text
		// as a float for the dialog's initial value.
		cintura.setText("0.0");

		/*
		 * Neck.
		 */
		 cuello = (TextView) calculatorLayout.findViewById(R.id.neckCm);
		 cuello.setOnClickListener(showEnterValueDialog);
		 cuello.setText("0.0");
		
		/*
		 * Height.
		 */
		 altura = (TextView) calculatorLayout.findViewById(R.id.heightCm);
		 altura.setOnClickListener(showEnterValueDialog);
		 altura.setText("0.0");
		
		/*
		 * Hip.
		 */
		 cadera = (TextView) calculatorLayout.findViewById(R.id.hipCm);
		 cadera.setOnClickListener(showEnterValueDialog);
		 cadera.setText("0.0");
		
		/*
		 * Options.
		 */
		RadioGroup gender = (RadioGroup) calculatorLayout.findViewById(R.id.genderGroup);
		gender.clearCheck();
		// Man is the default; the change listener is attached only afterwards, so this first check
		// does not run it.
		gender.check(R.id.radioMan);
		gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the man and woman ids change the visibility of the hip row; any other id
				// just updates optionSelected.
				optionSelected = checkedId;
				switch (checkedId) {
				case R.id.radioMan:
					caderaUnit.setVisibility(View.GONE);
					cadera.setVisibility(View.GONE);
					break;
				case R.id.radioWoman:
					caderaUnit.setVisibility(View.VISIBLE);
					cadera.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		// Restored text replaces the "0.0" defaults, and gender.check now fires the listener, so a
		// restored woman selection shows the hip row again.
		if (savedInstanceState != null) { // restore values.
			cintura.setText(savedInstanceState.getString("waistText"));
			cuello.setText(savedInstanceState.getString("neckText"));
			altura.setText(savedInstanceState.getString("heightText"));
			cadera.setText(savedInstanceState.getString("hipText"));
			gender.check(savedInstanceState.getInt("idGender"));
		}
		
		// Sets optionSelected even when no change event fired, such as when the default man
		// selection is kept.
		optionSelected = gender.getCheckedRadioButtonId();

		/*
		 * Calc and save buttons.
		 */
		final TextView result = (TextView) calculatorLayout.findViewById(R.id.calcLabel);
		ImageView calculate = (ImageView) calculatorLayout.findViewById(R.id.calcButton);
		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					/*
					 * Get the values in cm.
					 */
					float toCm = unitsMode == 0 ? 1f : FitAppMeasure.IN_TO_CM;
					// Values are entered in the unit chosen by unitsMode and multiplied by toCm to
					// get the centimetres the formulas expect; text that is not a number throws
					// NumberFormatException, which is caught below.
					float cmCintura = Float.valueOf(cintura.getText().toString()) * toCm;
					float cmCuello = Float.valueOf(cuello.getText().toString()) * toCm;
					float cmAltura = Float.valueOf(altura.getText().toString()) * toCm;
					
					/*
					 * Calculate.
					 */
					
					if (optionSelected == R.id.radioWoman) {// woman selected
						// Hip is parsed only for women, so hip text that cannot be parsed never
						// blocks a calculation for a man.
						float cmCadera = Float.valueOf(cadera.getText().toString()) * toCm;
						calculateWoman(cmCintura, cmCuello, cmAltura, cmCadera, result);
					} else { // man selected
						calculateMan(cmCintura, cmCuello, cmAltura, result);
					}
				} catch (NumberFormatException e) {
					// On a parse failure only the toast is shown; the previous result, indicator
					// position and save visibility stay as they were.
					Toast.makeText(getActivity(), R.string.enter_right_values, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		save = (ImageView) calculatorLayout.findViewById(R.id.saveFatButton);
		// saveListener is a field initialised when the fragment is constructed, so it is already
		// set here.
		save.setOnClickListener(saveListener);
		
		indicator = (ImageView) calculatorLayout.findViewById(R.id.indicatorCategory);
		
		return calculatorLayout;
	}

	/**
	 * Relabels the units from the field read in onActivityCreated; the preference itself is not
	 * read again here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		/*
		 * Set text with units.
		 */
		String unit;
		if (unitsMode == 0) {
			unit = " (cm)";
		} else {
			unit = " (in)";
		}
		cinturaUnit.setText(getString(R.string.waist) + unit);
		cuelloUnit.setText(getString(R.string.neck) + unit);
		alturaUnit.setText(getString(R.string.height) + unit);
		caderaUnit.setText(getString(R.string.hip) + unit);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("waistText", cintura.getText().toString());
		outState.putString("neckText", cuello.getText().toString());
		outState.putString("heightText", altura.getText().toString());
		outState.putString("hipText", cadera.getText().toString());
		// Stores the tracked optionSelected rather than querying the radio group, and onCreateView
		// restores it through gender.check.
		outState.putInt("idGender", optionSelected);
	}
	
	/********************************************************************************************
	 * PRIVATE METHODS
	 ********************************************************************************************/
	
	private void populateCategoryPositions() {
		// Positions depend only on the display metrics, so they are computed once on a separate
		// thread, and populateCategoryPositions returns at once.
		Thread t = new Thread() {
			public void run() {
				float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						40, metrics);
				// Example: at 1080 px width and a density of 3, the 40 dp margin is 120 px, so
				// categorySize = 160 and the positions are 80, 240, 400, 560, 720 and 880.
				float categorySize = (metrics.widthPixels - marginPx) / 6f;
				float firstCategory = categorySize / 2;
				categoryPos[0] = firstCategory;
				for(int i = 1; i < categoryPos.length; i++) {
					categoryPos[i] = categoryPos[i-1] + categorySize;
				}
			}
		};
		t.start();
	}
	
	private void calculateMan(float cmCintura, float cmCuello, float cmAltura, final TextView result) {
		 // Example: waist 85, neck 38, height 178 gives 495 / (1.0324 − 0.31898 + 0.34782) − 450 ≈
		 // 16.4, truncated to 16, which falls in the 13–17 range, index 3. When waist equals neck
		 // the log is −Infinity, the denominator becomes infinite and bmc ends up −450.
		 bmc = (int) ((495d / (1.0324f - 0.19077f * Math.log10(cmCintura - cmCuello)
			+ 0.15456f * Math.log10(cmAltura)) - 450));
		
		int posCategory = getCategoryForMan(bmc);
		// -1 means no range matched; the text and indicator are left unchanged and saving is
		// hidden.
		if (posCategory != -1) { // if no error
			result.setText(bmc + "% \n" + categoryNames[posCategory]);
			
			// Each animation starts from x 0 rather than the previous position; fillAfter keeps
			// the indicator at its target after the 750 ms run.
			animation = new TranslateAnimation(0, categoryPos[posCategory], 0f, 0f);
			animation.setDuration(750);
			animation.setFillAfter(true);
			
			indicator.startAnimation(animation);
			
			save.setVisibility(View.VISIBLE);
		} else {
			save.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), R.string.enter_right_values, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void calculateWoman(float cmCintura, float cmCuello, float cmAltura,
			float cmCadera, final TextView result) {
		// Example: waist 75, hip 98, neck 33, height 165 gives 495 / (1.29579 − 0.75123 + 0.49006)
		// − 450 ≈ 28.4, truncated to 28, which falls in the 27–31 range, index 4.
		bmc = (int) ((495d / (1.29579f - 0.35004f * Math.log10(cmCintura + cmCadera - cmCuello) 
			+ 0.221f * Math.log10(cmAltura)) - 450));
		
		int posCategory = getCategoryForWoman(bmc);
		if (posCategory != -1) { // if no error
			result.setText(bmc + "% \n" + categoryNames[posCategory]);
			
			animation = new TranslateAnimation(0, categoryPos[posCategory], 0f, 0f);
			animation.setDuration(750);
			animation.setFillAfter(true);
			
			indicator.startAnimation(animation);
			
			save.setVisibility(View.VISIBLE);
		} else {
			save.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), R.string.enter_right_values, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Get the category for man. 
	 * @param result
	 * @return category id in case ok, -1 in other case.
	 */
	private int getCategoryForMan(int result) {
		// Linear scan returning the first matching index, or -1 when the value lies outside all
		// six ranges, for example a negative result.
		int i = 0;
		for (i = 0; i < manCategoryIntervals.length; i++) {
			if (manCategoryIntervals[i].isInInterval(result))
				return i;
		}
		return -1;
	}
	
	/**
	 * Get the category for woman. 
	 * @param result
	 * @return category id in case ok, -1 in other case.
	 */
	private int getCategoryForWoman(int result) {
		int i = 0;
		for (i = 0; i < womanCategoryIntervals.length; i++) {
			if (womanCategoryIntervals[i].isInInterval(result))
				return i;
		}
		return -1;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is ignored, so the fragment still works without a listener and only
			// skips the notification after saving.
			mListener = (OnBmcSavedListener) activity;
		} catch (ClassCastException e) {
			// nothing to do.
		}
	}
	
	/********************************************************************************************
	 * LISTENERS
	 ********************************************************************************************/
	
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When no user is loaded, nothing is saved and no toast is shown; otherwise the last
			// bmc value is stored.
			FitAppUser user = FitAppUser.loadUser(getActivity().getApplicationContext());
			if (user != null) {
				user.setBmc(bmc);
				user.saveUser(getActivity().getApplicationContext());
				Toast.makeText(getActivity(), R.string.bmc_saved, Toast.LENGTH_SHORT).show();
				if (mListener != null) {
					// Called only after saveUser, so the host is notified once the new value has
					// been stored.
					mListener.onBmcSaved();
				}
			}
		}
	};
	
	private View.OnClickListener showEnterValueDialog = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			// Recorded before the dialog opens because the value arrives later in a separate
			// callback.
			idViewSelected = v.getId();
			float initialValue = Float.valueOf(((TextView) v).getText().toString());
			EnterFloatValueDialog dialog = new EnterFloatValueDialog(getActivity(), EnterFloatValueDialog.DIALOG_TYPE_MEASURE, initialValue);
			dialog.setOnFloatValueSetListener(new EnterFloatValueDialog.OnFloatValueSetListener() {
				
				@Override
				public void onFloatValueSet(float value) {
					// Routes the entered value back to the field that opened the dialog;
					// Float.toString keeps the text parseable for the next calculation.
					switch (idViewSelected) {
					case R.id.waistCm:
						cintura.setText(Float.toString(value));
						break;
					case R.id.neckCm:
						cuello.setText(Float.toString(value));
						break;
					case R.id.heightCm:
						altura.setText(Float.toString(value));
						break;
					case R.id.hipCm:
						cadera.setText(Float.toString(value));
						break;
					}
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Callback to the host activity, run after a body-fat value has been saved on the user.
	 */
	public interface OnBmcSavedListener {
		public void onBmcSaved();
	}

}
