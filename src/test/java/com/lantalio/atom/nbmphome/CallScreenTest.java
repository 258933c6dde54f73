/*
 * Covers the incoming-call screen. Each call is made by having the simulated call center dial
 * device 8001 once agent u1001 is logged in, and the screen is built from the start intent the
 * service records. Tests check the caller details the backend returns, the ring and vibration, and
 * the call events posted to ccAction, filtered by this callId and by the count saved before the
 * call. Answer, decline, hang-up, mute and hold come from buttons, a page handler or PhoneManager,
 * and minimise hands the live call to the float ball.
 */
package com.lantalio.atom.nbmphome;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.CallCenter;
import com.lantalio.atom.nbmphome.act.CallActivity;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.SoundUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallScreenTest extends AppTestBase {

    private static final String CC_ACTION = "/callcenter/api/ccAction";
    /**
     * Set by incomingCall from dialIn; action() compares against it, so it must be set before
     * action() runs.
     */
    private String callId;
    /**
     * The ccAction body count saved before the call; action() looks only at later bodies.
     */
    private int actions;

    @Test
    public void incomingCallRingsShowsCallerAndAnswerOpensDetailPage() throws Exception {
        // Registers the default ringtone with a 60-second duration so the media player can play it
        // and report playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        CallActivity screen = incomingCall("13800000001").get();
        // The details arrive from the callin lookup after the screen opens, so the name is waited
        // for.
        waitFor("the caller's details", () -> "张三".equals(text(screen, R.id.atom_nbmphome_tv_name)));
        List<JSONObject> lookups = received("/callcenter/api/callin");
        // The latest lookup carries the caller's number and the call id that dialIn returned.
        assertEquals("13800000001", lookups.get(lookups.size() - 1).getString("callInPhone"));
        assertEquals(callId, lookups.get(lookups.size() - 1).getString("callId"));
        // Joined with spaces so one assertion covers gender, age, product and remark.
        assertEquals("男 35岁 意外险 备注：上次咨询理赔流程", text(screen, R.id.atom_nbmphome_tv_gender) + " "
                + text(screen, R.id.atom_nbmphome_tv_age) + " " + text(screen, R.id.atom_nbmphome_tv_product_name)
                + " " + text(screen, R.id.atom_nbmphome_tv_remark));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.atom_nbmphome_container_console_incoming).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.atom_nbmphome_container_console_notification).getVisibility());
        // SoundUtils keeps its player in a static field, read here by reflection.
        assertTrue(((MediaPlayer) getField(SoundUtils.class, null, "mMediaPlayer")).isPlaying());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Volume up silences the ring: the player field becomes null and vibration is cancelled,
        // yet the screen stays open.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(getField(SoundUtils.class, null, "mMediaPlayer"));
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(screen.isFinishing());

        // Answering closes the screen at once; the connect event reaches the backend later, so it
        // is awaited last.
        screen.findViewById(R.id.atom_nbmphome_btn_answer).performClick();
        assertTrue(screen.isFinishing());
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://b.beta.vendor.example/iagent/tips?callTaskNo=CT20001&backHome=true&hybridid=nb_imall",
                detail.getData().getQueryParameter("url"));
        waitFor("the call connected", () -> action(2) != null);
    }

    @Test
    public void declineEndsTheRingingCallAndClosesScreen() throws Exception {
        ActivityController<CallActivity> controller = incomingCall("13800000001");
        CallActivity screen = controller.get();
        waitFor("the caller's details", () -> "张三".equals(text(screen, R.id.atom_nbmphome_tv_name)));
        screen.findViewById(R.id.atom_nbmphome_btn_decline).performClick();
        assertTrue(screen.isFinishing());
        waitFor("the call ended", () -> action(3) != null);
        // The closed screen no longer gets the call timer's ticks.
        controller.pause().stop().destroy();
        List<?> tickListeners = (List<?>) getField(PhoneManager.class, PhoneManager.getInstance(), "mTickListeners");
        assertFalse(tickListeners.contains(getField(CallActivity.class, screen, "mHandler")));
    }

    @Test
    public void aCallEndedBeforeItsScreenOpensIsReported() {
        // No screen is built: the call is hung up while only its start intent exists.
        logInWeb("u1001");
        startPhoneService();
        actions = received(CC_ACTION).size();
        waitFor("the call to ring", () -> (callId = CallCenter.dialIn("13800000001", "8001")) != null);
        // Hung up through PhoneManager directly; the end event must still reach the backend.
        PhoneManager.getInstance().hangUp();
        waitFor("the call's end reported", () -> action(3) != null);
    }

    @Test
    public void muteAndHoldExcludeEachOtherThenHangUpCloses() {
        CallActivity screen = incomingCall("13800000002").get();
        // The call is answered through the page handler rather than the screen's button.
        openPage(PAGE_URL).postMessage("insur.callCenterAnswer", "{}");
        waitFor("the call connected", () -> action(2) != null);
        // Once connected, the screen swaps the incoming buttons for the in-call controls, so this
        // is waited for.
        waitFor("the in-call controls", () -> screen.findViewById(R.id.atom_nbmphome_container_console_notification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.atom_nbmphome_container_console_incoming).getVisibility());

        screen.findViewById(R.id.atom_nbmphome_btn_mute).performClick();
        // Alpha 1 marks an active control and 0.4 an inactive one, as the steps below show for
        // mute and hold.
        assertEquals(1f, screen.findViewById(R.id.atom_nbmphome_btn_mute).getAlpha(), 0);
        screen.findViewById(R.id.atom_nbmphome_btn_hangon).performClick();
        // Hold is refused while muted, with a toast.
        waitFor("the refusal", () -> ShadowToast.showedToast("静音时无法保持"));
        screen.findViewById(R.id.atom_nbmphome_btn_mute).performClick();
        assertEquals(.4f, screen.findViewById(R.id.atom_nbmphome_btn_mute).getAlpha(), 0);
        screen.findViewById(R.id.atom_nbmphome_btn_hangon).performClick();
        // The held state shows only in the hold button's alpha and comes later, so it is polled.
        waitFor("the call held", () -> screen.findViewById(R.id.atom_nbmphome_btn_hangon).getAlpha() == 1f);
        screen.findViewById(R.id.atom_nbmphome_btn_mute).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("保持时无法静音"));
        // The refused mute leaves PhoneManager unmuted.
        assertFalse(PhoneManager.getInstance().isMuted());

        screen.findViewById(R.id.atom_nbmphome_btn_hangup).performClick();
        assertTrue(screen.isFinishing());
        waitFor("the call ended", () -> action(3) != null);
    }

    @Test
    public void minimiseShowsFloatBallAndKeepsTheCall() {
        // Overlay permission is needed for the ball to show.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<CallActivity> screen = incomingCall("13800000002");
        openPage(PAGE_URL).postMessage("insur.callCenterAnswer", "{}");
        waitFor("the call connected", () -> action(2) != null);

        screen.get().findViewById(R.id.atom_nbmphome_btn_minimize).performClick();
        assertTrue(screen.get().isFinishing());
        // The screen is finished and destroyed, yet the ball remains.
        screen.pause().stop().destroy();
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
        // The ball's hold item acts on the call, so the call outlived the screen.
        ((ViewGroup) FloatWindowManager.getInstance().getFloatingView()).getChildAt(1).performClick();
        waitFor("the call held from the ball", () -> action(4) != null);
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
    }

    @Test
    public void disconnectClosesScreen() {
        CallActivity screen = incomingCall("13800000001").get();
        // Hung up from outside the screen; the screen learns of the disconnect and finishes
        // itself.
        PhoneManager.getInstance().hangUp();
        waitFor("the screen closed", screen::isFinishing);
    }

    /** A customer's call to the logged-in agent u1001 (device 8001), its screen opened from the service's intent. */
    private ActivityController<CallActivity> incomingCall(String number) {
        logInWeb("u1001");
        startPhoneService();
        actions = received(CC_ACTION).size();
        // dialIn returns null while device 8001 has no logged-in station, so it is retried until
        // the keeper's login completes.
        waitFor("the call to ring", () -> (callId = CallCenter.dialIn(number, "8001")) != null);
        Intent[] started = new Intent[1];
        waitFor("the call screen started", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), started[0].getComponent().getClassName());
        // The start is only recorded, so the screen is built from that intent.
        return Robolectric.buildActivity(CallActivity.class, started[0]).setup();
    }

    /** The call event the backend got for this call. */
    private JSONObject action(int callEvent) {
        // Returns null until the event arrives, which waitFor polls; only bodies after the saved
        // count and with this callId match.
        List<JSONObject> bodies = received(CC_ACTION);
        for (JSONObject body : bodies.subList(actions, bodies.size())) {
            if (callEvent == body.getIntValue("callEvent") && callId.equals(body.getString("callId"))) {
                return body;
            }
        }
        return null;
    }
}
