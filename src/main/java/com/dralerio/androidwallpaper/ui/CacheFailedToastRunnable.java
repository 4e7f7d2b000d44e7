package com.dralerio.androidwallpaper.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

/**
 * Shows the cache failure message; it is posted when a clear throws.
 */
class CacheFailedToastRunnable
  implements Runnable
{
  final ClearCacheThread owner;
  final Activity activity;

  CacheFailedToastRunnable(ClearCacheThread paramClearCacheThread, Activity paramActivity)
  {
    this.owner = paramClearCacheThread;
    this.activity = paramActivity;
  }

  @Override
  public void run()
  {
    Toast.makeText(this.activity, R.string.text_cache_clear_failed, Toast.LENGTH_SHORT).show();
  }
}
