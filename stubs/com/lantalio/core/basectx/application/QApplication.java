// Stand-in for the host app's Application base (com.lantalio.core, the maker's, not to be had).
package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;

public class QApplication extends Application {

    private static QApplication sApplication;
    private final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();

    @Override
    public void onCreate() {
        sApplication = this;
        super.onCreate();
    }

    public static Context getContext() {
        return sApplication;
    }

    public ActivityLifecycleDispatcher getActivityLifecycleDispatcher() {
        return dispatcher;
    }

    /**
     * The callbacks get every activity's lifecycle from the platform and, from QActivity, its
     * finish().
     */
    public void qRegisterActivityLifecycleCallbacks(ActivityLifecycleDispatcher.QActivityLifecycleCallbacks callback) {
        registerActivityLifecycleCallbacks(callback);
        dispatcher.register(callback);
    }
}
