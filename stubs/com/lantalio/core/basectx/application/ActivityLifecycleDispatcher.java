// Stand-in for the host app's activity lifecycle dispatcher (com.lantalio.core, the maker's, not to be had).
package com.lantalio.core.basectx.application;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every activity's lifecycle to the registered callbacks, and QActivity's finish() as
 * onActivityFinished.
 */
public class ActivityLifecycleDispatcher {

    private final List<QActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    void register(QActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public void dispatchActivityFinished(Activity activity) {
        for (QActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityFinished(activity);
        }
    }

    public interface QActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
        void onActivityFinished(Activity activity);
    }
}
