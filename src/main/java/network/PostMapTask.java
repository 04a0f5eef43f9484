/*
 * Runnable wrapper that sends the URL and parameter map through TraceCore.post with the tag "wf",
 * passing the callback along, so the post can be handed to an executor.
 */
package network;

import com.sdk.android.core.common.TraceCore;

import java.util.Map;

public class PostMapTask implements Runnable {
    public final String url;
    public final Map params;
    public final ResultCallback callback;

    public PostMapTask(final String url, final Map params, final ResultCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        TraceCore.post(this.url, this.params, this.callback, "wf");
    }
}
