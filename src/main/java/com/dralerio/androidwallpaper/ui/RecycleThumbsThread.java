/*
 * Frees the thumbnail and full image bitmaps of every ImageInfo tagged on a page's views, off the
 * main thread, then logs how long this took. ImagePageFragment.onDestroy starts it after
 * cancelling the loads.
 */
package com.dralerio.androidwallpaper.ui;

import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.widget.LoaderImageView;

class RecycleThumbsThread extends Thread
{
  final ImagePageFragment page;

  RecycleThumbsThread(ImagePageFragment paramImagePageFragment)
  {
    this.page = paramImagePageFragment;
  }

  @Override
  public void run()
  {
    long l = System.currentTimeMillis();
    LoaderImageView[] arrayOfLoaderImageView = this.page.imageViews;
    int i = arrayOfLoaderImageView.length;
    // The loop has no condition; it ends through the j >= i branch after logging the elapsed time.
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        this.page.logger.debug(String.format("Recycle the thumb and image cost %sms", new Object[] { Long.valueOf(System.currentTimeMillis() - l) }));
        return;
      }
      Object localObject = arrayOfLoaderImageView[j].getTag();
      // instanceof is also false for null, so views without an ImageInfo tag are skipped.
      if ((localObject == null) || (!(localObject instanceof ImageInfo)))
        continue;
      ImageInfo localImageInfo = (ImageInfo)localObject;
      localImageInfo.recycleThumb();
      localImageInfo.recycleImage();
    }
  }
}
