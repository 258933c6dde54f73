/*
 * Resolves the foreground Activity instance. Activities register by class name through
 * addToRunningActivity and leave through removeFromRunningActivity. getTopActivity looks up the
 * class name that ActivityManager reports as the top of the first running task. It returns null
 * when no task is reported or that class was never registered.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtils {
    /**
     * Holds one entry per class name, so a second instance of the same class replaces the first,
     * and removing either instance drops the entry.
     */
    private static Map<String, Activity> activityMap = new HashMap<>(0);

    public static Activity getTopActivity() {
        Activity topActivity = null;
        ActivityManager am = (ActivityManager) QApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            String topActivityName = runningTaskInfos.get(0).topActivity.getClassName();
            if (activityMap.containsKey(topActivityName)) {
                topActivity = activityMap.get(topActivityName);
            }
        }
        return topActivity;
    }

    public static void addToRunningActivity(Activity activity) {
        activityMap.put(activity.getComponentName().getClassName(),
                activity);
        QLog.d(ActivityUtils.class.getSimpleName(), "Add to running activity map:"
                + activity.getComponentName().getClassName() + ".Map size :" + activityMap.size());
    }

    public static void removeFromRunningActivity(Activity activity) {
        activityMap.remove(activity.getComponentName().getClassName());
        QLog.d(ActivityUtils.class.getSimpleName(), "Remove running activity map:"
                + activity.getComponentName().getClassName() + ".Map size :" + activityMap.size());
    }
}
