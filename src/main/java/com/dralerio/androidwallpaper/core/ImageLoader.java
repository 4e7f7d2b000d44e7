/*
 * Holds the image list shared with its load tasks and runs those tasks one at a time on a private
 * HandlerThread. load() chooses the task class from the requested catalog and posts it; the task
 * fills images and then calls notifyListeners. startThread (or restart) must run before load,
 * because the handler is null until then and is cleared again by release.
 */
package com.dralerio.androidwallpaper.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageLoader {

	final static Logger LOG = new Logger(ImageLoader.class);

	final ArrayList images;
	final Context context;
	private final ArrayList listeners;
	private boolean enabled;
	private HandlerThread thread;
	private Handler handler;

	Catalog source;

	public ImageLoader(Context context) {
		images = new ArrayList();
		listeners = new ArrayList();
		enabled = true;
		this.context = context;
		// The starting catalog is random; tasks compare against it to decide whether to continue
		// or to restart at page 1.
		source = Catalog.randomCatalog(context);
	}

	public void restart() {
		startThread();
	}

	public boolean load(LoadCallback callback, Catalog tag) {
		if (enabled) {
			// Featured is tested before partner, so a catalog that is both loads favorites.
			if(tag != null && tag.isFeatured(context)){
				handler.post(new FavoriteImageLoader(this, context, callback, tag));
	      return true;
			}
			if (tag != null && tag.isPartner(context)) {
				handler.post(new CachedImageLoader(this, context, callback, tag));
				return true;
			}

			// A null tag falls back to the current source; load never changes source itself, only
			// setSource does.
			if (source.equals(tag) || tag == null) {
				handler.post(new NetworkImageLoader(this, context, callback, source));
			} else {
				handler.post(new NetworkImageLoader(this, context, callback, tag));
			}
			return true;
		} else {
			return false;
		}
	}

	void notifyListeners(boolean init) {
		Iterator iterator = listeners.iterator();
		// Listeners whose referents were collected are skipped, but their references stay in the
		// list.
		do {
			if (!iterator.hasNext())
				break;
			WeakReference ref = (WeakReference) iterator.next();
			LoadStateListener listener = (LoadStateListener) ref.get();
			if (listener != null) {
				listener.onStateChanged(init);
			}

		} while (true);
	}

	public void addListener(LoadStateListener listener) {
		listeners.add(new WeakReference(listener));
	}

	public void removeListener(LoadStateListener listener) {
		Iterator iterator = listeners.iterator();
		do {
			if (!iterator.hasNext())
				break;
			// Matching is by identity, so passing null removes the cleared references.
			LoadStateListener l = (LoadStateListener) ((WeakReference) iterator
					.next()).get();
			if (l == listener)
				iterator.remove();
		} while (true);
	}

	public void release() {
		ImageInfo imageInfo;
		// The loop's update clause recycles each thumbnail after the body recycles the full image.
		for (Iterator iterator = images.iterator(); iterator.hasNext(); imageInfo
				.recycleThumb()) {
			imageInfo = (ImageInfo) iterator.next();
			imageInfo.recycleImage();
		}

		images.clear();
		listeners.clear();
		// Quitting the looper drops any tasks still queued, and a later load needs startThread
		// again.
		handler.getLooper().quit();
		handler = null;
		thread = null;
	}

	public ArrayList getImages() {
		return images;
	}

	public Catalog getSource() {
		return source;
	}

	public void setSource(Catalog source) {
		this.source = source;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void startThread() {
		if (thread == null) {
			thread = new HandlerThread("MyApplication_THREAD");
			thread.start();
			handler = new Handler(thread.getLooper());
		} else {
			// A repeat call discards the old thread's queued tasks and starts a fresh thread.
			Looper looper = handler.getLooper();
			if (looper != null) {
				looper.quit();
			}
			handler = null;
			thread = null;
			thread = new HandlerThread("MyApplication_THREAD");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}
}
