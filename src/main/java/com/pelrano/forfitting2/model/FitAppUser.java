package com.pelrano.forfitting2.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stored as Gson JSON, so field names and Sexo constant names are the stored keys; renaming them
 * stops older saves from loading.
 */
public class FitAppUser {
	public static enum Sexo {Hombre,Mujer};
	
	private int edad;
	private float peso;
	private float altura;
	private Sexo sexo;
	private int bmc; // Porcentaje de grasa corporal
	
	public FitAppUser(int edad, float peso, float altura, Sexo sexo){
		this.edad = edad;
		this.peso = peso;
		this.altura = altura;
		this.sexo = sexo;
		// -1 marks body fat as not entered; the measure view then skips showing it.
		this.bmc = -1;
	}

	public int getEdad() {
		return edad;
	}

	public void setEdad(int edad) {
		this.edad = edad;
	}

	public float getPeso() {
		return peso;
	}

	public void setPeso(float peso) {
		this.peso = peso;
	}

	public float getAltura() {
		return altura;
	}

	public void setAltura(float altura) {
		this.altura = altura;
	}

	public Sexo getSexo() {
		return sexo;
	}

	public void setSexo(Sexo sexo) {
		this.sexo = sexo;
	}
	
	public int getBmc() {
		return bmc;
	}

	public void setBmc(int bmc) {
		this.bmc = bmc;
	}

	/*
	 * Regresa el IMC(Indice de masa corporal) Segun el modo de unidades
	 */
	public float getBMI(int unitsOfMeasure){
		if(unitsOfMeasure == 0){ // Si estamos usando peso en kilo y distancias en centimetro
			// Height is in centimetres, divided by 100 for metres: 70 kg at 175 cm gives 70 /
			// 3.0625 ≈ 22.9.
			return (float)(peso / Math.pow(altura/100, 2));
		}
		else{ 
			// si estamos usando peso en libras y distancias en pulgadas: 703 * lb / in^2
			return 703 * (float)(peso / Math.pow(altura, 2));
		}
	}
	
	/*
	 * Regresa el metabolismo basal segun el modo de unidades, la formula funciona de distinta manera si se usa en peso de Libras y pulgadas
	 */
	public float getBasal(int unitsOfMeasure){
		if(unitsOfMeasure == 0){ // en kilos y centimetros
			if(sexo == Sexo.Hombre){
				// Example: a 30-year-old man, 70 kg, 175 cm, gives 700 + 1093.75 - 150 + 5 =
				// 1648.75.
				return (peso*10) + (altura*6.25f) - (edad*5) + 5;
			}
			else{
				return (peso*10) + (altura*6.25f) - (edad*5) - 161;
			}
		}
		else{
			// en libras y pulgadas
			
			if(sexo == Sexo.Hombre){
				return (peso/2.206f*10) + (altura*2.54f*6.25f) - (edad*5) + 5;
			}
			else{
				return (peso/2.206f*10) + (altura*2.54f*6.25f) - (edad*5) - 161;
			}
		}
	}
	
	/*
	 * Guarda el objeto actual como el usuario guardado
	 */
	public void saveUser(Context context){
		Gson gson = new Gson();
		String savedUser = gson.toJson(this);
		
	    // loadUser must use the same file name and key to find this entry.
	    SharedPreferences settings = context.getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("userSaved", savedUser);
	    // commit writes synchronously on the calling thread.
	    editor.commit();
	}
	
	/*
	 * Carga el usuario guardado en las preferencias, en caso de no existir regresa null
	 */
	public static FitAppUser loadUser(Context context){
	    SharedPreferences settings = context.getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
	    
	    // A missing entry gives null, and Gson returns null for null input, so callers must handle
	    // having no user; malformed JSON makes fromJson throw.
	    String loadedUser = settings.getString("userSaved", null);
		
		Gson gson = new Gson();
		FitAppUser user = gson.fromJson(loadedUser, FitAppUser.class);
		
		return user;
	}
}
