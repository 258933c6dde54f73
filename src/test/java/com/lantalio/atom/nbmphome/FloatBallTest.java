/*
 * Tests the floating call ball that FloatWindowManager shows over the app. It checks the labels
 * the ball passes through during a call and its hold, mute and hang-up items. It also checks tap
 * and drag handling, hiding when the app leaves the foreground, and the dialog shown without
 * overlay permission. The ball's views are reached by child index: child 4 is the main circle,
 * with the timer at 0 and the state text at 1. label and itemText depend on that layout. The first
 * test runs main looper tasks by hand so that every passing label is caught.
 */
package com.lantalio.atom.nbmphome;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.act.TestPhoneActivity;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.hy.HyWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatBallTest extends AppTestBase {

    @Test
    public void ballShowsTheCallsStatesAndItsItemsHoldMuteAndHangUp() {
        ShadowSettings.setCanDrawOverlays(true);
        logInWeb("u1001");
        startPhoneService();
        // The agent login must finish before the call-out message is posted.
        waitFor("the agent logged in", () -> PhoneManager.getInstance().isSdkLogined());
        ViewGroup ball = (ViewGroup) FloatWindowManager.getInstance().getFloatingView();
        openPage(PAGE_URL).postMessage("insur.callCenterCallOut", "{\"dnis\":\"13800000001\",\"callTaskNo\":\"CT1\"}");

        // Each message the main looper runs may change the ball: note each label it shows.
        List<String> shown = new ArrayList<>(Collections.singletonList(label(ball)));
        // Runs main looper tasks one at a time and samples the label after each, stopping at the
        // timer or after 20 seconds; when idle it sleeps 5 ms so background threads can post work.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!"timer".equals(shown.get(shown.size() - 1)) && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                sleep(5);
            } else {
                looper.runOneTask();
            }
            // Only changes are recorded, so the list is the sequence of distinct labels, expected
            // as hidden, 呼叫中, 振铃中, timer.
            if (!label(ball).equals(shown.get(shown.size() - 1))) {
                shown.add(label(ball));
            }
        }
        assertEquals(Arrays.asList("hidden", "呼叫中", "振铃中", "timer"), shown);
        TextView timer = (TextView) ((ViewGroup) ball.getChildAt(4)).getChildAt(0);
        // The timer must show two digits, a colon and two digits, and must move past 00:00 to
        // prove it is counting.
        waitFor("the timer to tick", () -> timer.getText().toString().matches("\\d\\d:\\d\\d")
                && !"00:00".equals(timer.getText().toString()));

        // FloatView2's children: background, hold, hang-up and mute items, the main circle (timer, state text).
        View hold = ball.getChildAt(1), hangUp = ball.getChildAt(2), mute = ball.getChildAt(3);
        // While held, the hold item reads 接回 and mute is not clickable; while muted, hold is not
        // clickable. Each click waits for its label before the next one.
        hold.performClick();
        waitFor("the call held", () -> "接回".equals(itemText(hold)));
        assertFalse(mute.isClickable());
        hold.performClick();
        waitFor("the call retrieved", () -> "保持".equals(itemText(hold)));
        mute.performClick();
        waitFor("the call muted", () -> "恢复".equals(itemText(mute)));
        assertFalse(hold.isClickable());
        mute.performClick();
        waitFor("the call unmuted", () -> "静音".equals(itemText(mute)));
        hangUp.performClick();
        waitFor("the ball gone with the call", () -> "hidden".equals(label(ball)));
        // After hang-up the ball is hidden and its state text is back to 就绪.
        assertEquals("就绪", ((TextView) ((ViewGroup) ball.getChildAt(4)).getChildAt(1)).getText().toString());
    }

    @Test
    public void tapOnBallOpensPadDragMovesItAndReleaseDocksIt() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager.getInstance().show();
        View ball = FloatWindowManager.getInstance().getFloatingView();
        View circle = ((ViewGroup) ball).getChildAt(4);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) ball.getLayoutParams();
        // place is the window's own LayoutParams object, so its x follows the ball as it moves.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, place.type);
        // The starting x is the docked position at the right edge, checked again after release.
        int docked = place.x;

        Intent[] pad = new Intent[1];
        // The tap is retried until the pad opens, because it only counts when down and up land
        // within 100 ms.
        waitFor("a tap (down and up within 100 ms) to open the pad", () -> {
            touch(circle, MotionEvent.ACTION_DOWN, 1000, 600);
            touch(circle, MotionEvent.ACTION_UP, 1000, 600);
            return (pad[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        assertEquals(CallControlActivity.class.getName(), pad[0].getComponent().getClassName());

        // A move to x 400 shifts the window at once; release then brings it back to docked, hence
        // the 400 ms of looper time before checking x.
        touch(circle, MotionEvent.ACTION_DOWN, 1000, 600);
        touch(circle, MotionEvent.ACTION_MOVE, 400, 900);
        assertNotEquals(docked, place.x);
        touch(circle, MotionEvent.ACTION_UP, 400, 900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("back at the right edge", docked, place.x);
    }

    @Test
    public void ballHidesWhenAppGoesToBackgroundAndReturnsWithIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // The page is opened through the nbmpaphone scheme with the page URL encoded as a
        // parameter.
        Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("nbmpaphone://hy/url?url=" + Uri.encode(PAGE_URL)));
        ActivityController<HyWebActivity> page = Robolectric.buildActivity(HyWebActivity.class, home).setup();
        setTopActivity(page.get());
        FloatWindowManager.getInstance().show();

        // Stopping while the app's task is still listed counts as a move to another of its own
        // screens, so the ball stays.
        page.pause().stop(); // to another of the app's own screens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());

        page.restart().resume().pause();
        // An empty task list makes the next stop count as leaving the app, so the ball hides.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        page.stop(); // to another app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(FloatWindowManager.getInstance().isFloatBallShowing());

        // The page is made the top activity again before resuming, and the ball comes back within
        // 100 ms.
        setTopActivity(page.get());
        page.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
    }

    @Test
    public void withoutOverlayPermissionPromptOffersSettingsOrIgnore() {
        ShadowSettings.setCanDrawOverlays(false);
        startPhoneService();
        // The test console logs in agent A9101 on device 9101 through its init button.
        TestPhoneActivity console = Robolectric.buildActivity(TestPhoneActivity.class).setup().get();
        ((EditText) console.findViewById(R.id.et_login_agent_id)).setText("A9101");
        ((EditText) console.findViewById(R.id.et_login_device_id)).setText("9101");
        console.findViewById(R.id.btn_phone_init).performClick();
        waitFor("the agent logged in", () -> PhoneManager.getInstance().isSdkLogined());
        ((EditText) console.findViewById(R.id.et_target_device_id)).setText("13800000001");

        console.findViewById(R.id.btn_phone_call).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("悬浮窗权限", ((TextView) prompt.findViewById(R.id.spider_upgrader_dialog_title)).getText().toString());
        assertEquals("去设置", ((TextView) prompt.findViewById(R.id.dialog_confirm)).getText().toString());
        // Confirm opens the overlay permission settings for this package and closes the dialog.
        prompt.findViewById(R.id.dialog_confirm).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertFalse(prompt.isShowing());

        // The next call shows the dialog again; ignoring it closes it and the call still goes out.
        console.findViewById(R.id.btn_phone_call).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("忽略", ((TextView) again.findViewById(R.id.dialog_cancel)).getText().toString());
        again.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(again.isShowing());
        waitFor("the call placed", () -> PhoneManager.getInstance().getAgentClient().getCurrentCallInfo() != null);
    }

    /** What the ball shows: hidden, its state text, or the timer. */
    private static String label(ViewGroup ball) {
        // Hidden wins; otherwise a visible state text gives its text, and a hidden state text
        // means the timer is showing.
        if (!FloatWindowManager.getInstance().isFloatBallShowing()) {
            return "hidden";
        }
        TextView state = (TextView) ((ViewGroup) ball.getChildAt(4)).getChildAt(1);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "timer";
    }

    private static String itemText(View item) {
        // Child 1 of each item is its text.
        return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Event and down times are 0 and the meta state is 0; one event per call, so a gesture
        // needs separate down, move and up calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
