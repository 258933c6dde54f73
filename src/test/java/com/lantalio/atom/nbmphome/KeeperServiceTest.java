/*
 * Drives the background keeper end to end under Robolectric, starting with a web login and the
 * start of CCPhoneService. It then checks the foreground notification, the inner start of
 * KeepService, the keeper's SDK login, the periodic network report and the CallingService
 * notification for a customer's call. The other tests cover a link failure, after which destroy
 * and login marks must reach the backend and calls must get through again, and a stop before any
 * login, which must release the wake and Wi-Fi locks. Backend traffic is read through
 * received(path), and every asynchronous step is awaited with waitFor rather than asserted at
 * once.
 */
package com.lantalio.atom.nbmphome;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.CallCenter;
import com.ctrip.cti.agent.sdk.eunm.ComunicationState;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.service.CCPhoneService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background keeper: CCPhoneService, KeepService and CallingService. */
public class KeeperServiceTest extends AppTestBase {

    @Test
    public void keeperLogsInWithTheWebLoginAndChecksTheNetwork() {
        // Taken before the login so that only network reports built after this test began count;
        // older reports still in received() fail the timestamp check.
        long start = System.currentTimeMillis();
        logInWeb("u1001");
        CCPhoneService service = startPhoneService();
        assertEquals(49, shadowOf(service).getLastForegroundNotificationId());
        Intent inner = shadowOf(app()).getNextStartedService();
        assertEquals("com.lantalio.nbmp.ccphone.service.inner", inner.getAction());
        // KeepService is built from the very intent CCPhoneService started, and after one start
        // command it must already have left the foreground and stopped itself.
        Service keep = Robolectric.buildService(CCPhoneService.KeepService.class, inner).create().startCommand(0, 1).get();
        assertTrue(shadowOf(keep).isForegroundStopped());
        assertTrue(shadowOf(keep).isStoppedBySelf());

        waitFor("the keeper's login", () -> PhoneManager.getInstance().isSdkLogined());
        // Then, every period, the network check (its report is built when the check starts).
        waitFor("the network check", () -> {
            for (JSONObject report : received("/callcenter/nativeLog")) {
                // A report counts only if it has a ping key and a logTimestamp strictly later than
                // start.
                if (report.containsKey("ping") && report.getLongValue("logTimestamp") > start) {
                    return true;
                }
            }
            return false;
        });

        // A customer's call: the app binds CallingService, whose notification leads to the call screen.
        waitFor("a customer's call", () -> CallCenter.dialIn("13800000001", "8001") != null);
        waitFor("CallingService bound", () -> !shadowOf(app()).getBoundServiceConnections().isEmpty());
        // CallingService is built here with the same action and package the app binds with, so its
        // foreground notification can be read.
        Intent bind = new Intent("com.lantalio.service.MyCallingService").setPackage(app().getPackageName());
        Service calling = Robolectric.buildService(CCPhoneService.CallingService.class, bind).create().get();
        Notification notification = shadowOf(calling).getLastForegroundNotification();
        assertEquals("通话中...", shadowOf(notification).getContentText().toString());
        // The notification's PendingIntent keeps the intent it will start, which must name the
        // call screen and carry the from-notification flag.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.lantalio.atom.nbmphome.act.CallActivity", opens.getAction());
        assertEquals("into_call_act_from_notification", opens.getStringExtra("into_call_act_from_flag"));
    }

    @Test
    public void communicationFailureDestroysAndTheLoopLogsInAgain() {
        logInWeb("u1001");
        startPhoneService();
        waitFor("the keeper's login", () -> CallCenter.dialIn("13800000001", "8001") != null);
        // Marks stamped before this moment belong to the first login, so only later destroy and
        // login marks prove the recovery.
        long failed = System.currentTimeMillis();

        // After the failure the keeper must destroy the client, init and log in again, and accept
        // calls once more, each awaited in this order.
        CallCenter.reportLink(ComunicationState.FAILED);
        waitFor("destroy", () -> mark("adr_ctrip_phone_destroy_success_count", failed));
        waitFor("init and login again", () -> mark("adr_ctrip_phone_login_success_count", failed));
        waitFor("calls reaching the agent again", () -> CallCenter.dialIn("13800000001", "8001") != null);
    }

    @Test
    public void stoppedBeforeAnyLoginTheServiceReleasesItsLocks() throws Exception {
        CCPhoneService service = startPhoneService();
        PowerManager.WakeLock lock = (PowerManager.WakeLock) getField(CCPhoneService.class, service, "lock");
        WifiManager.WifiLock wifiLock = (WifiManager.WifiLock) getField(CCPhoneService.class, service, "wifiLock");
        // Both locks are held as soon as the service starts, with no user logged in.
        assertTrue(lock.isHeld() && wifiLock.isHeld());
        // onDestroy is called directly with no login ever made, so the release can't depend on
        // one.
        service.onDestroy();
        assertFalse(lock.isHeld());
        assertFalse(wifiLock.isHeld());
    }

    /** A counted behaviour mark of that key made after the given time. */
    private static boolean mark(String monitorKey, long after) {
        for (JSONObject mark : received("/iagent/behavior")) {
            // Behaviour marks carry timeStamp, not the logTimestamp of nativeLog reports; the
            // strict greater-than drops a mark made in the same millisecond as after.
            if (monitorKey.equals(mark.getString("monitorKey")) && mark.getLongValue("timeStamp") > after) {
                return true;
            }
        }
        return false;
    }
}
