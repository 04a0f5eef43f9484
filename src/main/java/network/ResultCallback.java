/*
 * Single-method callback receiving a request's RequestResult; implemented by MultiResultCollector.
 */
package network;

import com.sdk.android.core.data.RequestResult;

public interface ResultCallback {
    void onResult(final RequestResult result);
}
