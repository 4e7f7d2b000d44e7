/*
 * An unchecked Android runtime exception, thrown with or without a message.
 */
package com.dralerio.androidwallpaper.core;

import android.util.AndroidRuntimeException;

@SuppressWarnings("serial")
public class WallpaperException extends AndroidRuntimeException {

    public WallpaperException() {
    }

    public WallpaperException(String name) {
        super(name);
    }

}
