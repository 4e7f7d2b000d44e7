/*
 * Stand-in for the Umeng update SDK's check for a new version (the real SDK can't be had here).
 * It asks nothing and finds nothing: the call is only written to the log.
 */
package com.umeng.b;

import android.content.Context;
import android.util.Log;

public class b {

    public static void a(Context context) {
        Log.i("UmengUpdate", "update check for " + context.getPackageName());
    }
}
