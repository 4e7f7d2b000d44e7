/*
 * Notified after each loaded page; the flag is true when the list restarted at page one.
 */
package com.dralerio.androidwallpaper.core;

public interface LoadStateListener {

	public abstract void onStateChanged(boolean enabled);
}
