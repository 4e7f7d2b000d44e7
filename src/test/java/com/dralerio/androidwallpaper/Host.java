package com.dralerio.androidwallpaper;

import android.graphics.BitmapFactory;

import wallpaperapi.ApiServer;

/**
 * The host's part that the app's tests share: the API stand-in up, and Robolectric's native
 * graphics started on the main thread, since their first use from several threads at once aborts
 * the JVM.
 */
public final class Host {

    public static void start() {
        ApiServer.start();
        BitmapFactory.decodeFile("stubs/api/images/Colours/Cool/Mint.png");
    }
}
