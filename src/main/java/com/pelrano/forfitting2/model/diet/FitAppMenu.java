/*
 * A menu is a list of meals, and each meal is a list of dishes. The menu's nutrient and gram
 * totals add up each dish's values, scaled by either the planned grams or the real grams.
 * getDescription builds a styled text with one line per dish, each marked by a food icon. The menu
 * travels through an Android Parcel: writeToParcel hands the meals to MealsOnMenu, which hands the
 * dishes to MealDishes, and each level must read its fields back in the order it wrote them.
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

public class FitAppMenu implements Parcelable {
	
	/**
	 * Nutrient values are kept per this many grams, so a dish's share is value / PER_GRS * grams.
	 * The value is a float, so this is float division, not integer division.
	 */
	public static final int PER_GRS = 100;
	/**
	 * Grams times G_TO_OZ gives ounces, so 100 g is about 3.53 oz. OZ_TO_G is the reverse factor,
	 * so 1 oz is about 28.35 g.
	 */
	public static final float G_TO_OZ = 0.03527396f;
	public static final float OZ_TO_G = 28.349524f;
	
	private int id;
	private String name;
	private long menuTime;
	private List<MealsOnMenu> meals;
	
	/**
	 * Starts an empty menu with id -1. The parcel constructor relies on this meal list existing
	 * before readTypedList fills it.
	 */
	public FitAppMenu() {
		id = -1;
		menuTime = 0;
		name = "";
		meals = new ArrayList<MealsOnMenu>();
	}
	
	public FitAppMenu(int id, long menuTime, String name) {
		this.id = id;
		this.menuTime = menuTime;
		this.name = name;
		meals = new ArrayList<MealsOnMenu>();
	}
	
	/**
	 * For recreating this object from a parcel
	 * 
	 * @param in The parcel containing the menu's information
	 */
	public FitAppMenu(Parcel in) {
		this();
		readFromParcel(in);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getMenuTime() {
		return menuTime;
	}

	public void setMenuTime(long menuTime) {
		this.menuTime = menuTime;
	}

	public List<MealsOnMenu> getMeals() {
		return meals;
	}

	public void setMeals(List<MealsOnMenu> meals) {
		this.meals = meals;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * A null meal list counts as zero meals here.
	 */
	public int getMealCount() {
		return meals != null ? meals.size() : 0;
	}
	
	/**
	 * real selects eaten grams and false selects planned grams. For example, 250 calories per 100
	 * g with 80 g gives 250 / 100 * 80 = 200. With no meals or no dishes the result is 0.
	 */
	public float getTotalCalories(boolean real) {
		float total = 0.0f;
		if (real) {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getCalories() / PER_GRS * d.getQuantityReal();
				}
			}
		} else {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getCalories() / PER_GRS * d.getQuantityProg();
				}
			}
		}
		return total;
	}
	
	/**
	 * Uses the same per-100-gram scaling as getTotalCalories, applied to carbohydrate values. The
	 * protein and fat totals below follow the same pattern.
	 */
	public float getTotalCarbo(boolean real) {
		float total = 0.0f;
		if (real) {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getCarbo() / PER_GRS * d.getQuantityReal();
				}
			}
		} else {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getCarbo() / PER_GRS * d.getQuantityProg();
				}
			}
		}
		return total;
	}
	
	public float getTotalProteins(boolean real) {
		float total = 0.0f;
		if (real) {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getProteins() / PER_GRS * d.getQuantityReal();
				}
			}
		} else {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getProteins() / PER_GRS * d.getQuantityProg();
				}
			}
		}
		return total;
	}
	
	public float getTotalFat(boolean real) {
		float total = 0.0f;
		if (real) {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getFat() / PER_GRS * d.getQuantityReal();
				}
			}
		} else {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getFat() / PER_GRS * d.getQuantityProg();
				}
			}
		}
		return total;
	}
	
	/**
	 * Adds raw grams with no scaling, so 150 g plus 80 g gives 230.
	 */
	public int getTotalQuantity(boolean real) {
		int total = 0;
		if (real) {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getQuantityReal();
				}
			}
		} else {
			for (MealsOnMenu m : meals) {
				for (MealDishes d : m.getDishes()) {
					total += d.getQuantityProg();
				}
			}
		}
		return total;
	}
	
	/**
	 * Each dish gives one line with a food icon and its real quantity, such as "Rice, 80grs".
	 * Dishes inside a meal are separated by newlines, and every meal is followed by one more
	 * newline.
	 */
	public Spannable getDescription(Context ctx) {
		int iconId = R.drawable.ic_food_item;
		
        SpannableStringBuilder sb = new SpannableStringBuilder();
        
        for (MealsOnMenu ml : meals) {
        	List<MealDishes> dishes = ml.getDishes();
        	for (int i = 0; i < dishes.size(); ++i) {
        		sb.append("   ");
        		// A fresh Drawable is fetched for each dish. Setting its bounds to the intrinsic
        		// size gives the ImageSpan the size it draws at.
        		Drawable iconTmp = ctx.getResources().getDrawable(iconId);
	            iconTmp.setBounds(0, 0, iconTmp.getIntrinsicWidth(), iconTmp.getIntrinsicHeight());
	            ImageSpan imgSpan = new ImageSpan(iconTmp, ImageSpan.ALIGN_BOTTOM);
    			// The span covers the first two of the three spaces just appended. The icon
    			// replaces them and the third space is left as a gap before the text.
    			sb.setSpan(imgSpan, sb.length() - "   ".length(), sb.length() - 1,
    					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        	sb.append(dishes.get(i).getName() + ", " + dishes.get(i).getQuantityReal() + "grs");
	        	
	        	if (i < dishes.size() - 1)
	        		sb.append('\n');
        	}
        	// This newline also follows the last meal, so any non-empty menu ends with a newline.
        	sb.append('\n');
        }
        
        SpannableString ssb = new SpannableString(sb);
        
        return ssb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(menuTime);
		dest.writeString(name);
		dest.writeTypedList(meals);
	}
	
	public static final Parcelable.Creator<FitAppMenu> CREATOR
    = new Parcelable.Creator<FitAppMenu>() {
		public FitAppMenu createFromParcel(Parcel in) {
			return new FitAppMenu(in);
		}
		
		public FitAppMenu[] newArray(int size) {
			return new FitAppMenu[size];
		}
	};
	
	/**
	 * Called from the constructor to create this object from a parcel.
	 * 
	 * @param in parcel from which to re-create object
	 */
	private void readFromParcel(Parcel in) {
		id = in.readInt();
		menuTime = in.readLong();
		name = in.readString();
		// Fills the list created by this(), building each meal with MealsOnMenu.CREATOR.
		in.readTypedList(meals, MealsOnMenu.CREATOR);
	}

}
