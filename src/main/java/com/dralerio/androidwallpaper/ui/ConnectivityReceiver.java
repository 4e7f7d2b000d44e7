/*
 * Listens for connectivity broadcasts on behalf of an ImagePagerFragment and clears its offline
 * flag once the network returns. register and unregister must be called as a pair on the same
 * context, because unregistering a receiver that is not registered throws
 * IllegalArgumentException.
 */
package com.dralerio.androidwallpaper.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralerio.util.Connectivity;

class ConnectivityReceiver extends BroadcastReceiver {
    final ImagePagerFragment fragment;

    ConnectivityReceiver(ImagePagerFragment paramImagePagerFragment) {
        this.fragment = paramImagePagerFragment;
    }

    void register(Context paramContext) {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        paramContext.registerReceiver(this, localIntentFilter);
    }

    void unregister(Context paramContext) {
        paramContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // Acts only while the fragment is marked offline and Connectivity reports a connection.
        // offline then becomes the negation of isOnline(), so it stays true if isOnline() returns
        // false.
        if ((this.fragment.offline) && (Connectivity.isConnected(paramContext)))
            this.fragment.offline = (!this.fragment.isOnline());
    }
}
