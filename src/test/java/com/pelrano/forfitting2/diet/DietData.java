/*
 * Inserts diet rows straight into the test database through TestSupport.db(), so tests can set up
 * foods and template menus without using the screens. food writes one alimentos row and returns
 * its id. template writes a menus row, then one comidas row for each meal and one
 * alimentosEnComida row for each food in that meal.
 */
package com.pelrano.forfitting2.diet;

import static com.pelrano.forfitting2.TestSupport.db;

import android.content.ContentValues;

/** Rows of the diet tables for the tests. */
public final class DietData {

    private DietData() {
    }

    /** A food with its values per 100 g; returns its id. */
    public static int food(String name, String desc, float prot, float carb, float fat, float kcal, boolean own) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", name);
        cv.put("descripcion", desc);
        cv.put("proteinasKg", prot);
        cv.put("carbohidratosKg", carb);
        cv.put("grasasKg", fat);
        cv.put("caloriasKg", kcal);
        cv.put("creadoPorUsuario", own ? 1 : 0);
        // Every food starts with eliminado 0, and own sets creadoPorUsuario to 1 or 0.
        cv.put("eliminado", 0);
        return (int) db().insert("alimentos", null, cv);
    }

    /** A template menu with one meal per {hora, idAlimento, grams, idAlimento, grams...}. */
    public static int template(String name, int[]... meals) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", name);
        cv.put("esPlantilla", 1);
        int menu = (int) db().insert("menus", null, cv);
        for (int[] meal : meals) {
            // The same ContentValues is reused for every insert, so it is cleared first; otherwise
            // keys such as nombre or idMenu would be carried into the next table's row.
            cv.clear();
            cv.put("idMenu", menu);
            cv.put("hora", meal[0]);
            long comida = db().insert("comidas", null, cv);
            for (int i = 1; i < meal.length; i += 2) {
                cv.clear();
                cv.put("idComida", comida);
                cv.put("idAlimento", meal[i]);
                cv.put("cantidadProgKg", meal[i + 1]);
                // The Lbs column gets the grams times 0.03527396, so 150 gives about 5.29.
                cv.put("cantidadProgLbs", meal[i + 1] * 0.03527396f);
                db().insert("alimentosEnComida", null, cv);
            }
        }
        return menu;
    }
}
