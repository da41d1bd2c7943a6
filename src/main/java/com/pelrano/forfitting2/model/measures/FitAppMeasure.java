/*
 * Records one dated set of body measurements (height, weight, body fat and several girths) plus a
 * boolean target flag. Instances cross Android component boundaries as Parcels: writeToParcel and
 * readFromParcel walk the fields in the same fixed order, first the long date, then twelve floats,
 * then the flag as one byte. Any field that is added or moved must change both methods together,
 * or every later value is read from the wrong place.
 */
package com.pelrano.forfitting2.model.measures;

import android.os.Parcel;
import android.os.Parcelable;

public class FitAppMeasure implements Parcelable{
	

	/**
	 * One inch is 2.54 cm; CM_TO_IN is the reciprocal, 1 / 2.54 ≈ 0.3937.
	 */
	public static final float IN_TO_CM =   2.54f; //< Inches to centimeters factor
	public static final float CM_TO_IN =   0.393700787f; //< Centimeters to inches factor
	
	private long fecha;
	private float altura, peso, grasaCorporal, pecho, brazos, hombros, cintura, cadera, antebrazo, cuello, muslo, gemelo;
	private boolean target;
	
	/**
	 * Delegates to readFromParcel, which fills every field in the order writeToParcel wrote them.
	 */
	public FitAppMeasure(Parcel in) {
			readFromParcel(in);
	}
	
	public FitAppMeasure(long fecha, float altura, float peso,
			float grasaCorporal, float pecho, float brazos, float hombros,
			float cintura, float cadera, float antebrazo, float cuello,
			float muslo, float gemelo, float target) {
		this.fecha = fecha;
		this.altura = altura;
		this.peso = peso;
		this.grasaCorporal = grasaCorporal;
		this.pecho = pecho;
		this.brazos = brazos;
		this.hombros = hombros;
		this.cintura = cintura;
		this.cadera = cadera;
		this.antebrazo = antebrazo;
		this.cuello = cuello;
		this.muslo = muslo;
		this.gemelo = gemelo;
		// The flag arrives as a float, and only exactly 1 sets it; 0, 2 or 0.5 all give false.
		this.target = (target == 1) ? true : false;
	}
	
	//Setters and getters
	public long getFecha() {
		return fecha;
	}

	public void setFecha(long fecha) {
		this.fecha = fecha;
	}

	public float getAltura() {
		return altura;
	}

	public void setAltura(float altura) {
		this.altura = altura;
	}

	public float getPeso() {
		return peso;
	}

	public void setPeso(float peso) {
		this.peso = peso;
	}

	public float getGrasaCorporal() {
		return grasaCorporal;
	}

	public void setGrasaCorporal(float grasaCorporal) {
		this.grasaCorporal = grasaCorporal;
	}

	public float getPecho() {
		return pecho;
	}

	public void setPecho(float pecho) {
		this.pecho = pecho;
	}

	public float getBrazos() {
		return brazos;
	}

	public void setBrazos(float brazos) {
		this.brazos = brazos;
	}

	public float getHombros() {
		return hombros;
	}

	public void setHombros(float hombros) {
		this.hombros = hombros;
	}

	public float getCintura() {
		return cintura;
	}

	public void setCintura(float cintura) {
		this.cintura = cintura;
	}

	public float getCadera() {
		return cadera;
	}

	public void setCadera(float cadera) {
		this.cadera = cadera;
	}

	public float getAntebrazo() {
		return antebrazo;
	}

	public void setAntebrazo(float antebrazo) {
		this.antebrazo = antebrazo;
	}

	public float getCuello() {
		return cuello;
	}

	public void setCuello(float cuello) {
		this.cuello = cuello;
	}

	public float getMuslo() {
		return muslo;
	}

	public void setMuslo(float muslo) {
		this.muslo = muslo;
	}

	public float getGemelo() {
		return gemelo;
	}

	public void setGemelo(float gemelo) {
		this.gemelo = gemelo;
	}

	public boolean isTarget() {
		return target;
	}

	public void setTarget(boolean target) {
		this.target = target;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fecha);
		dest.writeFloat(altura);
		dest.writeFloat(peso);
		dest.writeFloat(grasaCorporal);
		dest.writeFloat(pecho);
		dest.writeFloat(brazos);
		dest.writeFloat(hombros);
		dest.writeFloat(cintura);
		dest.writeFloat(cadera);
		dest.writeFloat(antebrazo);
		dest.writeFloat(cuello);
		dest.writeFloat(muslo);
		dest.writeFloat(gemelo);
		// The flag is stored as one byte, 1 for true and 0 for false, matching the check in
		// readFromParcel.
		dest.writeByte((byte) (target ? 1 : 0));
	}
	
	/**
	 * Reads must follow exactly the order writeToParcel used; reading one field out of place
	 * shifts every value after it.
	 */
	private void readFromParcel(Parcel in){
		fecha = in.readLong();
		altura = in.readFloat();
		peso = in.readFloat();
		grasaCorporal = in.readFloat();
        pecho = in.readFloat();
        brazos = in.readFloat();
        hombros = in.readFloat();
        cintura = in.readFloat();
        cadera = in.readFloat();
        antebrazo = in.readFloat();
        cuello = in.readFloat();
        muslo = in.readFloat();
        gemelo = in.readFloat();
        // Any byte other than 1 reads back as false.
        target = (in.readByte() == 1) ? true : false;

		
	}
	
	
	/**
	 * Creator that Android calls to rebuild FitAppMeasure objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<FitAppMeasure> CREATOR = new Parcelable.Creator<FitAppMeasure>() {
		public FitAppMeasure createFromParcel(Parcel in) {
			return new FitAppMeasure(in);
		}

		public FitAppMeasure[] newArray(int size) {
			return new FitAppMeasure[size];
		}
	};
}
