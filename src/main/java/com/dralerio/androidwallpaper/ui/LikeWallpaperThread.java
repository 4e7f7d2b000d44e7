/*
 * Stores the detail fragment's current favorite flag and reports it to a server, off the main
 * thread. It waits up to five seconds for an earlier like thread, saves the flag through ImageDao,
 * and then posts action "a" as "like" or "unlike" with the image checksum as "f". Any exception is
 * only logged, and likeThread is always reset so another tap can start a new thread.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.Activity;

import com.dralerio.androidwallpaper.core.ImageDao;
import com.dralerio.util.HttpDownloader;

import java.util.HashMap;

class LikeWallpaperThread extends Thread
{
  final ImageDetailFragment fragment;
  private LikeWallpaperThread previousThread = null;

  public LikeWallpaperThread(ImageDetailFragment fragment, LikeWallpaperThread previousThread)
  {
    this.fragment = fragment;
    this.previousThread = previousThread;
  }

  @Override
  public void run()
  {
    try
    {
      if (this.previousThread != null)
      {
        try
        {
          // The join is capped at five seconds and any exception from it is ignored, so the like
          // proceeds either way.
          this.previousThread.join(5000L);
        }
        catch (Exception ignored)
        {
        }
      }
      Activity localActivity = this.fragment.getActivity();
      // With no activity nothing is stored or sent, but the finally block still clears likeThread.
      if (localActivity != null)
      {
        ImageDao.setFavorite(localActivity.getContentResolver(), this.fragment.imageInfo);
        HashMap localHashMap = new HashMap();
        localHashMap.put("a", this.fragment.imageInfo.favorite ? "like" : "unlike");
        localHashMap.put("f", this.fragment.imageInfo.imageChecksum);
        HttpDownloader.post(localActivity, "http://api.wallpaper.example/wallpaper/api.php", localHashMap);
      }
    }
    catch (Exception localException)
    {
      this.fragment.logger.error("Like fail:" + localException);
    }
    finally
    {
      this.fragment.likeThread = null;
    }
  }
}
