/*
 * Exercises the in-call control pad that an outbound call opens. callOut logs agent u1001 in
 * through the web cookies, starts the service, has a page post insur.callCenterCallOut and waits
 * until the pad's start is recorded and the backend got callEvent 2; the pad is then built from
 * that intent. Backend checks look only at ccAction bodies after the count saved in actions, so
 * events of earlier calls are ignored. One test drives the timer, hold, mute and hang-up; the
 * other covers the tips page and the float ball shown when the pad is left.
 */
package com.lantalio.atom.nbmphome;

import android.content.Intent;
import android.os.Looper;

import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallControlPadTest extends AppTestBase {

    private static final String CC_ACTION = "/callcenter/api/ccAction";
    private static final String TIPS = "https://b.beta.vendor.example/iagent/tips?callTaskNo=CT1";
    /**
     * The ccAction body count taken just before the call; find() searches only after it.
     */
    private int actions;

    @Test
    public void padTimesTheCallHoldsMutesAndHangsUp() {
        CallControlActivity pad = callOut().get();
        String connectedFor = text(pad, R.id.atom_nbmphome_call_controll_time_monitor);
        // The timer shows two-digit minutes and seconds from the start.
        assertTrue(connectedFor, connectedFor.matches("\\d\\d:\\d\\d"));
        // Waiting for the text to change shows the tick reaches the view, not only the state.
        waitFor("the call timer to tick", () -> !connectedFor.equals(text(pad, R.id.atom_nbmphome_call_controll_time_monitor)));

        pad.findViewById(R.id.atom_nbmphome_hangon_btn).performClick();
        // Hold's label changes only later, so it is waited for, while mute's label is checked
        // right after its click.
        waitFor("the call held", () -> "接回".equals(text(pad, R.id.atom_nbmphome_hangon_txt)));
        // While held, mute is dimmed to 0.3 alpha; while muted, hold is dimmed the same way, as
        // checked below.
        assertEquals(.3f, pad.findViewById(R.id.atom_nbmphome_mute_btn).getAlpha(), 0);
        pad.findViewById(R.id.atom_nbmphome_hangon_btn).performClick();
        waitFor("the call retrieved", () -> "保持".equals(text(pad, R.id.atom_nbmphome_hangon_txt)));
        pad.findViewById(R.id.atom_nbmphome_mute_btn).performClick();
        assertEquals("恢复", text(pad, R.id.atom_nbmphome_mute_txt));
        assertEquals(.3f, pad.findViewById(R.id.atom_nbmphome_hangon_btn).getAlpha(), 0);
        pad.findViewById(R.id.atom_nbmphome_mute_btn).performClick();
        assertEquals("静音", text(pad, R.id.atom_nbmphome_mute_txt));

        // The pad closes after its fade-out, while the end event, callEvent 3, reaches the backend
        // later and is polled for.
        pad.findViewById(R.id.atom_nbmphome_hangup_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the fade-out
        assertTrue(pad.isFinishing());
        waitFor("the call ended", () -> find(actions, CC_ACTION, "callEvent", "3") != null);
    }

    @Test
    public void padOpensTipsPagesAndHandsOverToTheBallWhenLeft() {
        ActivityController<CallControlActivity> controller = callOut();
        CallControlActivity pad = controller.get();
        // The call out sent no QA url, so the QA button is not clickable.
        assertFalse("no QA url, no QA button", pad.findViewById(R.id.atom_nbmphome_qa_btn).isClickable());
        // Overlay permission lets the float ball appear in the steps below.
        ShadowSettings.setCanDrawOverlays(true);

        pad.findViewById(R.id.atom_nbmphome_smart_tips_btn).performClick();
        Intent tips = shadowOf(app()).getNextStartedActivity();
        // The tips link opens the smartSpeech URL with the home project's hybridid appended.
        assertEquals(TIPS + "&hybridid=nb_imall", tips.getData().getQueryParameter("url"));
        // This pause comes from the pad's own tips link, so no ball is shown.
        controller.pause();
        assertFalse("no ball over the tips page", FloatWindowManager.getInstance().isFloatBallShowing());
        // A later pause with no tips link behind it shows the ball, and resuming hides it again.
        controller.resume().pause();
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
        controller.resume();
        assertFalse(FloatWindowManager.getInstance().isFloatBallShowing());

        // Tapping the container outside the controls closes the pad with the same fade but leaves
        // the call running.
        pad.findViewById(R.id.call_control_activity_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(pad.isFinishing());
        controller.pause();
        assertTrue("the live call goes back to the ball", FloatWindowManager.getInstance().isFloatBallShowing());
    }

    /** A page's call out for the logged-in agent u1001; without the overlay permission the pad opens. */
    private ActivityController<CallControlActivity> callOut() {
        // Both web cookies are set, so the service's keeper logs the agent in by itself.
        logInWeb("u1001");
        startPhoneService();
        waitFor("the agent logged in", () -> PhoneManager.getInstance().isSdkLogined());
        // Saved before the call so only this call's events are searched.
        actions = received(CC_ACTION).size();
        openPage(PAGE_URL).postMessage("insur.callCenterCallOut",
                "{\"dnis\":\"13800000001\",\"callTaskNo\":\"CT1\",\"smartSpeech\":\"" + TIPS + "\",\"productIntro\":\"" + TIPS + "\"}");
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns; the array carries it out of the
        // lambda.
        waitFor("the pad started", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(CallControlActivity.class.getName(), started[0].getComponent().getClassName());
        waitFor("the call connected", () -> find(actions, CC_ACTION, "callEvent", "2") != null);
        // setup() leaves the pad resumed, the state the pause and resume calls in the tests start
        // from.
        return Robolectric.buildActivity(CallControlActivity.class, started[0]).setup();
    }
}
