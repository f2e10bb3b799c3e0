/*
 * Static wrappers that write debug, info and error messages to the Android log under one shared
 * tag, Evaluation.
 */
package com.fenrorex.logger;

import android.util.Log;

public class Logger {

    private static final String TAG = "Evaluation";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
