/*
 * Frees the detail image off the main thread: recycleImage is called only when the fragment's
 * ImageInfo exists and has a bitmap; ImageDetailFragment.onDestroy starts it.
 */
package com.dralerio.androidwallpaper.ui;

import android.graphics.Bitmap;

class PreloadImageThread extends Thread {
    final ImageDetailFragment fragment;

    PreloadImageThread(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bitmap imageBitmap = null;

        if (this.fragment.imageInfo != null) {
            imageBitmap = this.fragment.imageInfo.getImageBitmap();
        }
        if (imageBitmap != null) {
            this.fragment.imageInfo.recycleImage();
        }
    }
}
