/*
 * Attaches a tiny GlProbeView to an activity's window so GL can start; it must run on the main
 * thread, which GpuInfoFetcher ensures by posting it there.
 */
package gpuinfo;

import android.app.Activity;
import android.view.ViewGroup;

public class AddProbeViewTask implements Runnable {
    public final Activity activity;
    public final GpuInfoFetcher fetcher;

    public AddProbeViewTask(final GpuInfoFetcher fetcher, final Activity activity) {
        this.fetcher = fetcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        final ViewGroup viewGroup = (ViewGroup)this.activity.getWindow().getDecorView();
        // Stored on the fetcher so RemoveProbeViewTask later removes this same view.
        this.fetcher.view = new GlProbeView(this.activity);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1, 1);
        viewGroup.addView(this.fetcher.view, layoutParams);
    }
}
