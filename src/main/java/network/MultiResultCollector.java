/*
 * Gathers responses from several parallel requests: every response, null included, is recorded and
 * counts down the latch, while only the first successful one reaches the delegate.
 */
package network;

import com.sdk.android.core.data.RequestResult;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiResultCollector implements ResultCallback {
    public final AtomicBoolean called;
    public final ResultCallback delegate;
    public final CountDownLatch latch;
    public final List results;

    @Override
    public void onResult(final RequestResult response) {
        // The shared flag is checked last, so only a 200 response with non-empty data sets it; for
        // example, a 500 followed by a 200 forwards the 200.
        if (response != null && response.code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(response.data) && called.compareAndSet(false, true)) {
            delegate.onResult(response);
        }
        results.add(response);
        latch.countDown();
    }

    public MultiResultCollector(final AtomicBoolean called, final ResultCallback delegate, final List results, final CountDownLatch latch) {
        this.called = called;
        this.delegate = delegate;
        this.results = results;
        this.latch = latch;
    }
}
