/*
 * Stand-in for the Umeng analytics SDK's session calls that the app makes under their short names
 * (the real SDK can't be had here). It sends nothing: each call is only written to the log.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static final String TAG = "UmengAnalytics";

    public static void a(boolean value) {
        Log.i(TAG, "a(" + value + ")");
    }

    public static void c(Context context) {
        Log.i(TAG, "c(" + context.getClass().getSimpleName() + ")");
    }

    public static void f(Context context) {
        Log.i(TAG, "f(" + context.getClass().getSimpleName() + ")");
    }

    /** Called from onPause. */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Called from onResume. */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
