/*
 * Runs the owner fragment's bindPreferences whenever a message with what 0 arrives on the looper
 * of the thread that created this handler, and ignores every other code.
 */
package com.dralerio.androidwallpaper.preference;

import android.os.Handler;
import android.os.Message;

class BindHandler extends Handler {
    final PreferenceListFragment owner;

    BindHandler(PreferenceListFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                owner.bindPreferences();
                break;
        }
    }
}
