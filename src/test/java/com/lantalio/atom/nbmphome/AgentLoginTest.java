/*
 * Drives the hybrid page's call-center handlers against a running phone service and the loopback
 * backend. Each test checks the JSON reply the page gets and the effects in PhoneManager, HyUtils
 * and the simulated call center. Pages come from servicePageOf, which starts the service and sets
 * only the user cookie, so a login starts only when the page posts insur.callCenterLogin. Replies
 * are counted per handler: reply(page, LOGIN, n) waits for the n-th, so repeated posts on one page
 * pass increasing n. Failure cases change the backend address or its agent data and restore both
 * in finally blocks.
 */
package com.lantalio.atom.nbmphome;

import android.webkit.CookieManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.AgentInfo;
import com.ctrip.cti.agent.sdk.CallCenter;
import com.ctrip.cti.agent.sdk.CtripAgentClient;
import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.hy.hywebview.HyPRWebView;
import com.lantalio.libtask.ChiefGuard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Agent login, agent logout and float permission, asked by the hybrid page. */
public class AgentLoginTest extends AppTestBase {

    /**
     * The handler the page posts to; replies carry the same name, which is how reply() and
     * messages() find them.
     */
    private static final String LOGIN = "insur.callCenterLogin";

    @Test
    public void pageLogsTheAgentIn() {
        HyPRWebView page = servicePageOf("u1001");
        // The body is empty, so the login takes its user from the SC103 cookie that servicePageOf
        // set.
        page.postMessage(LOGIN, "{}");
        // Code 0 is a successful login; n is 1 because this is the page's first LOGIN reply.
        assertEquals(0, reply(page, LOGIN, 1).getIntValue("code"));
        assertTrue(PhoneManager.getInstance().isSdkLogined());
        // After login the user number is m1001 rather than the cookie's u1001; the logout test
        // shows the cookie's value returning once this stored number is cleared.
        assertEquals("m1001", HyUtils.getUserNo());
        // The station of device 8001 is the app's now: a customer's call reaches it.
        assertNotNull(CallCenter.dialIn("13800000001", "8001"));
    }

    @Test
    public void eachLoginFailureReachesThePage() throws Exception {
        // Every failure reuses this one page, so the replies are numbers 1 to 5 in order.
        HyPRWebView page = servicePageOf("u9999");
        assertFailure(page, 1, PhoneManager.GET_AGENT_INFO_FAILED, "no agent configured for user u9999");
        // Setting SC103 again replaces the user for the next post on the same page.
        userCookie("u1002");
        assertFailure(page, 2, PhoneManager.GET_AGENT_INFO_CTRIP_OFF, "携程外呼渠道关闭");
        userCookie("u1001");
        // Kept so the finally block can put the working address back for the later steps and
        // tests.
        String base = backend.baseUrl();
        try {
            // A 200 answer that is no JSON: the backend's logo picture.
            System.setProperty(ChiefGuard.BACKEND_PROPERTY, base + "/img/logo.png?to=");
            assertFailure(page, 3, PhoneManager.GET_AGENT_INFO_FAILED, "agent info 解析失败");
            // A path the backend does not serve: HTTP 404.
            System.setProperty(ChiefGuard.BACKEND_PROPERTY, base + "/gone");
            // Both this case and the parse failure use GET_AGENT_INFO_FAILED; only the message
            // prefix tells them apart.
            assertFailure(page, 4, PhoneManager.GET_AGENT_INFO_FAILED, "agent info 请求失败");
        } finally {
            // Restored even if an assertion fails, since the property is read by every later
            // request in the process.
            System.setProperty(ChiefGuard.BACKEND_PROPERTY, base);
        }
        // An agent configured without its password: the SDK refuses init.
        JSONObject agents = ((JSONObject) getField(BackendServer.class, backend, "data")).getJSONObject("agents");
        // Round-tripping through a JSON string makes an independent copy, so blanking the password
        // leaves u1001's entry intact.
        JSONObject broken = JSONObject.parseObject(agents.getJSONObject("u1001").toJSONString());
        broken.put("agentPassword", "");
        agents.put("u1003", broken);
        try {
            userCookie("u1003");
            // Agent info is fetched without error here, so the failure comes from the SDK's init
            // event with its invalid-parameter description.
            assertFailure(page, 5, PhoneManager.SDK_API_INVOKE_EVENT_INIT, ErrorCodeType.RSN_INVALID_PARAM.getDescription());
        } finally {
            // Removed in finally so the extra agent cannot reach later tests that share the
            // backend.
            agents.remove("u1003");
        }
        // After five failed attempts the SDK must still not count as logged in.
        assertFalse(PhoneManager.getInstance().isSdkLogined());
    }

