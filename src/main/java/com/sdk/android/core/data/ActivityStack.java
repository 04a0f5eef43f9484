/*
 * Tracks the live activities as a lifecycle callback: each created activity is appended and each
 * destroyed one is removed, so the list keeps creation order. All other lifecycle events are
 * ignored.
 */
package com.sdk.android.core.data;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's live activities, newest last; an app registers the instance on its Application.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    public static final ActivityStack instance = new ActivityStack();
    /**
     * Copy-on-write, so other threads can iterate the list while lifecycle callbacks change it.
     */
    public final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static ActivityStack getInstance() {
        return ActivityStack.instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // remove drops only the first matching element.
        this.activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
