/*
 * Asks the system for a cellular network with internet access, handing the grant to a
 * NetworkRequestCallback. A one-second timer on the main looper shares the called flag with that
 * callback, so the timeout acts only if the flag is still unset when it fires.
 */
package network;

import trace.TraceConfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetTypeRequestTask implements Runnable {
    public final String url;
    public final Map params;
    public final ResultCallback callback;

    public NetTypeRequestTask(final String url, final Map params, final ResultCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)TraceConfig.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Transport and capability together limit the grant to a mobile-data network that can
        // reach the internet.
        final NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        final AtomicBoolean called = new AtomicBoolean(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        final NetworkRequestCallback cellularNetworkCallback = new NetworkRequestCallback("cl", called, url, params, connectivityManager, callback, false);
        connectivityManager.requestNetwork(request, cellularNetworkCallback);
        // The timeout's isFallback is false here, so an expired wait reports -107.
        handler.postDelayed(new NetworkTimeoutTask(called, connectivityManager, cellularNetworkCallback, callback, false), 1000L);
    }
}
