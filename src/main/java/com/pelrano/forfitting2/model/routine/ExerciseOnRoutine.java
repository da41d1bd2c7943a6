/*
 * Models one exercise inside a workout routine: its type, the programmed sets or time it should
 * reach, and the sets or time actually done. Set data lives in two index-aligned ExerciseSet
 * arrays, setsProg and setsReal. They are sized with initSetsProg and initSetsReal, filled from
 * "x"-separated strings with setsProgFromString and setsRealFromString, and turned back into such
 * strings by the ToString methods. When a set array is null, the time fields timeProg and
 * timeReal, in milliseconds, are shown instead. The Spannable builders, getSharingText and
 * isCompleted read these fields to draw per-set icons, compose share text and compare real work
 * against the program, and the object crosses components as a Parcel.
 */
package com.pelrano.forfitting2.model.routine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.pelrano.forfitting2.R;

import java.util.LinkedList;
import java.util.List;

public class ExerciseOnRoutine implements Parcelable{
	
	/**
	 * Type codes stored in type. The sporadic constructor uses -1, which matches none of them, so
	 * getSharingText returns an empty string and isCompleted returns false for such an exercise.
	 */
	public static final int TYPE_ONLY_REPS = 	2;
	public static final int TYPE_REPS_WEIGHT =  1;
	public static final int TYPE_TIME = 3;
	/**
	 * Exercise ID on local data base
	 */
	private int idEx;
	/**
	 * Exercise ID for sporadic exercises
	 */
	private int idExSporadic;
	/**
	 * Routine ID
	 */
	private int idRoutine;
	/**
	 * Exercise type
	 */
	private int type;
	/**
	 * Exercise Name
	 */
	private String name;
	
	/**
	 * Programmed sets, one ExerciseSet per set. getAsSpannable and isCompleted read setsReal at
	 * the same index, so setsReal must be at least as long whenever both arrays exist.
	 */
	private ExerciseSet[] setsProg;
	/**
	 * Computes reps and mass for each set that the user has completed
	 */
	private ExerciseSet[] setsReal;
	/**
	 * Stores a displayed flag
	 */
	private boolean displayed=false;
	/**
	 * Stores if an exercise is selected with his configurations
	 */
	private boolean configured;
	/**
	 * Computes the total time elapsed for a set of exercises if it is a TYPE_TIME
	 */
	private long timeProg;
	/**
	 * Computes total time
	 */
	private long timeReal;
	/**
	 * Stores exercise description, for exercise details activity
	 */
	private String description;
	/**
	 * If it is sporadic or not (MY TRAINING)
	 */
	private boolean isSporadic = false;

	
	/**
	 * Formats timeProg, in milliseconds, as whole minutes and leftover seconds: 125000 gives min
	 * 2, rem 5000 and segs 5, shown as 2 and 5 with the localized minute and second suffixes.
	 * Anything under one second is dropped.
	 */
	private String processTime(Context c)
	{
		//Minutes
		int min = (int)(timeProg/(60*1000));
		
		//Seconds
		int rem = (int) (timeProg%(60*1000));
		int segs = rem/1000;
		
		String t = min+c.getString(R.string.minutes_low)+" "+segs+c.getString(R.string.seconds_low);
		
		return t;
	}
	
	/**
	 * Uses the same formatting as processTime, but for timeReal; the real view and the share text
	 * both use it.
	 */
	public String processTimeReal(Context c)
	{
		//Minutes
		int min = (int)(timeReal/(60*1000));
		
		//Seconds
		int rem = (int) (timeReal%(60*1000));
		int segs = rem/1000;
		
		String t = min+c.getString(R.string.minutes_low)+" "+segs+c.getString(R.string.seconds_low);
		
		return t;
	}

	/**
	 * Fields not set here keep Java defaults: timeReal is 0 and both set arrays are null, so
	 * getAsSpannable takes its time branch until initSetsProg or setSetsProg runs.
	 */
	public ExerciseOnRoutine(int idEx, int type) {
		super();
		this.name = "";
		this.displayed = false;
		this.idEx = idEx;
		this.type = type;
		this.configured = false;
		timeProg = 0;
		description = "";
	}

	/**
	 * Constructor for sporadic exercises
	 * @param name
	 */
	public ExerciseOnRoutine(String name)
	{
		this.name = name;
		this.displayed = false;
		this.idEx = -1;
		this.type = -1;
		this.configured = false;
		this.timeProg = 0;
		description = "";
	}
	