    @Test
    public void loginTakesOverAStationLoggedInElsewhere() {
        // A second SDK client logs the same agent and device 8001 in first, so the station is
        // taken before the app tries.
        AgentInfo info = new AgentInfo();
        info.setAgentID("A1001");
        info.setAgentPassword("pw-a1001");
        info.setDeviceID("8001");
        info.setSipPassword("pw-d8001");
        CtripAgentClient elsewhere = new CtripAgentClient(app());
        elsewhere.init(info, null);
        assertEquals(ErrorCodeType.SUCCESS, elsewhere.login());

        HyPRWebView page = servicePageOf("u1001");
        page.postMessage(LOGIN, "{}");
        assertEquals(0, reply(page, LOGIN, 1).getIntValue("code"));
        // The app logged the station out and in again: the other client lost it.
        assertEquals(ErrorCodeType.RSN_LINK_NOT_UP, elsewhere.call("13800000001", "", "1"));
        assertNotNull(CallCenter.dialIn("13800000001", "8001"));
    }

    @Test
    public void pageLogsTheAgentOut() {
        // The agent must be logged in first; the logout reply is then the first reply of its own
        // handler, hence n is 1.
        HyPRWebView page = servicePageOf("u1001");
        page.postMessage(LOGIN, "{}");
        assertEquals(0, reply(page, LOGIN, 1).getIntValue("code"));

        page.postMessage("insur.callCenterLogout", "{}");
        assertEquals(0, reply(page, "insur.callCenterLogout", 1).getIntValue("code"));
        // The reply comes from destroy's callback; the stored user number is gone (the cookie's remains).
        assertEquals("u1001", HyUtils.getUserNo());
        // With the agent logged out, a call to device 8001 finds no station and dialIn returns
        // null.
        assertNull(CallCenter.dialIn("13800000001", "8001"));
    }

    @Test
    public void pageAsksForTheFloatPermission() {
        // No phone service is started; the permission request needs only the page.
        HyPRWebView page = openPage(PAGE_URL);
        // With overlay permission already granted, the request shows no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        page.postMessage("insur.reqFloatPermission", "{}");
        assertNull(ShadowDialog.getLatestDialog());

        // Without the permission the app shows its dialog and also notifies the page.
        ShadowSettings.setCanDrawOverlays(false);
        page.postMessage("insur.reqFloatPermission", "{}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("悬浮窗权限", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.spider_upgrader_dialog_title)).getText().toString());
        // The notification is matched by its name field, which messages() checks besides
        // handlerName.
        List<JSONObject> events = messages(page, "insur.onNotification");
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getJSONObject("data").getIntValue("callEvent"));
    }

    /**
     * Posts one more login and checks the n-th reply; the whole reply JSON is the assertion
     * message, and the message is compared by prefix only.
     */
    private void assertFailure(HyPRWebView page, int n, int code, String message) {
        page.postMessage(LOGIN, "{}");
        JSONObject reply = reply(page, LOGIN, n);
        assertEquals(reply.toJSONString(), code, reply.getIntValue("code"));
        assertTrue(reply.toJSONString(), reply.getString("message").startsWith(message));
    }

    /**
     * The phone service as the launcher starts it and a page of the agent: only the user cookie
     * (SC103), so the keeper (it waits for SC8) leaves the login to the page.
     */
    private HyPRWebView servicePageOf(String user) {
        startPhoneService();
        HyPRWebView page = openPage(PAGE_URL);
        userCookie(user);
        return page;
    }

    private static void userCookie(String user) {
        // Cookies are set on the EnvUtils server URL; a later call with the same name replaces the
        // earlier user.
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC103=" + user);
    }
}
