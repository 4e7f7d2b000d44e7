/*
 * Writes download progress into the detail fragment's info text. It shows the start message until
 * any bytes arrive, then formatted sizes. It runs on the caller's thread; onProgress calls run()
 * directly.
 */
package com.dralerio.androidwallpaper.ui;

import com.dralerio.androidwallpaper.R;
import com.dralerio.util.FileCopier;

class ProgressTextRunnable
  implements Runnable
{
  final ImageDetailFragment fragment;
  final long downloaded;
  final long total;

  ProgressTextRunnable(ImageDetailFragment paramImageDetailFragment, long paramLong1, long paramLong2)
  {
    this.fragment = paramImageDetailFragment;
    this.downloaded = paramLong1;
    this.total = paramLong2;
  }

  @Override
  public void run()
  {
    // With zero bytes downloaded, the start message is shown instead of a size.
    if (this.downloaded > 0L)
    {
      String str2;
      // Example: 512 of 2048 bytes gives formatSize(512) and formatSize(2048) joined by a slash.
      // When the total is unknown, that is 0 or less, only the downloaded size is shown.
      if (this.total > 0L)
      {
        Object[] arrayOfObject = new Object[2];
        arrayOfObject[0] = FileCopier.formatSize(this.downloaded);
        arrayOfObject[1] = FileCopier.formatSize(this.total);
        str2 = String.format("%s/%s", arrayOfObject);
      }
      else
      {
        str2 = FileCopier.formatSize(this.downloaded);
      }
      // The size text is inserted into the progress string resource as its only format argument.
      this.fragment.infoText.setText(this.fragment.infoText.getResources().getString(R.string.message_download_progress_with_size, new Object[] { str2 }));
      return;
    }
    this.fragment.infoText.setText(R.string.message_download_start);
  }
}
