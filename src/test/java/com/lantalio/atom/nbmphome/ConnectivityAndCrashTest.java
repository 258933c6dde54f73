/*
 * Covers two things the application sets up. The first is a connectivity broadcast receiver that
 * reports each network change as a behavior mark sent to /iagent/behavior. The second is crash
 * reporting configured with the channel and with the IMEI and atom values as user data.
 * changeNetwork sets the shadow ConnectivityManager's active network, sends CONNECTIVITY_ACTION,
 * then waits for the new mark whose action is 网络变化. The crash test calls the registered crash
 * callback directly and expects the logged-in user's number in the map it returns.
 */
package com.lantalio.atom.nbmphome;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The connectivity receiver VPApp registers; Bugly set up by VPApp with the user data. */
public class ConnectivityAndCrashTest extends AppTestBase {

    @Test
    public void aConnectivityChangeIsMarkedWithTheNetworkType() {
        JSONObject mark = changeNetwork(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals("网络连接", mark.getString("target"));
        assertEquals("wifi", mark.getString("value"));
    }

    @Test
    public void lostAndMobileNetworksAreMarked() {
        // Type -1 leaves no active network; with the no-connectivity extra set, the mark reads
        // 网络断开 with value unKnown.
        JSONObject lost = changeNetwork(-1, 0, true);
        assertEquals("网络断开", lost.getString("target"));
        assertEquals("unKnown", lost.getString("value"));
        // An LTE mobile network is reported as value mobile.
        JSONObject mobile = changeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
        assertEquals("网络连接", mobile.getString("target"));
        assertEquals("mobile", mobile.getString("value"));
    }

    @Test
    public void buglyHasTheUserDataAndTheCrashCallbackAddsTheUser() throws Exception {
        assertEquals("C1001", CrashReport.getAppChannel());
        assertEquals("860000000000001", CrashReport.getUserData(app(), "imei"));
        assertEquals("160", CrashReport.getUserData(app(), "atom"));

        // The login must come before the callback runs, because the callback adds userNo to the
        // map it returns.
        logInWeb("u1001");
        // The callback is read by reflection from the CrashModule singleton's field b.
        CrashReport.CrashHandleCallback callback =
                (CrashReport.CrashHandleCallback) getField(CrashModule.class, CrashModule.getInstance(), "b");
        Map<String, String> crashData = callback.onCrashHandleStart(CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CRASH,
                "java.lang.IllegalStateException", "boom", "at X.y(X.java:1)");
        assertEquals("u1001", crashData.get("userNo"));
        assertEquals("860000000000001", crashData.get("imei"));
        assertEquals("160", crashData.get("atom"));
    }

    /**
     * Sets the active network (type -1: none) and sends the broadcast; returns the mark it made.
     */
    private static JSONObject changeNetwork(int type, int subtype, boolean noConnectivity) {
        NetworkInfo network = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // Marks received before the broadcast are skipped, so a mark from an earlier change is
        // never returned.
        int before = received("/iagent/behavior").size();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        waitFor("the network mark", () -> find(before, "/iagent/behavior", "action", "网络变化") != null);
        // The mark is looked up again after the wait, because the lambda can only report whether
        // it exists.
        return find(before, "/iagent/behavior", "action", "网络变化");
    }
}
