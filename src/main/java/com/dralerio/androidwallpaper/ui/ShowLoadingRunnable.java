/*
 * Puts the detail page into its loading look: both bars are shown and indeterminate, and the info
 * text shows the loading message. showLoadingState posts it to the handler. Each view is
 * null-checked because it may not have been created yet.
 */
package com.dralerio.androidwallpaper.ui;

import com.dralerio.androidwallpaper.R;

class ShowLoadingRunnable
  implements Runnable
{
  final ImageDetailFragment fragment;

  ShowLoadingRunnable(ImageDetailFragment paramImageDetailFragment)
  {
    this.fragment = paramImageDetailFragment;
  }

  @Override
  public void run()
  {
    if (this.fragment.topProgress != null)
    {
      this.fragment.topProgress.setVisibility(0);
      // Max 100 and progress 10 are not shown while the bar is indeterminate; onProgress replaces
      // them once a total is known.
      this.fragment.topProgress.setMax(100);
      this.fragment.topProgress.setProgress(10);
      this.fragment.topProgress.setIndeterminate(true);
    }
    if (this.fragment.bottomProgress != null)
    {
      this.fragment.bottomProgress.setVisibility(0);
      this.fragment.bottomProgress.setMax(100);
      this.fragment.bottomProgress.setProgress(10);
      this.fragment.bottomProgress.setIndeterminate(true);
    }
    if (this.fragment.infoText != null)
    {
      this.fragment.infoText.setVisibility(0);
      this.fragment.infoText.setText(R.string.message_loading);
    }
  }
}
