/*
 * Sends debug messages to Android's Log.d, behind one switch that can silence every call.
 */
package grammar.spanish.truatvl.com.spanishgrammar.utils;

import android.util.Log;

public class LogUtils {
    private final static boolean LOG_ENABLE = true;

    public static void d(String tag, String mess) {
        if (LOG_ENABLE) {
            Log.d(tag, mess);
        }
    }
}
