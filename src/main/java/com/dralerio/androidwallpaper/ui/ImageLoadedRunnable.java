/*
 * Applies the result of an image load on the thread the handler belongs to. With no error and a
 * decoded bitmap, it shows the bitmap, makes the image tappable, hides the info text and fades the
 * image in. Otherwise it logs the error, clears the image, shows the failure message and deletes
 * the local file. Both paths then reset the progress bars.
 */
package com.dralerio.androidwallpaper.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AnimationUtils;

import com.dralerio.androidwallpaper.R;
import com.dralerio.util.Logger;

class ImageLoadedRunnable
  implements Runnable
{
  final ImageDetailFragment fragment;
  final Throwable error;

  ImageLoadedRunnable(ImageDetailFragment paramImageDetailFragment, Throwable paramThrowable)
  {
    this.fragment = paramImageDetailFragment;
    this.error = paramThrowable;
  }

  @Override
  public void run()
  {
    // A detached fragment is left untouched.
    if (this.fragment.getActivity() == null)
      return;
    Bitmap localBitmap;
    if (this.fragment.imageInfo != null)
      localBitmap = this.fragment.imageInfo.getImageBitmap();
    else
      localBitmap = null;
    // An error-free load whose bitmap is null still takes the failure path.
    if ((this.error == null) && (localBitmap != null))
    {
      this.fragment.imageView.setImageDrawable(new BitmapDrawable(this.fragment.imageView.getResources(), localBitmap));
      this.fragment.imageView.setClickable(true);
      // 8 is View.GONE, 0 is View.VISIBLE and 4 is View.INVISIBLE.
      this.fragment.infoText.setVisibility(8);
      this.fragment.imageView.startAnimation(AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.fade_in_short));
    }
    else
    {
      Logger localLogger = this.fragment.logger;
      Object[] arrayOfObject = new Object[1];
      String str;
      if (this.error != null)
        str = this.error.getMessage();
      else
        str = "Can not decode the  bitmap";
      arrayOfObject[0] = str;
      localLogger.error(String.format("Load image info FAIL:%s", arrayOfObject));
      this.fragment.imageView.setImageDrawable(null);
      this.fragment.imageView.setClickable(false);
      this.fragment.infoText.setVisibility(0);
      this.fragment.infoText.setText(R.string.message_load_failed);
      // The local file is removed on every failure, including a load that ended without an error
      // but gave no bitmap.
      if (this.fragment.imageInfo != null)
        this.fragment.imageInfo.deleteLocalFile();
    }
    // The top bar becomes INVISIBLE and keeps its layout space, while the bottom bar becomes GONE.
    this.fragment.topProgress.setVisibility(4);
    this.fragment.topProgress.setMax(0);
    this.fragment.topProgress.setProgress(0);
    this.fragment.bottomProgress.setVisibility(8);
  }
}
