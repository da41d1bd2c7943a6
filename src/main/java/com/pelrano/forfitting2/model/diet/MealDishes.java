/*
 * A dish holds a planned quantity and a real quantity in grams. Comparing the two gives getState
 * and isCompleted. Menu and meal code multiply the nutrient values by either quantity to get
 * totals, and the dish crosses a Parcel field by field in a fixed order.
 */
package com.pelrano.forfitting2.model.diet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dish of a meal, with its planned and real quantities in grams and
 * its nutrition values per 100 grams.
 */
public class MealDishes implements Parcelable {
	
	/**
	 * These are the codes that getState returns.
	 */
	public static final int INCOMPLETED 		= 0;
	public static final int IN_PROGRESS 		= 1;
	public static final int COMPLETED			= 2;
	
	private int idDish;
	private String name;
	private String description;
	private int quantityProg;
	private int quantityReal;
	private float calories;
	private float proteins;
	private float carbo;
	private float fat;
	
	public MealDishes() {
		idDish = -1;
		name = "";
		description = "";
		quantityProg = 0;
		quantityReal = 0;
		calories = 0;
		proteins = 0;
		carbo = 0;
		fat = 0;
	}
	
	/**
	 * Creates a dish with a planned amount and nothing eaten yet, so its state starts as
	 * INCOMPLETED unless quantityProg is 0 or less.
	 */
	public MealDishes(int idDish, int quantityProg) {
		this.idDish = idDish;
		name = "";
		description = "";
		this.quantityProg = quantityProg;
		quantityReal = 0;
		calories = 0;
		proteins = 0;
		carbo = 0;
		fat = 0;
	}
	
	/**
	 * this() sets the defaults first, and then every field is overwritten in the same order
	 * writeToParcel writes them.
	 */
	public MealDishes(Parcel in) {
		this();
		idDish = in.readInt();
		name = in.readString();
		description = in.readString();
		quantityProg = in.readInt();
		quantityReal = in.readInt();
		calories = in.readFloat();
		proteins = in.readFloat();
		carbo = in.readFloat();
		fat = in.readFloat();
	}
	
	public int getIdDish() {
		return idDish;
	}
	
	public void setIdDish(int idDish) {
		this.idDish = idDish;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getQuantityProg() {
		return quantityProg;
	}

	public void setQuantityProg(int quantityProg) {
		this.quantityProg = quantityProg;
	}
	
	public int getQuantityReal() {
		return quantityReal;
	}

	public void setQuantityReal(int quantityReal) {
		this.quantityReal = quantityReal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Agrees with the COMPLETED case of getState. A planned quantity of 0 counts as completed
	 * straight away.
	 */
	public boolean isCompleted() {
		return quantityProg <= quantityReal;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(float callories) {
		this.calories = callories;
	}

	public float getProteins() {
		return proteins;
	}

	public void setProteins(float proteins) {
		this.proteins = proteins;
	}

	public float getCarbo() {
		return carbo;
	}

	public void setCarbo(float carbo) {
		this.carbo = carbo;
	}

	public float getFat() {
		return fat;
	}

	public void setFat(float fat) {
		this.fat = fat;
	}
	
	/**
	 * Returns the completion state of the dish(incompleted, in progress or completed)
	 */
	public int getState() {
		// Completion is checked first. For example, with 150 g planned, 0 g real gives
		// INCOMPLETED, 60 g gives IN_PROGRESS, and 150 g or more gives COMPLETED.
		return quantityReal >= quantityProg ? COMPLETED :
			quantityReal > 0 ? IN_PROGRESS : INCOMPLETED;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<MealDishes> CREATOR
		    = new Parcelable.Creator<MealDishes>() {
			public MealDishes createFromParcel(Parcel in) {
				return new MealDishes(in);
			}
			
			public MealDishes[] newArray(int size) {
				return new MealDishes[size];
			}
		};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: the id, two strings, two ints, then four
		// floats.
		dest.writeInt(idDish);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(quantityProg);
		dest.writeInt(quantityReal);
		dest.writeFloat(calories);
		dest.writeFloat(proteins);
		dest.writeFloat(carbo);
		dest.writeFloat(fat);
	}

}
