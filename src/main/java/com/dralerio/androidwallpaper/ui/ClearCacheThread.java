/*
 * Clears the app's cached data on a background thread. It first cancels any earlier clear thread,
 * then resets the cached flags through ImageDao, posts the cleared toast, and deletes the internal
 * and external cache directories recursively. If a RuntimeException is thrown, it posts the
 * failure toast instead. The cancelled flag is shared with the next clear thread, which sets it
 * through cancel(). When the thread finishes, it resets the fragment's clearCacheThread field only
 * if the field still points to this thread.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.Activity;

import com.dralerio.androidwallpaper.core.ImageDao;

import java.io.File;

class ClearCacheThread extends Thread {
    final SettingsFragment settingsFragment;
    private final ClearCacheThread previousThread;
    /**
     * Volatile so that a write from the next thread's cancel() is seen by this thread's recursive
     * deletion.
     */
    private volatile boolean cancelled = false;

    ClearCacheThread(SettingsFragment paramSettingsFragment, ClearCacheThread paramClearCacheThread) {
        this.settingsFragment = paramSettingsFragment;
        this.previousThread = paramClearCacheThread;
    }

    /**
     * Deletes depth first and returns the bytes of the regular files it removed. A directory's
     * children go before the directory itself, because a non-empty directory cannot be deleted.
     * For example, a directory holding files of 100 and 250 bytes returns 350. Null input or a
     * cancel returns 0 and stops further recursion.
     */
    private long deleteAndMeasure(File file) {
        long l = 0L;

        if (cancelled || file == null) {
            return l;
        }

        if (file.isFile()) {
            l = file.length();
            file.delete();
        } else {
            // listFiles returns null when the entry is not a directory or cannot be read; nothing
            // is recursed then.
            File[] arrayOfFile = file.listFiles();

            if (arrayOfFile != null) {
                int i = arrayOfFile.length;

                for (int j = 0; j < i; j++) {
                    File file2 = arrayOfFile[j];
                    int k = (int) (l + deleteAndMeasure(file2));
                    l = k;
                }
            }
            file.delete();
        }

        return l;
    }

    // Stops the deletion and waits up to five seconds for this thread to end.
    private void cancel() {
        this.cancelled = true;
        try {
            join(5000L);
        } catch (InterruptedException localInterruptedException) {
        }
        return;
    }

    @Override
    public void run() {
        if (this.previousThread != null) {
            // Blocks until the earlier thread has ended, or until five seconds have passed, before
            // this one starts deleting.
            this.previousThread.cancel();
        }
        // With no activity, nothing runs and the fragment's clearCacheThread field is left
        // unchanged.
        Activity localActivity = this.settingsFragment.getActivity();
        if (localActivity != null) {
            try {
                ImageDao.clearCachedFlags(localActivity);
                localActivity.runOnUiThread(new CacheClearedToastRunnable(this, localActivity));
                // Cancellation is checked again between the two directories.
                if (!this.cancelled)
                    deleteAndMeasure(localActivity.getCacheDir());
                if (!this.cancelled)
                    deleteAndMeasure(localActivity.getExternalCacheDir());
            } catch (RuntimeException e) {
                localActivity.runOnUiThread(new CacheFailedToastRunnable(this, localActivity));
            } finally {
                // The identity check keeps an older thread from clearing a newer thread that was
                // already stored in the field.
                if (this.settingsFragment.clearCacheThread == this)
                    this.settingsFragment.clearCacheThread = null;
            }
        }
    }
}
