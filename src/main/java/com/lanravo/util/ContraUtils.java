package com.lanravo.util;

import android.util.Log;

/**
 * Logging helper: the level is the first letter of the android.util.Log method ("v", "d", "i",
 * "w", "e").
 */
public class ContraUtils {

    public static void log(String tag, String level, String message) {
        log(tag, level, null, message);
    }

    public static void log(String tag, String level, Throwable throwable, String message) {
        switch (level) {
            case "v":
                Log.v(tag, message, throwable);
                break;
            case "i":
                Log.i(tag, message, throwable);
                break;
            case "w":
                Log.w(tag, message, throwable);
                break;
            case "e":
                Log.e(tag, message, throwable);
                break;
            default:
                Log.d(tag, message, throwable);
                break;
        }
    }
}