	/**
	 * this("") sets the defaults first, and readFromParcel then overwrites only the parcelled
	 * fields. As a result, idRoutine and idExSporadic come back as 0, and displayed, configured
	 * and isSporadic come back as false after unparcelling.
	 */
	public ExerciseOnRoutine(Parcel in) {
		this("");
		readFromParcel(in);
	}

	/**
	 * Replaces any earlier programmed sets with numSets fresh ExerciseSet objects. The loop is
	 * needed because a new array holds only nulls, and the FromString and ToString methods
	 * dereference each slot.
	 */
	public void initSetsProg(int numSets) {
		setsProg = new ExerciseSet[numSets];

		for (int i = 0; i < setsProg.length; i++) {
			setsProg[i] = new ExerciseSet();
		}
	}
	
	public void initSetsReal(int numSets) {
		setsReal = new ExerciseSet[numSets];

		for (int i = 0; i < setsReal.length; i++) {
			setsReal[i] = new ExerciseSet();
		}
	}

	/**
	 * Devuelve los sets programados
	 */
	public ExerciseSet[] getSetsProg() {
		return setsProg;
	}

	public void setSetsProg(ExerciseSet[] setsProg) {
		this.setsProg = setsProg;
	}
	

	/**
	 * Devuelve los sets reales
	 */
	public ExerciseSet[] getSetsReal() {
		return setsReal;
	}

