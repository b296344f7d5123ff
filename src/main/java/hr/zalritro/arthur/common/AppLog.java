/*
 * Thin static wrappers over android.util.Log at error, debug, info and warning level. Each level
 * has a form with the fixed tag and one tagged by a caller object. exception passes the Throwable
 * on, so its stack trace is logged too.
 */
package hr.zalritro.arthur.common;

import android.util.Log;

/**
 * Logs onto android.util.Log. Where an object is given, its class name is the tag.
 */
public class AppLog {
    final private static String TAG = "Arthur";

    private static String tag(Object who) {
        // The runtime class decides the tag: SpeechRecognitionListener logs with its owner, so
        // those lines carry the tag ArthurSpeechRecognition.
        return who == null ? TAG : who.getClass().getSimpleName();
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Object who, String message) {
        Log.e(tag(who), message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(Object who, String message) {
        Log.d(tag(who), message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(Object who, String message) {
        Log.i(tag(who), message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void warning(Object who, String message) {
        Log.w(tag(who), message);
    }

    public static void exception(Object who, String message, Throwable t) {
        Log.e(tag(who), message, t);
    }
}
