/*
 * Places calls from the hybrid page as a logged-in agent and checks both sides of each call,
 * matched by call id. One side is the insur.onNotification events pushed to the page, the other
 * the ccAction reports posted to the backend. The tests cover an outbound call hung up from the
 * floating ball, the call pad opened instead when overlays are not allowed, and an IVR transfer
 * whose consultation leg stays hidden. They also cover answering a ringing inbound call and an
 * answer refused with nothing ringing. Each test begins with loggedInPage, and the helpers below
 * filter recorded messages by event code and call id.
 */
package com.lantalio.atom.nbmphome;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.CallCenter;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Outbound call, IVR transfer and answer, placed from the hybrid page. */
public class PageCallTest extends AppTestBase {

    /**
     * The page message name shared by the call-out tests; CALL is its payload.
     */
    private static final String CALL_OUT = "insur.callCenterCallOut";
    /**
     * Besides dnis, uui and callTaskNo, the request carries three tip URLs and a CID block; the
     * first test reads the CID name and the questions URL back from the stored task.
     */
    private static final String CALL = "{dnis:'13800000001',uui:'u1',callTaskNo:'CT20001',smartSpeech:'https://t/s',"
            + "productIntro:'https://t/p',questions:'https://t/q',CID:{customerName:'张三',age:'35',gender:'男'}}";

    @Test
    public void pageCallsOutAndHangsUpFromTheBall() {
        // Overlay permission decides between the floating ball and the call pad, so the tests that
        // depend on it set it first.
        ShadowSettings.setCanDrawOverlays(true);
        HyPRWebView page = loggedInPage();
        page.postMessage(CALL_OUT, CALL);
        // A code of 0 in the reply is taken as accepted; the call events come separately as
        // notifications.
        assertEquals(0, reply(page, CALL_OUT, 1).getIntValue("code"));
        String callId = waitForEvent(page, 2);
        // The page must see this call's events in this order with no gaps and no repeats.
        assertEquals("[0, 1, 2]", callEvents(page, callId).toString());
        assertEquals("CT20001", event(page, callId, 2).getString("callTaskNo"));
        // Backend posts arrive on their own schedule, so the last one is awaited before the whole
        // list is compared.
        waitFor("connected reported", () -> ccActions(callId).contains(2));
        assertEquals("[0, 1, 2]", ccActions(callId).toString());
        // The task moved from the call's ext to its id, with the page's CID and tips.
        CallTask task = CallTaskManager.getInstance().getTask(callId);
        // The task, looked up by the call id the SDK gave, still holds the CID and the questions
        // URL from the page's request.
        assertEquals("张三", task.cidInfo.customerName);
        assertEquals("https://t/q", task.qaUrl);

        FloatWindowManager balls = FloatWindowManager.getInstance();
        assertTrue(balls.isFloatBallShowing());
        View ball = balls.getFloatingView();
        // The ball's timer must reach 00:01, which shows the tick runs while the call is
        // connected.
        waitFor("the ball's timer", () -> withText(ball, "00:01") != null);
        ((View) withText(ball, "挂断").getParent()).performClick();
        // The click above goes to the hang-up label's parent; the hang-up must then reach the
        // backend and the page, hide the ball and reset the tick to 0.
        waitFor("hang-up reported", () -> ccActions(callId).contains(3));
        assertTrue(callEvents(page, callId).contains(3));
        assertFalse(balls.isFloatBallShowing());
        assertEquals(0, PhoneManager.getInstance().getTick());
    }

