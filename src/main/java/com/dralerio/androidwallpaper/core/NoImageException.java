package com.dralerio.androidwallpaper.core;

/**
 * A load that found no image at all.
 */
@SuppressWarnings("serial")
public class NoImageException extends WallpaperException {

    /**
     * The name becomes the exception's message.
     */
    public NoImageException(String name) {
        super(name);
    }
}
