package ru.cynetro.tvfood.utils;

/**
 * Debug lines of the app, all under one tag.
 */
public class Log {

    private static final String TAG = "tvfood";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }
}
