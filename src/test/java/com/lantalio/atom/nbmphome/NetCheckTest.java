package com.lantalio.atom.nbmphome;

import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Call quality (the SDK's call dump) and the network check, as the keeper runs them. */
public class NetCheckTest extends AppTestBase {

    @Test
    public void callQualityAndNetworkCheckReachTheBackend() {
        // The page logs in (only the user cookie), then the web login cookie SC8 sets the keeper going.
        startPhoneService();
        HyPRWebView page = openPage(PAGE_URL);
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC103=u1001");
        page.postMessage("insur.callCenterLogin", "{}");
        waitFor("the login", () -> !messages(page, "insur.callCenterLogin").isEmpty());
        assertEquals(0, messages(page, "insur.callCenterLogin").get(0).getIntValue("code"));
        // Taken after the page login but before the web login, so only reports from the keeper's
        // run after SC8 match.
        long start = System.currentTimeMillis();
        logInWeb("u1001");
        // nanoTime gives each run its own task number, so a dump report from an earlier call can't
        // match.
        String taskNo = "CT" + System.nanoTime();
        page.postMessage("insur.callCenterCallOut", "{dnis:'13800000001',callTaskNo:'" + taskNo + "'}");
        waitFor("the call", () -> !messages(page, "insur.callCenterCallOut").isEmpty());

        // Ping of the three configured targets and TCP timing to the backend's echo port.
        JSONObject heartBeat = waitForReport("the heartbeat", "ping", null, start);
        assertEquals("m1001", heartBeat.getString("userNo"));
        JSONArray pings = heartBeat.getJSONArray("ping");
        assertEquals(3, pings.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("127.0.0.1", pings.getJSONObject(i).getString("domain"));
            // min and max come as strings. Each must parse as a float, and min must be
            // non-negative and at most max.
            float min = Float.parseFloat(pings.getJSONObject(i).getString("min"));
            assertTrue(pings.toJSONString(), min >= 0 && min <= Float.parseFloat(pings.getJSONObject(i).getString("max")));
        }
        assertEquals(0, heartBeat.getIntValue("tcpPktLoss"));
        assertTrue(heartBeat.getIntValue("tcpTimeDelay") >= 0);

        // Packet loss and jitter sampled from the call dump, reported for the call's task.
        JSONObject quality = JSONObject.parseObject(waitForReport("the call quality", "dumpInfo", taskNo, start).getString("dumpInfo"));
        float loss = Float.parseFloat(quality.getString("pkgLoss"));
        assertTrue(quality.toJSONString(), loss >= 0 && loss <= 100 && Float.parseFloat(quality.getString("jitter")) >= 0);
    }

    private static JSONObject waitForReport(String what, String key, String taskNo, long after) {
        // A one-element array lets the lambda hand back the match, since it can only capture
        // effectively final locals.
        JSONObject[] found = new JSONObject[1];
        waitFor(what, () -> {
            for (JSONObject report : received("/callcenter/nativeLog")) {
                // A null taskNo matches any report that has the key. Otherwise callTaskNo must
                // equal it.
                if (report.containsKey(key) && (taskNo == null || taskNo.equals(report.getString("callTaskNo")))
                        && report.getLongValue("logTimestamp") > after) {
                    found[0] = report;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
