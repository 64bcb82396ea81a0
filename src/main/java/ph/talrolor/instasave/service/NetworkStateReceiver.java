/*
 * Keeps the last known connection state in connected, seeds it from MediaUtils at construction,
 * and compares each connectivity broadcast against it. Listeners therefore fire only on a real
 * change. The constructor registers the receiver with the given context, so the caller has to
 * unregister it from that same context. Listeners are called in the order they were added, and
 * nothing here ever removes one.
 */
package ph.talrolor.instasave.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import ph.talrolor.instasave.grid.MediaUtils;

/**
 * Tells its listeners when the device goes on or off line. A new listener hears the current state
 * at once.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private final ArrayList<NetworkStateReceiverListener> listeners = new ArrayList<>();
    private boolean connected;

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    public NetworkStateReceiver(Context context) {
        this.connected = MediaUtils.isNetworkConnected(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Listeners hear only changes, so the broadcast that registration replays tells nothing new. */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = MediaUtils.isNetworkConnected(context);
        if (now != connected) {
            // The state is updated before any listener is called, so notifyState reports the new
            // value.
            connected = now;
            for (NetworkStateReceiverListener listener : listeners) {
                notifyState(listener);
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        // A listener added while the device is offline gets onNetworkUnavailable at once, without
        // waiting for a broadcast.
        notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkUnavailable();
        }
    }
}
