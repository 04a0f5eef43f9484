/*
 * Ends a pending network request when its timer fires first: it claims the shared called flag,
 * unregisters the network callback and reports an error to the caller.
 */
package network;

import com.sdk.android.core.common.TraceCore;

import android.net.ConnectivityManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTimeoutTask implements Runnable {
    public final AtomicBoolean called;
    public final ConnectivityManager connectivityManager;
    public final ConnectivityManager.NetworkCallback networkCallback;
    public final ResultCallback callback;
    public final boolean isFallback;

    public NetworkTimeoutTask(final AtomicBoolean called, final ConnectivityManager connectivityManager, final ConnectivityManager.NetworkCallback networkCallback, final ResultCallback callback, final boolean isFallback) {
        this.called = called;
        this.connectivityManager = connectivityManager;
        this.networkCallback = networkCallback;
        this.callback = callback;
        this.isFallback = isFallback;
    }

    @Override
    public void run() {
        // compareAndSet makes this a no-op once the flag is already set, so the error is
        // dispatched only if nothing else claimed the request first.
        if (this.called.compareAndSet(false, true)) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            // The error code is -108 for a fallback attempt and -107 otherwise.
            TraceCore.dispatchError(this.callback, this.isFallback ? -108 : -107, "request error.");
            Log.e("ShareTrace", "request network timeout, cellular network unavailable.");
        }
    }
}
