/*
 * Common run loop for the three image sources, executed on the owner's handler thread. It picks a
 * page number, calls the subclass's loadPage, and merges the result into the owner's shared images
 * list. A first page replaces the list and later pages append to it, and the owner's enabled flag
 * is set from whether the page came back full. The outcome goes to the LoadCallback (onError with
 * null on success) and then to the owner's listeners.
 */
package com.dralerio.androidwallpaper.core;

import android.content.Context;

import com.dralerio.androidwallpaper.ui.support.Catalog;

import java.util.ArrayList;

import org.json.JSONException;

abstract class ImageLoadTask implements Runnable {

    final ImageLoader owner;
    protected final Context context;
    protected final LoadCallback callback;
    protected final Catalog source;
    protected int page;

    public ImageLoadTask(ImageLoader owner, Context context,
            LoadCallback callback, Catalog source) {
        this.owner = owner;
        page = -1;
        this.context = context;
        this.callback = callback;
        this.source = source;
    }

    protected abstract ArrayList loadPage(int i)
            throws JSONException;

    public void run(){
        try
        {
            long startTime = System.currentTimeMillis();
            if (callback != null)
                callback.onStart();
            // Pages hold 120 images; the same source continues after what is already loaded.
            if (owner.source.equals(source))
            {
                // Example: 240 images already loaded gives 240/120+1 = 3; an empty list gives page
                // 1.
                page = (owner.images != null ? owner.images.size() : 0) / 120 + 1;
            } else
            {
                page = 1;
            }
            ArrayList data = loadPage(page);
            if (data.size() <= 0)
                throw new NoImageException((new StringBuilder()).append("No image be found!tag=")
                        .append(source.name).toString());
            // Page 1 clears the list before adding, so switching catalogs replaces the images
            // rather than mixing them.
            if (page <= 1)
                owner.images.clear();
            owner.images.addAll(data);
            // A short page, e.g. 80 of 120, disables the owner, so load() returns false until
            // setEnabled(true) is called again.
            owner.setEnabled(source.isVisible(context) && data.size() == 120);
            ImageLoader.LOG.info(String.format("Loaded image(%s of %s) data cost %s ms", new Object[] {
                    Integer.valueOf(owner.images.size()), source.name, Long.valueOf(System.currentTimeMillis() - startTime)
            }));
            if (callback != null)
                callback.onError(null, source);
            owner.notifyListeners(page <= 1);
        }
        catch (Throwable ex)
        {
            ImageLoader.LOG.error(String.format("Loaded image(%s) data fail", new Object[] {
                source.name
            }), ex);
            if (callback != null)
                callback.onError(ex, source);
        }
    }
}
