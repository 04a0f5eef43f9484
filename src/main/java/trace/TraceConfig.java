/*
 * Process-wide settings holder, created lazily with double-checked locking on a volatile field,
 * that keeps the application, initialization state, a main-thread handler and default timing
 * values.
 */
package trace;

import com.sdk.android.core.common.TraceCore;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TraceConfig {
    public static volatile TraceConfig instance;
    public Application application;
    public String initData;
    public boolean initialized;
    public Handler mainHandler;
    /**
     * The defaults of 10000 ms and 1500 ms apply until something assigns other values.
     */
    public int timeoutMillis = 10000;
    public int delayMillis = 1500;
    public String traceId;

    public static TraceConfig getInstance() {
        if (TraceConfig.instance == null) {
            synchronized (TraceConfig.class) {
                if (TraceConfig.instance == null) {
                    TraceConfig.instance = new TraceConfig();
                }
            }
        }
        return TraceConfig.instance;
    }

    public TraceConfig() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public Application getApplication() {
        return this.application;
    }

    public boolean isInitDataEmpty() {
        // Checks the cached "share_trace_init" entry, not the initData field.
        return TextUtils.isEmpty(TraceCore.getCache("share_trace_init"));
    }

}
