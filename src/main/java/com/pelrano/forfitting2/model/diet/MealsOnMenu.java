/*
 * A meal holds an ordered, live list of dishes, plus ids and a time. isCompleted reports whether
 * every dish reached its planned grams. The two spannable builders render one line per dish,
 * optionally with a state icon, and getSharingText turns the calories eaten into a message. Only
 * idMeal, time and the dishes are written to a Parcel.
 */
package com.pelrano.forfitting2.model.diet;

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

public class MealsOnMenu implements Parcelable {
	
	/**
	 * After a parcel round trip, isSporadic comes back false and idMealSporadic and idMenu come
	 * back 0, because they are not written.
	 */
	private boolean isSporadic;
	private int idMealSporadic;
	private int idMeal;
	private int idMenu;
	private int time;
	private List<MealDishes> dishes;
	
	/**
	 * idMenu and idMealSporadic are left at the int default of 0.
	 */
	public MealsOnMenu(int time) {
		idMeal = -1;
		dishes = new ArrayList<MealDishes>();
		isSporadic = false;
		this.time = time;
	}
	
	/**
	 * For recreating this object from a parcel
	 * 
	 * @param in The parcel containing the meal's information
	 */
	public MealsOnMenu(Parcel in) {
		// this(false) gives an empty dish list with no placeholder dish, so the list holds only
		// what is read. The fields are read in writeToParcel order.
		this(false);
		idMeal = in.readInt();
		time = in.readInt();
		in.readTypedList(dishes, MealDishes.CREATOR);
	}
	
	/**
	 * time is -1 here. populate adds one blank dish, with id -1 and zero grams, for the caller to
	 * edit.
	 */
	public MealsOnMenu(boolean populate) {
		idMeal = -1;
		dishes = new ArrayList<MealDishes>();
		isSporadic = false;
		time = -1;
		if (populate)
			dishes.add(new MealDishes());
	}
	
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public List<MealDishes> getDishes() {
		return dishes;
	}

	public void setDishes(List<MealDishes> dishes) {
		this.dishes = dishes;
	}
	
	public void addDish(MealDishes dish) {
		dishes.add(dish);
	}
	
