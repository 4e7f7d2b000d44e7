/*
 * Stand-in for the Umeng analytics SDK's entry point for sessions and events (the real SDK can't be
 * had here). It sends nothing: each call is only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Keeps no session state, unlike Umeng, which times each session from onResume to onPause.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, "event " + eventId + " " + values);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values, long duration) {
        Log.i(TAG, "event " + eventId + " " + values + " duration=" + duration + "ms");
    }
}