    @Test
    public void withoutOverlayPermissionTheCallOpensThePad() {
        ShadowSettings.setCanDrawOverlays(false);
        HyPRWebView page = loggedInPage();
        page.postMessage(CALL_OUT, CALL);
        // The pad is started on a later step, so the test peeks until an intent appears and only
        // then takes it.
        waitFor("the pad's intent", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent pad = shadowOf(app()).getNextStartedActivity();
        // Without overlays the pad is opened as CallControlActivity with the outgoing-call flag,
        // and no ball is shown.
        assertEquals(CallControlActivity.class.getName(), pad.getComponent().getClassName());
        assertEquals("into_call_act_from_outgoing_call", pad.getStringExtra("into_call_act_from_flag"));
        assertFalse(FloatWindowManager.getInstance().isFloatBallShowing());
    }

    @Test
    public void ivrTransferReportsOnlyTheCustomersCall() {
        HyPRWebView page = loggedInPage();
        page.postMessage(CALL_OUT, CALL);
        String callId = waitForEvent(page, 2);
        // Backend actions posted before the transfer are counted, so the loop below checks only
        // those posted after it.
        int before = received("/callcenter/api/ccAction").size();

        page.postMessage("insur.callCenterIVR", "{dnis:'95500',uui:'pay'}");
        assertEquals(0, reply(page, "insur.callCenterIVR", 1).getIntValue("code"));
        waitFor("retrieve reported", () -> ccActions(callId).contains(5));
        // Hold, then retrieve after the conference; the consultation leg's originated, alerting
        // and connected events (another call id) reach neither the page nor the backend.
        assertEquals("[0, 1, 2, 4, 5]", callEvents(page, callId).toString());
        // Five notifications in all match the five events of the customer's call, so none of the
        // consultation leg reached the page.
        assertEquals(5, messages(page, "insur.onNotification").size());
        // Every ccAction posted since the transfer must carry the customer's call id.
        for (JSONObject action : received("/callcenter/api/ccAction").subList(before, received("/callcenter/api/ccAction").size())) {
            assertEquals(callId, action.getString("callId"));
        }
        // After the conference the agent client's current call still has a non-empty client UUID.
        assertFalse(PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getClientUUID().isEmpty());
    }

    @Test
    public void pageAnswersARingingCall() {
        ShadowSettings.setCanDrawOverlays(true);
        HyPRWebView page = loggedInPage();
        // dialIn simulates an inbound customer call and returns its id, which must match the first
        // ringing event the page gets.
        String callId = CallCenter.dialIn("13800000001", "8001");
        assertEquals(callId, waitForEvent(page, 7));

        page.postMessage("insur.callCenterAnswer", "{}");
        assertEquals(0, reply(page, "insur.callCenterAnswer", 1).getIntValue("code"));
        waitForEvent(page, 2);
        // The answered inbound call is reported to the page with callType 1.
        assertEquals(1, event(page, callId, 2).getIntValue("callType"));
        waitFor("answer reported", () -> ccActions(callId).contains(2));
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
    }

    @Test
    public void answerWithNothingRingingIsRefused() {
        HyPRWebView page = loggedInPage();
        page.postMessage("insur.callCenterAnswer", "{}");
        JSONObject reply = reply(page, "insur.callCenterAnswer", 1);
        // The refusal uses the answer API's event code as the reply code, with a message naming
        // the call state.
        assertEquals(PhoneManager.SDK_API_INVOKE_EVENT_ANSWER, reply.getIntValue("code"));
        assertEquals("not allowed in the current call state", reply.getString("message"));
    }

    /** The service, then a page logged in as u1001 (SC103 only: the keeper waits for SC8). */
    private HyPRWebView loggedInPage() {
        startPhoneService();
        HyPRWebView page = openPage(PAGE_URL);
        // The cookie is set on the server URL before the login message is posted, and the login
        // must answer with code 0.
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC103=u1001");
        page.postMessage("insur.callCenterLogin", "{}");
        assertEquals(0, reply(page, "insur.callCenterLogin", 1).getIntValue("code"));
        return page;
    }

    /** Waits for the page's first call event of that code and returns its call id. */
    private static String waitForEvent(HyPRWebView page, int callEvent) {
        // No call id is given, since the id is only known from this event; the first matching
        // message in arrival order wins.
        waitFor("call event " + callEvent, () -> event(page, null, callEvent) != null);
        return event(page, null, callEvent).getString("callId");
    }

    private static JSONObject event(HyPRWebView page, String callId, int callEvent) {
        for (JSONObject message : messages(page, "insur.onNotification")) {
            JSONObject data = message.getJSONObject("data");
            // A null callId matches any call, which waitForEvent relies on.
            if (data.getIntValue("callEvent") == callEvent && (callId == null || callId.equals(data.getString("callId")))) {
                return data;
            }
        }
        return null;
    }

    private static List<Integer> callEvents(HyPRWebView page, String callId) {
        List<Integer> events = new ArrayList<>();
        for (JSONObject message : messages(page, "insur.onNotification")) {
            // Events of other call ids, such as a consultation leg, are skipped, so the list holds
            // only this call's events in order.
            if (callId.equals(message.getJSONObject("data").getString("callId"))) {
                events.add(message.getJSONObject("data").getIntValue("callEvent"));
            }
        }
        return events;
    }

    /**
     * The same per-call filter over the backend's ccAction posts, giving their callEvent codes in
     * posting order.
     */
    private static List<Integer> ccActions(String callId) {
        List<Integer> events = new ArrayList<>();
        for (JSONObject action : received("/callcenter/api/ccAction")) {
            if (callId.equals(action.getString("callId"))) {
                events.add(action.getIntValue("callEvent"));
            }
        }
        return events;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one; null when none
     * matches, which the waits treat as not yet.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The loop runs only for a ViewGroup, so a leaf that didn't match ends the search down
        // that branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
