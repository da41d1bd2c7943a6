/*
 * Holds one named body measurement with a real value and a target value, and lets Android pass it
 * between components as a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order: name, real value, target value.
 */
package com.pelrano.forfitting2.model.measures;

import android.os.Parcel;
import android.os.Parcelable;

public class BodyMeasure implements Parcelable{
	private String nombre;
	private float valueReal, valueTarget;
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public float getValueReal() {
		return valueReal;
	}

	public void setValueReal(float value) {
		this.valueReal = value;
	}

	public float getValueTarget() {
		return valueTarget;
	}

	public void setValueTarget(float valueTarget) {
		this.valueTarget = valueTarget;
	}

	public BodyMeasure() {
		nombre = "";
		valueReal = 0.0f;
		valueTarget = 0.0f;
	}
	
	/**
	 * Only the name is set here; both values keep the Java default of 0.
	 */
	public BodyMeasure(String nombre) {
		this.nombre = nombre;
	}
	
	
	public BodyMeasure(Parcel in) {
		nombre = in.readString();
		valueReal = in.readFloat();
		valueTarget = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(nombre);
		out.writeFloat(valueReal);
		out.writeFloat(valueTarget);
		
	}
	
	/**
	 * Android calls this creator to rebuild single instances and arrays when unparcelling.
	 */
	public static final Parcelable.Creator<BodyMeasure> CREATOR = new Parcelable.Creator<BodyMeasure>() {
		public BodyMeasure createFromParcel(Parcel in) {
			return new BodyMeasure(in);
		}

		public BodyMeasure[] newArray(int size) {
			return new BodyMeasure[size];
		}
	};
}
