/*
 * The load states a detail screen moves through: idle, loading, then okay or failed.
 */
package com.dralerio.androidwallpaper.ui;

public enum LoadStatus {
	LOAD_STAT_IDLE,
	LOAD_STAT_LOADING,
	LOAD_STAT_OKAY,
	LOAD_STAT_FAIL
}
