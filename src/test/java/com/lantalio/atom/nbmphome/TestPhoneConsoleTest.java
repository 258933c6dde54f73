/*
 * Exercises the call-center test console, TestPhoneActivity, by typing into its fields and
 * clicking its buttons. The results are checked in three places: the call events the backend
 * receives on ccAction, the login state of the PhoneManager singleton, and toasts. Every test
 * except the last first goes through loggedInConsole, which starts the phone service, runs init
 * with the typed agent and device ids and waits until the SDK reports a login. Incoming calls come
 * from CallCenter.dialIn, which returns null until the device's agent can take calls, so ring()
 * retries it. The callEvents helper slices the backend entries after a count taken earlier, so
 * each test sees only its own events.
 */
package com.lantalio.atom.nbmphome;

import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.CallCenter;
import com.lantalio.atom.nbmphome.act.CallActivity;
import com.lantalio.atom.nbmphome.act.TestPhoneActivity;
import com.lantalio.atom.nbmphome.phone.PhoneManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestPhoneConsoleTest extends AppTestBase {

    /**
     * Backend path that receives one entry per call event, with callEvent, callId and callTaskNo
     * fields.
     */
    private static final String CC_ACTION = "/callcenter/api/ccAction";

    @Test
    public void consoleLogsInTypedAgentThenCallsHoldsRetrievesAndHangsUp() {
        // Grants the overlay permission that the console's call flow checks before dialling.
        ShadowSettings.setCanDrawOverlays(true);
        // The count taken before init limits the init-mark search to this test's entries.
        int marks = received("/iagent/behavior").size();
        TestPhoneActivity console = loggedInConsole("A9001", "9001");
        waitFor("the init mark", () -> find(marks, "/iagent/behavior", "target", "init()成功") != null);
        // The mark's value carries the typed agent and device ids joined by a hyphen.
        assertTrue(find(marks, "/iagent/behavior", "target", "init()成功").getString("value").contains("A9001-9001"));

        int before = received(CC_ACTION).size();
        type(console, R.id.et_target_device_id, "13800000001");
        click(console, R.id.btn_phone_call);
        waitFor("the call connected", () -> callEvents(before).contains(2));
        assertEquals("1234567890", find(before, CC_ACTION, "callEvent", "2").getString("callTaskNo"));
        click(console, R.id.btn_phone_hangon);
        waitFor("the call held", () -> callEvents(before).contains(4));
        click(console, R.id.btn_phone_retrieve);
        waitFor("the call retrieved", () -> callEvents(before).contains(5));
        click(console, R.id.btn_phone_hangup);
        waitFor("the call ended", () -> callEvents(before).contains(3));
        // The exact order is the full event sequence for one outgoing call: two events before it
        // connects, then connected, held, retrieved and ended.
        assertEquals(Arrays.asList(0, 1, 2, 4, 5, 3), callEvents(before));
    }

    @Test
    public void consoleAnswersInvitesAndTransfersToIvr() {
        TestPhoneActivity console = loggedInConsole("A9002", "9002");
        int before = received(CC_ACTION).size();
        // The dialled-in call's id is kept to prove that the answered and retrieved events belong
        // to the same call.
        String callId = ring("13800000002", "9002");
        waitFor("the incoming call", () -> callEvents(before).contains(7));
        click(console, R.id.btn_phone_answer);
        waitFor("the call answered", () -> callEvents(before).contains(2));
        assertEquals(callId, find(before, CC_ACTION, "callEvent", "2").getString("callId"));

        type(console, R.id.et_invite_target, "13900000009");
        click(console, R.id.btn_phone_invite);
        waitFor("a party invited into the call",
                () -> !PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getClientUUID().isEmpty());

        type(console, R.id.et_ivr_target, "95500");
        type(console, R.id.et_ivr_uui, "pay-1");
        click(console, R.id.btn_phone_consultation);
        // The consultation transfer to the IVR target ends with the original call retrieved, under
        // the same callId.
        waitFor("the IVR leg joined and the call retrieved", () -> callEvents(before).contains(5));
        assertEquals(callId, find(before, CC_ACTION, "callEvent", "5").getString("callId"));
    }

    @Test
    public void consoleTogglesReadinessLogsOutInAndDestroys() {
        TestPhoneActivity console = loggedInConsole("A9003", "9003");
        // The same button toggles between not ready and ready; each state is confirmed by its
        // toast.
        click(console, R.id.btn_phone_change_state);
        waitFor("not ready", () -> ShadowToast.showedToast("坐席置忙成功"));
        // dialIn returns null while the agent is not ready, so no call reaches it.
        assertNull("a not-ready agent gets no call", CallCenter.dialIn("13800000001", "9003"));
        click(console, R.id.btn_phone_change_state);
        waitFor("ready", () -> ShadowToast.showedToast("坐席就绪成功"));

        click(console, R.id.btn_phone_logout);
        waitFor("logged out", () -> !PhoneManager.getInstance().isSdkLogined());
        assertNull(CallCenter.dialIn("13800000001", "9003"));
        click(console, R.id.btn_phone_login);
        waitFor("logged in again", () -> PhoneManager.getInstance().isSdkLogined());
        // A call is left ringing before destroy, so destroying the client also has to handle a
        // live call.
        ring("13800000001", "9003");
        click(console, R.id.btn_phone_destroy);
        waitFor("the client destroyed", () -> !PhoneManager.getInstance().isAgentClientInited());
        // Destroying the client leaves the SDK logged out as well.
        assertFalse(PhoneManager.getInstance().isSdkLogined());
    }

    @Test
    public void consoleOpensCallScreenAndQuitsApp() throws Exception {
        ActivityController<TestPhoneActivity> controller = Robolectric.buildActivity(TestPhoneActivity.class).setup();
        TestPhoneActivity console = controller.get();
        // Reads the private wake-lock field by reflection to check that the screen is kept on
        // while the console is resumed.
        PowerManager.WakeLock screenOn = (PowerManager.WakeLock) getField(TestPhoneActivity.class, console, "lock");
        assertTrue(screenOn.isHeld());
        click(console, R.id.btn_phone_up_speaker);
        // The speaker button opens CallActivity from the application context, so the application
        // shadow holds the intent.
        assertEquals(CallActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        click(console, R.id.btn_phone_screen_off);
        Intent quit = shadowOf(app()).getNextStartedActivity();
        assertEquals(NbmpMainActivity.class.getName(), quit.getComponent().getClassName());
        // The screen-off button quits by asking the launcher to terminate, not by finishing the
        // console.
        assertEquals("terminate", quit.getStringExtra("go_home_action"));
        controller.pause();
        // Pausing the console releases the wake lock it held.
        assertFalse(screenOn.isHeld());
    }

    /** The console after init with the typed ids (and the login that follows it). */
    private TestPhoneActivity loggedInConsole(String agentId, String deviceId) {
        // The phone service must be running before init, or the login this helper waits for never
        // comes.
        startPhoneService();
        TestPhoneActivity console = Robolectric.buildActivity(TestPhoneActivity.class).setup().get();
        type(console, R.id.et_login_agent_id, agentId);
        type(console, R.id.et_login_device_id, deviceId);
        click(console, R.id.btn_phone_init);
        waitFor("the agent logged in", () -> PhoneManager.getInstance().isSdkLogined());
        return console;
    }

    /** A customer's call to the device, once its agent monitors (login ends with monitor()). */
    private static String ring(String number, String deviceId) {
        // A one-element array holds the result because a lambda cannot assign a local variable.
        String[] callId = new String[1];
        // Retries until dialIn returns a call id; it returns null until the device's agent is
        // monitoring after login.
        waitFor("the call to ring", () -> (callId[0] = CallCenter.dialIn(number, deviceId)) != null);
        return callId[0];
    }

    private static void type(TestPhoneActivity console, int id, String text) {
        ((EditText) console.findViewById(id)).setText(text);
    }

    private static void click(TestPhoneActivity console, int id) {
        console.findViewById(id).performClick();
    }

    /**
     * Events from index before onward, in arrival order; getInteger keeps a missing callEvent as
     * null in the list.
     */
    private static List<Integer> callEvents(int before) {
        List<Integer> events = new ArrayList<>();
        List<JSONObject> actions = received(CC_ACTION);
        // subList assumes before is no larger than the current count, which holds since entries
        // are only added.
        for (JSONObject action : actions.subList(before, actions.size())) {
            events.add(action.getInteger("callEvent"));
        }
        return events;
    }
}
