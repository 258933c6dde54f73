/*
 * Shows the call control pad over the current screen and keeps it in step with the call by
 * listening to agent events from the PhoneManager singleton. handleEvent turns each event into a
 * pad state and posts it to a main-looper Handler, so the pad is only changed on the main thread.
 * A disconnect event, hangup() or a tap on the container runs hidePad, and its animation end posts
 * STATE_EXIT, which finishes the activity. onResume and onPause hand the screen back and forth
 * with the FloatWindowManager floating window, using isHangup and the pad's isInTipsBrowser flag
 * to decide whether the window comes back.
 */
package com.lantalio.atom.nbmphome.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.IAgentEventListener;
import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.view.kit.CallControlPad;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;

public class CallControlActivity extends QActivity implements IAgentEventListener, View.OnClickListener {

    /**
     * Set by a disconnect event or hangup(). Once true, later disconnect events are ignored, and
     * onPause no longer brings the floating window back.
     */
    boolean isHangup = false;

    @From(R.id.call_control_pad)
    CallControlPad callControlPad;
    @From(R.id.call_control_activity_container)
    View container;

    // STATE_IN_DISCONNECT hides the pad, STATE_EXIT closes the activity, anything else is a phone
    // state icon
    Handler UIHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == CallControlPad.STATE_IN_DISCONNECT) {
                hidePad();
            } else if (msg.what == CallControlPad.STATE_EXIT) {
                // STATE_EXIT is sent only when the hide animation ends, so the activity closes
                // after the fade-out and not in the middle of it.
                finish();
            } else {
                callControlPad.setPhoneStateIcon(msg.what);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_nbmphome_activity_call_control);
        Injector.inject(this);
        container.setOnClickListener(this);
        // Removed again in onDestroy, not onPause, so pad states keep arriving while the activity
        // is in the background. Without the removal the singleton would keep a reference to the
        // destroyed activity.
        PhoneManager.getInstance().addEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating window and the pad are never shown together: it is dismissed here and
        // brought back in onPause.
        FloatWindowManager.getInstance().dismiss();
        FloatWindowManager.getInstance().setIsCallControlPadShowing(true);
        // Cleared on every resume, so returning from the tips browser counts as an ordinary visit
        // until the pad sets the flag again.
        callControlPad.isInTipsBrowser = false;
        showPad();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_control_activity_container:
                // Hiding from a tap leaves isHangup false, so the onPause that follows the finish
                // shows the floating window again.
                hidePad();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatWindowManager.getInstance().setIsCallControlPadShowing(false);
        // Example: the pad is open and the user goes back with the call still up. isHangup is
        // false and isInTipsBrowser is false, so the floating window reappears.
        if (!isHangup && !callControlPad.isInTipsBrowser) {
            FloatWindowManager.getInstance().show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callControlPad.destroy();
        PhoneManager.getInstance().removeEventListener(this);
    }

    @Override
    public void handleEvent(IAgentEvent iAgentEvent) {
        // Event ids not listed here fall through and leave the pad unchanged.
        switch (iAgentEvent.getEventId()) {
            case EVT_RETRIEVE_CALL:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_NORMAL);
                break;
            case EVT_HOLD_CALL:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_HOLD);
                break;
            case EVT_DISCONNECT_CALL:
            case EVT_CONNECTION_DISCONNECT:
                // Both disconnect events can report the same call ending. The flag lets only the
                // first one start the hide-and-exit sequence.
                if (!isHangup) {
                    isHangup = true;
                    UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_DISCONNECT);
                }
                break;
            case EVT_ORIGINATED_CALL:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_ORIGINATE);
                break;
            case EVT_ALERTING:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_ALERTING);
                break;
            case EVT_CONNECT_CALL:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_CONNECTED);
                break;
        }
    }

    /**
     * Sets the flag before posting, so any disconnect events that arrive after this call are
     * ignored.
     */
    public void hangup(){
        isHangup = true;
        UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_DISCONNECT);
    }

    private void showPad(){
        AnimatorSet showAnimSet = new AnimatorSet();
        // Both scale animators go from 1.0 to 1.0 and leave the size unchanged. Only the alpha,
        // from 0 to 1 over 200 ms on a decelerating curve, is visible.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(callControlPad, "scaleX", 1.0f,1.0f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(callControlPad, "scaleY", 1.0f,1.0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(callControlPad, "alpha", 0.0f, 1.0f);
        showAnimSet.play(animScaleX).with(animScaleY).with(animAlpha);
        // The listener adds nothing beyond the adapter's default.
        showAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        showAnimSet.setDuration(200);
        showAnimSet.setInterpolator(new DecelerateInterpolator());
        showAnimSet.start();
    }

    private void hidePad() {
        AnimatorSet hideAnimSet = new AnimatorSet();
        // A 1% grow while fading to 0 over 200 ms; the end callback then closes the activity
        // through STATE_EXIT.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(callControlPad, "scaleX", 1.0f,1.01f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(callControlPad, "scaleY", 1.0f,1.01f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(callControlPad, "alpha", 1.0f, 0.0f);
        hideAnimSet.play(animScaleX).with(animScaleY).with(animAlpha);
        hideAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                UIHandler.sendEmptyMessage(CallControlPad.STATE_EXIT);
            }
        });
        hideAnimSet.setDuration(200);
        hideAnimSet.start();
    }
}
