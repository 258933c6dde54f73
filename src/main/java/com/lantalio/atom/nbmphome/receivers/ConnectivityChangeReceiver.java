/*
 * Records a behaviour mark for each connectivity broadcast, noting whether any network is left and
 * the network type after the change.
 */
package com.lantalio.atom.nbmphome.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.InfoUtils;

/**
 * 网络变化时打点，记录变化后的网络类型。VPApp registers it for CONNECTIVITY_ACTION.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver ignores any other action it might be sent.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // EXTRA_NO_CONNECTIVITY is true when no network is left at all.
        boolean isDisconnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // When the extra is absent, getBooleanExtra's default of false marks the change as "网络连接".
        BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                .add("action", "网络变化")
                .add("target", isDisconnected ? "网络断开" : "网络连接")
                .add("value", InfoUtils.getNetType()));
    }
}
