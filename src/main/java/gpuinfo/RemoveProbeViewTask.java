/*
 * Removes the probe view stored on the fetcher from the activity's window; GpuInfoFetcher posts it
 * to the main thread even after a timed-out wait.
 */
package gpuinfo;

import android.app.Activity;
import android.view.ViewGroup;

public class RemoveProbeViewTask implements Runnable {
    public final Activity activity;
    public final GpuInfoFetcher fetcher;

    public RemoveProbeViewTask(final GpuInfoFetcher fetcher, final Activity activity) {
        this.fetcher = fetcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ViewGroup)this.activity.getWindow().getDecorView()).removeView(this.fetcher.view);
    }
}
