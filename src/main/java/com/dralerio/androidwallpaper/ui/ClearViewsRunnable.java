/*
 * Empties every thumbnail view of a page when posted to the handler: tag, drawable and
 * clickability are all cleared. Cleared views are skipped by getImageInfos and count as unfilled
 * in onStateChanged.
 */
package com.dralerio.androidwallpaper.ui;

import android.widget.ImageView;

import com.dralerio.androidwallpaper.ui.widget.LoaderImageView;

class ClearViewsRunnable
  implements Runnable
{
  final ImagePageFragment page;

  ClearViewsRunnable(ImagePageFragment paramImagePageFragment)
  {
    this.page = paramImagePageFragment;
  }

  @Override
  public void run()
  {
    LoaderImageView[] arrayOfLoaderImageView = this.page.imageViews;
    int i = arrayOfLoaderImageView.length;
    for (int j = 0; j < i; j++)
    {
      ImageView localImageView = arrayOfLoaderImageView[j];
      localImageView.setTag(null);
      localImageView.setImageDrawable(null);
      localImageView.setClickable(false);
    }
  }
}
