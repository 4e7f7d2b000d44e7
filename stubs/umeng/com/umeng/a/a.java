/*
 * Stand-in for the Umeng analytics SDK's setup calls that the app makes in onCreate under their
 * short names (the real SDK can't be had here). It sends nothing: each call is only written to the
 * log.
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
}
