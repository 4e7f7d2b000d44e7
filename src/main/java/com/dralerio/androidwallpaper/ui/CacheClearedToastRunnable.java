/*
 * Shows the cache-cleared toast for the given activity; ClearCacheThread posts it through
 * runOnUiThread so the toast is shown from the main thread.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

class CacheClearedToastRunnable
  implements Runnable
{
  final ClearCacheThread owner;
  final Activity activity;

  CacheClearedToastRunnable(ClearCacheThread paramClearCacheThread, Activity paramActivity)
  {
    this.owner = paramClearCacheThread;
    this.activity = paramActivity;
  }

  @Override
  public void run()
  {
    Toast.makeText(this.activity, R.string.text_cache_cleared, Toast.LENGTH_SHORT).show();
  }
}
