/*
 * Reads and writes integer settings in the app-private preferences file named by PREF_NAME. Each
 * call fetches that file again from the given Context.
 */
package grammar.spanish.truatvl.com.spanishgrammar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept between runs, in one private preferences file.
 */
public class Pref {
    private static final String PREF_NAME = "pref";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    /**
     * apply saves to disk in the background, but a getInt right after already sees the new value.
     */
    public static void setInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }
}
