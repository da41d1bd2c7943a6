package com.pelrano.forfitting2.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Static helpers shared by the whole app.
 */

public final class Utils {

    private Utils() {
    }

    /**
     * Switch the app's resources to a language.
     *
     * @param context Context whose resources are updated.
     * @param language Language code: "en", "es", "fr", "it" or "pt".
     */

    @SuppressWarnings("deprecation")
    public static void changeApplicationLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copy every byte of a stream to another one, and close both.
     */

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The value of a whole-number wheel and a tenths wheel, e.g. (72, 5) is 72.5.
     */

    public static float toFloat(int whole, int tenths) {
        return whole + tenths / 10f;
    }

    /**
     * The whole part of a value rounded to tenths, e.g. 72.5 is 72.
     */

    public static int wholePart(float value) {
        return Math.round(value * 10) / 10;
    }

    /**
     * The tenths digit of a value rounded to tenths, e.g. 72.5 is 5.
     */

    public static int floatPart(float value) {
        return Math.round(value * 10) % 10;
    }
}
