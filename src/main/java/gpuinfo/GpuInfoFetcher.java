/*
 * Collects the device's GL renderer and vendor by briefly attaching a GL probe view to the topmost
 * tracked activity. fetchGpuInfo posts the add to the main thread and blocks on the latch that
 * GlInfoRenderer releases after caching the strings. It then posts the removal and builds a GlInfo
 * from the cache. The singleton lets the renderer reach the same latch.
 */
package gpuinfo;

import com.sdk.android.core.common.TraceCore;
import com.sdk.android.core.data.ActivityStack;
import trace.TraceConfig;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GpuInfoFetcher {
    public static volatile GpuInfoFetcher instance;
    public GlProbeView view;
    /**
     * Starts at one and is never replaced, so after the first release every later await returns at
     * once.
     */
    public CountDownLatch latch = new CountDownLatch(1);

    public GlInfo fetchGpuInfo() {
        Activity activity;
        final ActivityStack activityStack = ActivityStack.getInstance();
        if (activityStack.activities.size() > 0) {
            final List<Activity> activities = activityStack.activities;
            // The last list entry is taken as the topmost activity.
            activity = activities.get(activities.size() - 1);
        } else {
            activity = null;
        }
        if (activity == null) {

            return null;
        }
        // A 1x1 GL view on the top activity lets the renderer cache the GL strings; wait up to two seconds for it.
        try {
            // Must run off the main thread, because the add task is queued there and cannot run
            // while this thread waits.
            TraceConfig.getInstance().mainHandler.post(new AddProbeViewTask(this, activity));
            this.latch.await(2L, TimeUnit.SECONDS);
        }
        catch (Exception ex) {
            Log.e("ShareTrace", "get gpu info error. msg=" + ex.getMessage());
        }
        TraceConfig.getInstance().mainHandler.post(new RemoveProbeViewTask(this, activity));
        return new GlInfo(TraceCore.getCache("glr"), TraceCore.getCache("glv"));
    }

    public static GpuInfoFetcher getInstance() {
        if (GpuInfoFetcher.instance == null) {
            synchronized (GpuInfoFetcher.class) {
                if (GpuInfoFetcher.instance == null) {
                    GpuInfoFetcher.instance = new GpuInfoFetcher();
                }
            }
        }
        return GpuInfoFetcher.instance;
    }
}
