package network;

import com.sdk.android.core.common.TraceCore;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the request once through the first network that becomes available, unless the timeout
 * task has already answered.
 */
public class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Used only to label the log line when the post fails.
     */
    public final String netType;
    public final AtomicBoolean called;
    public final String url;
    public final Map params;
    public final ConnectivityManager connectivityManager;
    public final ResultCallback callback;

    public NetworkRequestCallback(final String netType, final AtomicBoolean called, final String url, final Map params, final ConnectivityManager connectivityManager, final ResultCallback callback, final boolean isFallback) {
        this.netType = netType;
        this.called = called;
        this.url = url;
        this.params = params;
        this.connectivityManager = connectivityManager;
        this.callback = callback;
    }

    @Override
    public void onAvailable(final Network network) {
        // The flag is shared with the timeout task: whichever comes first answers, and any later
        // onAvailable returns here.
        if (!this.called.compareAndSet(false, true)) {
            return;
        }
        // Binding routes this process's sockets over the network for the time of the post.
        this.connectivityManager.bindProcessToNetwork(network);
        // The post runs synchronously on the thread that delivers this callback.
        try {
            TraceCore.post(this.url, this.params, this.callback, this.netType);
        } finally {
            // In finally so the process returns to the default network and stops getting callbacks
            // even if the post throws.
            this.connectivityManager.bindProcessToNetwork(null);
            this.connectivityManager.unregisterNetworkCallback(this);
        }
    }
}