	/**
	 * Removes by index, so later dishes shift down by one. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void removeDish(int pos) {
		dishes.remove(pos);
	}
	
	public MealDishes getDish(int pos) {
		return dishes.get(pos);
	}

	public boolean isSporadic() {
		return isSporadic;
	}

	public void setSporadic(boolean isSporadic) {
		this.isSporadic = isSporadic;
	}

	public int getIdMenu() {
		return idMenu;
	}

	public void setIdMenu(int idMenu) {
		this.idMenu = idMenu;
	}

	public int getIdMealSporadic() {
		return idMealSporadic;
	}

	public void setIdMealSporadic(int idMealSporadic) {
		this.idMealSporadic = idMealSporadic;
	}
	
	/**
	 * An empty meal counts as completed.
	 */
	public boolean isCompleted() {
		for (MealDishes md : dishes) {
			if (!md.isCompleted())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Text quantities are the planned grams. When includeComplete is true, each line starts with a
	 * state icon before the food icon.
	 */
	public Spannable getAsSpannable(Context ctx, boolean includeComplete) {
		int iconId = R.drawable.ic_food_item;
		
        SpannableStringBuilder sb = new SpannableStringBuilder();
        
        for (int i = 0; i < dishes.size(); ++i) {
        	MealDishes dish = dishes.get(i);
        	
        	if (includeComplete) {
        		// Starts as the incomplete icon, which is kept for the INCOMPLETED state.
        		int resId = R.drawable.ic_item_incomplete;
		    	int state = dish.getState();
		    	if (state == MealDishes.COMPLETED)
		    		resId = R.drawable.ic_item_complete;
		    	else if (state == MealDishes.IN_PROGRESS)
		    		resId = R.drawable.ic_item_progress;
		    	
		    	Drawable iconTmp = ctx.getResources().getDrawable(resId);
		        iconTmp.setBounds(0, 0, iconTmp.getIntrinsicWidth(), iconTmp.getIntrinsicHeight());
		        ImageSpan imgSpan = new ImageSpan(iconTmp, ImageSpan.ALIGN_BOTTOM);
		        
		        sb.append("   ");
				// Covers the first two of the three spaces, leaving one space between the state
				// icon and the food icon.
				sb.setSpan(imgSpan, sb.length() - "   ".length(), sb.length() - 1,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        	}
        	
        	sb.append("   ");
        	
        	Drawable iconTmp = ctx.getResources().getDrawable(iconId);
            iconTmp.setBounds(0, 0, iconTmp.getIntrinsicWidth(), iconTmp.getIntrinsicHeight());
            ImageSpan imgSpan = new ImageSpan(iconTmp, ImageSpan.ALIGN_BOTTOM);
			sb.setSpan(imgSpan, sb.length() - "   ".length(), sb.length() - 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        // A line reads, for example, "Rice, 150grs".
	        sb.append(dish.getName() + ", " + dish.getQuantityProg() + "grs");
	        
	        // No newline is added after the last dish, so the text has no trailing line break.
	        if (i < dishes.size() - 1)
	        	sb.append('\n');
        }
        
        SpannableString ssb = new SpannableString(sb);
        
        return ssb;
	}
	
	/**
	 * Uses the same layout as getAsSpannable without state icons, showing real grams instead of
	 * planned ones.
	 */
	public Spannable getRealAsSpannable(Context ctx) {
		int iconId = R.drawable.ic_food_item;
		
        SpannableStringBuilder sb = new SpannableStringBuilder();
        
        for (int i = 0; i < dishes.size(); ++i) {
        	MealDishes dish = dishes.get(i);
        	
        	sb.append("   ");
        	
        	Drawable iconTmp = ctx.getResources().getDrawable(iconId);
            iconTmp.setBounds(0, 0, iconTmp.getIntrinsicWidth(), iconTmp.getIntrinsicHeight());
            ImageSpan imgSpan = new ImageSpan(iconTmp, ImageSpan.ALIGN_BOTTOM);
			sb.setSpan(imgSpan, sb.length() - "   ".length(), sb.length() - 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        sb.append(dish.getName() + ", " + dish.getQuantityReal() + "grs");
	        
	        if (i < dishes.size() - 1)
	        	sb.append('\n');
        }
        
        SpannableString ssb = new SpannableString(sb);
        
        return ssb;
	}
	
	public String getSharingText(Context ctx) {
		// For example, 250 calories per 100 g with 80 g eaten adds 200 to the total.
		float calories = 0;
		for (MealDishes md : dishes) {
			// Only eaten amounts count.
			calories += md.getCalories() / FitAppMenu.PER_GRS * md.getQuantityReal();
		}
		
		StringBuilder sb = new StringBuilder();
		// The number follows the string resource with no space added. "%.1f" uses the default
		// locale, so the decimal separator may be a comma.
		sb	.append(ctx.getString(R.string.share_today_diet))
			.append(String.format("%.1f", calories))
			.append(" ")
			.append(ctx.getString(R.string.calories));
		
		return sb.toString();
	}

	public int getIdMeal() {
		return idMeal;
	}

	public void setIdMeal(int idMeal) {
		this.idMeal = idMeal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MealsOnMenu> CREATOR
    = new Parcelable.Creator<MealsOnMenu>() {
		public MealsOnMenu createFromParcel(Parcel in) {
			return new MealsOnMenu(in);
		}
	
		public MealsOnMenu[] newArray(int size) {
			return new MealsOnMenu[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: idMeal, time, then the dishes.
		dest.writeInt(idMeal);
		dest.writeInt(time);
		dest.writeTypedList(dishes);
	}

}