	public void setSetsReal(ExerciseSet[] setsReal) {
		this.setsReal = setsReal;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isConfigured() {
		return configured;
	}

	public void setConfigured(boolean configurated) {
		this.configured = configurated;
	}

	public long getTimeProg() {
		return timeProg;
	}

	public void setTimeProg(long time) {
		this.timeProg = time;
	}
	

	public int getIdEx() {
		return idEx;
	}

	public void setIdEx(int idEx) {
		this.idEx = idEx;
	}
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	public long getTimeReal() {
		return timeReal;
	}

	public void setTimeReal(long timeReal) {
		this.timeReal = timeReal;
	}

	
	public boolean isSporadic() {
		return isSporadic;
	}

	public void setSporadic(boolean isSporadic) {
		this.isSporadic = isSporadic;
	}

	public int getIdRoutine() {
		return idRoutine;
	}

	public void setIdRoutine(int idRoutine) {
		this.idRoutine = idRoutine;
	}

	public int getIdExSporadic() {
		return idExSporadic;
	}

	public void setIdExSporadic(int idExSporadic) {
		this.idExSporadic = idExSporadic;
	}

	/**
	 * Just call before you create a routine
	 */
	public void setsProgFromString(String[] input) {
		// Parses input[0] as reps and the optional input[1] as weights, both split on "x";
		// "10x8x6" with "20x22.5x25" fills three sets. setsProg must already exist, and each
		// string needs at least setsProg.length parts or indexing throws; extra parts are ignored.
		// When input[1] is missing or null, weights are left untouched.
		String[] reps = input[0].split("x");
		String[] weight = null;
		
		if (input.length>1 && input[1]!=null)
			weight = input[1].split("x");
						
		for (int i=0; i<setsProg.length;i++)
		{
			setsProg[i].setReps(Integer.valueOf(reps[i]));
			if (weight!=null)
				setsProg[i].setWeight(Float.valueOf(weight[i]));
		}
	}
	
	/**
	 * Joins programmed reps with "x", so 12, 10 and 8 become "12x10x8". An empty setsProg returns
	 * null, not an empty string.
	 */
	public String repsProgToString()
	{
		String reps = null;
		
		for (int i=0; i<setsProg.length;i++)
		{
			if (i==0)
				reps = Integer.toString(setsProg[i].getReps());
			else
				reps+="x"+setsProg[i].getReps();
		}
		
		return reps;
	}
	
	/**
	 * Does the same join for weights through Float.toString, so 20 and 22.5 give "20.0x22.5"; an
	 * empty array gives null.
	 */
	public String weightProgToString()
	{
		String weight = null;
		
		for (int i=0; i<setsProg.length;i++)
		{
			if (i==0)
				weight=Float.toString(setsProg[i].getWeight());
			else
				weight+="x"+setsProg[i].getWeight();
		}
		
		return weight;
	}
	
	//The lb is defined as 0.45359237 kg
	public String weightProgToKgString()
	{
		// Reads each stored weight as pounds and rounds it to one decimal. For example, 100
		// becomes 45.36, which gives "45.4".
		String weight = null;
		
		for (int i=0; i<setsProg.length;i++)
		{
			if (i==0)
				weight =  Float.toString(Math.round(FitAppRoutine.LBS_TO_KG*setsProg[i].getWeight()*10)/10f);
			else
				weight +=  "x"+Float.toString(Math.round(FitAppRoutine.LBS_TO_KG*setsProg[i].getWeight()*10)/10f);
		}
		
		return weight;
	}

	//1kg = 2.2046225 lb
	public String weightProgToLbsString()
	{
		// Reads each stored weight as kilograms and rounds it to one decimal. For example, 20
		// becomes 44.09, which gives "44.1".
		String weight = null;
		
		for (int i=0; i<setsProg.length;i++)
		{
			if (i==0)
				weight =  Float.toString(Math.round(FitAppRoutine.KG_TO_LBS*setsProg[i].getWeight()*10)/10f);
			else
				weight +=  "x"+Float.toString(Math.round(FitAppRoutine.KG_TO_LBS*setsProg[i].getWeight()*10)/10f);
		}
		
		return weight;
	}

	/**
	 * Just call before you create a routine
	 */
	public void setsRealFromString(String[] input) {
		// Only a NullPointerException, such as one from a null input[0], triggers the fallback; a
		// short or non-numeric string still throws.
		try
		{
			String[] reps = input[0].split("x");
			String[] weight = null;

			if (input.length>1 && input[1]!=null)
				weight = input[1].split("x");

			for (int i=0; i<setsReal.length;i++)
			{
				setsReal[i].setReps(Integer.valueOf(reps[i]));
				if (weight!=null)
					setsReal[i].setWeight(Float.valueOf(weight[i]));
			}
		} catch (NullPointerException e)
		{
			// The fallback zeros the reps of every real set, and zeros weights only when a weight
			// string was supplied, mirroring the normal path.
			for (int i=0; i<setsReal.length;i++)
			{
				setsReal[i].setReps(0);
				if (input.length>1 && input[1]!=null)
					setsReal[i].setWeight(0f);
			}
		}
	}
	

	/**
	 * Joins real reps with "x" in the same way as repsProgToString, and returns null when setsReal
	 * is empty.
	 */
	public String repsRealToString()
	{
		String reps = null;
		
		for (int i=0; i<setsReal.length;i++)
		{
			if (i==0)
				reps = Integer.toString(setsReal[i].getReps());
			else
				reps+="x"+setsReal[i].getReps();
		}
		

		return reps;
	}
	
	public String weightRealToString()
	{
		String weight = null;
		
		for (int i=0; i<setsReal.length;i++)
		{
			if (i==0)
				weight=Float.toString(setsReal[i].getWeight());
			else
				weight+="x"+setsReal[i].getWeight();
		}
		
		return weight;
	}
	
	//The lb is defined as 0.45359237 kg
	public String weightRealToKgString()
	{
		// Applies the same pound-to-kilogram rounding as weightProgToKgString, but to setsReal.
		String weight = null;
		
		for (int i=0; i<setsReal.length;i++)
		{
			if (i==0)
				weight =  Float.toString(Math.round(FitAppRoutine.LBS_TO_KG*setsReal[i].getWeight()*10)/10f);
			else
				weight +=  "x"+Float.toString(Math.round(FitAppRoutine.LBS_TO_KG*setsReal[i].getWeight()*10)/10f);
		}
		
		return weight;
	}

	//1kg = 2.2046225 lb
	public String weightRealToLbsString()
	{
		// Applies the same kilogram-to-pound rounding as weightProgToLbsString, but to setsReal.
		String weight = null;
		
		for (int i=0; i<setsReal.length;i++)
		{
			if (i==0)
				weight =  Float.toString(Math.round(FitAppRoutine.KG_TO_LBS*setsReal[i].getWeight()*10)/10f);
			else
				weight +=  "x"+Float.toString(Math.round(FitAppRoutine.KG_TO_LBS*setsReal[i].getWeight()*10)/10f);
		}
		
		return weight;
	}
	
	/**
	 * Keeps, in order, the sets for which isNullSet(type) is false. If none remain, setsReal
	 * becomes null, and getRealAsSpannable then shows timeReal instead.
	 */
	public void removeNullSets(int type)
	{
		List<ExerciseSet> setList;
		
		setList = new LinkedList<ExerciseSet>();
		
		// setsReal must be non-null here, because the for-each loop throws otherwise.
		for (ExerciseSet set: setsReal)
		{
			if (!set.isNullSet(type))
				setList.add(set);
		}
		
		if (setList.isEmpty())
			setsReal = null;
		else
		{
			setsReal = new ExerciseSet[setList.size()];
			setList.toArray(setsReal);
		}
	}
	
	/**
	 * Builds a one-line share message from the real results. Its content depends on type, and any
	 * other type yields an empty string.
	 */
	public String getSharingText(Context c)
	{
		StringBuilder s;
		float weight;
		int reps;
		
		s = new StringBuilder();
		
		switch(type)
		{
		case TYPE_REPS_WEIGHT:
			
			// Finds the highest real weight across all sets, starting from 0, so negative weights
			// never win; sets of 20, 25 and 22.5 share 25.
			weight = 0;
			
			for (int i=0; i<setsReal.length; i++)
			{
				if (setsReal[i].getWeight() > weight)
					weight = setsReal[i].getWeight();
			}
			
			s.append(c.getString(R.string.share_today_workout)).append(weight);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
			
			// The units preference is stored as a string. "0" or a missing value means kilograms
			// and any other number means pounds, while a non-numeric value throws
			// NumberFormatException.
			Integer unitsMode = Integer.valueOf(preferences.getString(c.getString(R.string.preference_units_key), "0"));
			
			if (unitsMode == 0)
	            s.append("Kg");
	        else
	        	s.append("Lbs");
			
			s.append(c.getString(R.string.share_of)).append(name);
			break;	
			
		case TYPE_ONLY_REPS:
			

			// Sums the reps over all real sets, so 10, 8 and 6 share as 24reps.
			reps = 0;
			
			for (int i=0; i<setsReal.length; i++)
			{
				reps += setsReal[i].getReps();
			}
			
			s.append(c.getString(R.string.share_today_workout)).append(reps).append("reps").append(c.getString(R.string.share_of)).append(name);
			break;
			
		case TYPE_TIME:		
			s.append(c.getString(R.string.share_today_workout)).append(processTimeReal(c)).append(c.getString(R.string.share_of)).append(name);
			break;
		}
		
		
		return s.toString();
		
	}

	/**
	 * Builds the programmed view, with one line per programmed set showing a type icon and the set
	 * text, or a single time line when setsProg is null. When editionItems is set, a status icon
	 * comparing the real result against the program goes before each line.
	 */
	public Spannable getAsSpannable(Context c, boolean editionItems) {

		// Picks the type icon; any type other than the three codes keeps the reps icon.
		int drawableRes = R.drawable.ic_exercise_item_reps;
		
		if (type == TYPE_ONLY_REPS)
			drawableRes = R.drawable.ic_exercise_item_reps;
		else if (type == TYPE_REPS_WEIGHT)
			drawableRes = R.drawable.ic_exercise_item_weight;
		else if (type == TYPE_TIME)
			drawableRes = R.drawable.ic_exercise_item_timer;

		int drawableTypeRes;
		Drawable d;
		ImageSpan is;

		// Each icon is drawn over the first two of these three spaces, because the span ends one
		// character before the end of the builder, which leaves one space before the text.
		String tab = "   ";
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		if (setsProg!=null)
		{
			for (int j = 0; j < setsProg.length; j++) {
				
				//Checkpoints only for edition mode
				if (editionItems)
				
				{
					drawableTypeRes = R.drawable.ic_item_incomplete;
					
					// A set is complete when the real result meets the program, and in progress
					// when some real reps exist (plus real weight, for weighted sets); otherwise
					// it is incomplete. A programmed 10 reps with 6 real shows progress, and with
					// 10 real it shows complete. setsReal[j] must exist for every j.
					if (setsReal != null)
					{
						if (type == TYPE_ONLY_REPS && setsProg[j].getReps()<=setsReal[j].getReps())
							drawableTypeRes = R.drawable.ic_item_complete;
						else if (type == TYPE_ONLY_REPS && setsReal[j].getReps()>0)
							drawableTypeRes = R.drawable.ic_item_progress;
						else if (type == TYPE_REPS_WEIGHT && setsProg[j].getReps()<=setsReal[j].getReps() && setsProg[j].getWeight()<=setsReal[j].getWeight())
							drawableTypeRes = R.drawable.ic_item_complete;
						else if (type == TYPE_REPS_WEIGHT && setsReal[j].getReps()>0 && setsReal[j].getWeight()>0)
							drawableTypeRes = R.drawable.ic_item_progress;
					}
					
					// Bounds must be set before the drawable goes into an ImageSpan; without them
					// it has no size and draws nothing.
					d = c.getResources().getDrawable(drawableTypeRes);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

					ssb.append(tab);
					ssb.setSpan(is, ssb.length()-tab.length(), ssb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
				}

				ssb.append(tab);
				
				
				
				d = c.getResources().getDrawable(drawableRes);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

				ssb.setSpan(is, ssb.length()-tab.length(), ssb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				ssb.append(setsProg[j].getAsString(c, type));

				if (j < setsProg.length - 1)
					ssb.append('\n');

			}
		}
		else
		{
			
			//Checkpoints only for edition mode
			if(editionItems)
			{			
				drawableTypeRes = R.drawable.ic_item_incomplete;
				
				// The check is complete once timeReal reaches or passes timeProg, so with a
				// timeProg of 0 it shows complete before any time is recorded.
				if (timeProg-timeReal<=0)
					drawableTypeRes = R.drawable.ic_item_complete;
				else if (timeReal>0)
					drawableTypeRes = R.drawable.ic_item_progress;

				d = c.getResources().getDrawable(drawableTypeRes);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

				ssb.append(tab);
				ssb.setSpan(is, ssb.length()-tab.length(), ssb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
			}

			ssb.append(tab);
			d = c.getResources().getDrawable(drawableRes);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

			ssb.setSpan(is, ssb.length()-tab.length(), ssb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.append(processTime(c));

		}


		// Copies the builder into a SpannableString that keeps all the spans.
		Spannable span = new SpannableString(ssb);

		return span;
	}
	
	/**
	 * Builds the real view with the same layout as getAsSpannable but without status icons: one
	 * line per real set, or the formatted timeReal when setsReal is null.
	 */
	public Spannable getRealAsSpannable(Context c) {

		int drawableRes = R.drawable.ic_exercise_item_reps;
		
		if (type == TYPE_ONLY_REPS)
			drawableRes = R.drawable.ic_exercise_item_reps;
		else if (type == TYPE_REPS_WEIGHT)
			drawableRes = R.drawable.ic_exercise_item_weight;
		else if (type == TYPE_TIME)
			drawableRes = R.drawable.ic_exercise_item_timer;

		Drawable d;
		ImageSpan is;

		String tab = "   ";
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		if (setsReal!=null)
		{
			for (int j = 0; j < setsReal.length; j++) {
				
				ssb.append(tab);
				
				d = c.getResources().getDrawable(drawableRes);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

				ssb.setSpan(is, ssb.length()-tab.length(), ssb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				ssb.append(setsReal[j].getAsString(c, type));

				if (j < setsReal.length - 1)
					ssb.append('\n');

			}
		}
		else
		{
			ssb.append(tab);
			d = c.getResources().getDrawable(drawableRes);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

			ssb.setSpan(is, ssb.length()-tab.length(), ssb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.append(processTimeReal(c));

		}


		Spannable span = new SpannableString(ssb);

		return span;
	}

	/**
	 * Only idEx, type, name, both set arrays, both times and description are written, and
	 * readFromParcel must read them back in this same order. A null set array is written as null
	 * and comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idEx);
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeTypedArray(setsProg, flags);
		dest.writeTypedArray(setsReal, flags);
		dest.writeLong(timeProg);
		dest.writeLong(timeReal);
		dest.writeString(description);
	}
	
	public void readFromParcel(Parcel in){
		idEx = in.readInt();
		type = in.readInt();
		name = in.readString();
        // createTypedArray rebuilds each ExerciseSet through that class's CREATOR.
        setsProg = in.createTypedArray(ExerciseSet.CREATOR);
        setsReal = in.createTypedArray(ExerciseSet.CREATOR);
        timeProg = in.readLong();
        timeReal = in.readLong();
        description = in.readString();
        
		
	}
	
	public static final Parcelable.Creator<ExerciseOnRoutine> CREATOR = new Parcelable.Creator<ExerciseOnRoutine>() {
		public ExerciseOnRoutine createFromParcel(Parcel in) {
			return new ExerciseOnRoutine(in);
		}

		public ExerciseOnRoutine[] newArray(int size) {
			return new ExerciseOnRoutine[size];
		}
	};
	
	/**
	 * Checks if an exercise is completed
	 */
	public boolean isCompleted() {
		// For set types, every programmed set must be matched or beaten at the same index:
		// programmed 10x10 against real 10x8 fails at the second set, and weighted sets must also
		// meet the weight. TYPE_TIME needs timeReal to be at least timeProg. Any other type, or a
		// null setsReal, counts as not complete.
		if (type == TYPE_ONLY_REPS || type == TYPE_REPS_WEIGHT) {
			if (setsReal != null) {
				for (int i = 0; i < setsProg.length; i++) {
					if (setsProg[i].getReps() > setsReal[i].getReps()) {
						return false;

					}

					if (type == TYPE_REPS_WEIGHT) {
						if (setsProg[i].getWeight() > setsReal[i].getWeight()) {
							return false;

						}
					}
				}
			} else
				return false;
		} else if (type == TYPE_TIME) {
			if (timeProg - timeReal > 0)
				return false;
		} else
			return false;

		return true;
	}
	

}
