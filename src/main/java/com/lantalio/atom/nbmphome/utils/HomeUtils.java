/*
 * Asks the main activity to shut the app down by launching it with a terminate extra.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Intent;

import com.lantalio.atom.nbmphome.NbmpMainActivity;
import com.lantalio.core.basectx.application.QApplication;

public class HomeUtils {
    public static final String HOME_ACTION = "go_home_action";

    public static final String ACTION_TERMINATE = "terminate";

    /**
     * 退出挂机宝
     */
    public static void quitApp() {
        Intent intent = new Intent(QApplication.getContext(), NbmpMainActivity.class);
        intent.putExtra(HOME_ACTION, ACTION_TERMINATE);
        // NEW_TASK is required because the intent is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QApplication.getContext().startActivity(intent);
    }
}
