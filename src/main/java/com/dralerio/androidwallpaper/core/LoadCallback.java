/*
 * onStart precedes a load; onError follows it, with a null throwable on success.
 */
package com.dralerio.androidwallpaper.core;

import com.dralerio.androidwallpaper.ui.support.Catalog;

public interface LoadCallback {

	public abstract void onStart();

	public abstract void onError(Throwable throwable, Catalog catalog);
}
