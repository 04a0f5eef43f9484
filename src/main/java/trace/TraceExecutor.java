/*
 * Shared threading helpers: a fixed two-thread scheduled pool for background work and a lazily
 * created main-looper handler.
 */
package trace;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TraceExecutor {
    public static final Object lock = new Object();

    public static Handler mainHandler;
    
    public static final ExecutorService executor;

    static {
        executor = Executors.newScheduledThreadPool(2);
    }

    public static Handler getMainHandler() {
        synchronized (lock) {
            // Creation happens under the lock, so concurrent callers get one handler.
            if (mainHandler == null) {
                 mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    public static void execute(Runnable runnable) {
        // A null runnable is silently skipped.
        if (runnable != null && executor != null) {
            executor.execute(runnable);
        }
    }
}
