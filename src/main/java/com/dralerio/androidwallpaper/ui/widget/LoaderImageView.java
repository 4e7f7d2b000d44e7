package com.dralerio.androidwallpaper.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.ImageCacheManager;
import com.dralerio.androidwallpaper.ui.rotate.RotatingDrawable;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.Logger;

import java.util.concurrent.Future;

/**
 * A thumbnail view: load() fetches the thumbnail of the ImageInfo in its tag off the main thread,
 * showing a rotating progress drawable meanwhile; it may be called from any thread. A thumbnail
 * that a replaced page recycled is loaded again instead of drawn.
 */
public class LoaderImageView extends ImageView {
    private static final Logger log = new Logger(LoaderImageView.class);
    /**
     * The last submitted load. cancel() stops it only if it has not started.
     */
    private Future<?> task;

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load() {
        // Read once here, so this load stays tied to this image while the tag may change.
        final ImageInfo info = (ImageInfo) getTag();
        cancel();
        // Posted because load() may run off the main thread, and the view must be changed on it.
        post(new Runnable() {
            @Override
            public void run() {
                RotatingDrawable loading = new RotatingDrawable(getResources(),
                        getResources().getDrawable(R.drawable.ic_loading), true, 0.5f, true, 0.5f);
                setImageDrawable(loading);
                loading.start();
            }
        });
        task = ImageCacheManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageCacheManager.getInstance().loadThumb(info);
                } catch (Exception e) {
                    // A failed load leaves bitmap null, which clears the image below.
                    log.error("Load thumb fail:" + info, e);
                }
                final Bitmap thumb = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A view that was given another image meanwhile keeps that one.
                        if (getTag() == info && thumb != null) {
                            setImageBitmap(thumb);
                            // The view becomes clickable only once a thumbnail shows.
                            setClickable(true);
                        } else if (getTag() == info) {
                            setImageDrawable(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so the thumbnail is loaded again and this frame draws
        // nothing.
        if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            load();
        } else {
            super.onDraw(canvas);
        }
    }

    public void cancel() {
        if (task != null) {
            // false: a running load is not interrupted. Its result is still dropped if the tag has
            // changed meanwhile.
            task.cancel(false);
        }
    }
}
