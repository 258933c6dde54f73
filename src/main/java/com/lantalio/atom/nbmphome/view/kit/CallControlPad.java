/*
 * A LinearLayout panel of in-call controls backed by the PhoneManager singleton. init inflates the
 * layout and binds the @From fields with Injector. It then registers the image buttons for clicks
 * and mHandler as a tick listener, and sets the timer text and button states from PhoneManager's
 * current state. Clicks on hold, mute and hang-up call PhoneManager. The three tip buttons open a
 * hybrid web page through SchemeDispatcher, using URLs taken from the CallTask that matches the
 * current call id. destroy removes the tick listener that init added, so the two must be paired.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.cti.agent.sdk.AgentCallInfo;
import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.tools.log.QLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CallControlPad extends LinearLayout implements View.OnClickListener {

    /**
     * Only NORMAL through CONNECTED are handled by setPhoneStateIcon; DISCONNECT and EXIT reach
     * its default branch and change nothing.
     */
    public static final int STATE_IN_NORMAL = 0;
    public static final int STATE_IN_HOLD = 1;
    public static final int STATE_IN_MUTE = 2;
    public static final int STATE_IN_ORIGINATE = 3;
    public static final int STATE_IN_ALERTING = 4;
    public static final int STATE_IN_CONNECTED = 5;
    public static final int STATE_IN_DISCONNECT = 6;
    public static final int STATE_EXIT = 7;

    @From(R.id.atom_nbmphome_smart_tips_btn)
    ImageView ivSmartTipsBtn;
    @From(R.id.atom_nbmphome_smart_tips_txt)
    TextView tvSmartTips;

    @From(R.id.atom_nbmphome_insur_intro_btn)
    ImageView ivInsurIntroBtn;
    @From(R.id.atom_nbmphome_insur_intro_txt)
    TextView tvInsurIntro;

    @From(R.id.atom_nbmphome_qa_btn)
    ImageView ivQaBtn;
    @From(R.id.atom_nbmphome_qa_txt)
    TextView tvQa;

    @From(R.id.atom_nbmphome_hangon_btn)
    ImageView ivHangonBtn;
    @From(R.id.atom_nbmphome_hangon_txt)
    TextView tvHangon;

    @From(R.id.atom_nbmphome_hangup_btn)
    ImageView ivHangupBtn;
    @From(R.id.atom_nbmphome_hangup_txt)
    TextView tvHangup;

    @From(R.id.atom_nbmphome_mute_btn)
    ImageView ivMuteBtn;
    @From(R.id.atom_nbmphome_mute_txt)
    TextView tvMute;

    @From(R.id.atom_nbmphome_call_controll_time_monitor)
    TextView tvTimeMonitor;

    /**
     * Built with only a callback, so it is tied to the Looper of the thread that constructs the
     * view. Returning true marks every message as handled, and only PHONE_TICKING updates the
     * timer.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 通话计时更新
                case PhoneManager.PHONE_TICKING:
                    tvTimeMonitor.setText(PhoneManager.getInstance().getTickInFromat());
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Null until initSmartTipsInfo finds a task. They are never cleared when no task is found, so
     * they keep the last values they were given.
     */
    private String mSmartTipsUrl;
    private String mProductIntroUrl;
    private String mQaUrl;

    /**
     * Every constructor ends in init, so the panel is always fully wired, whether it is created
     * from code or from XML.
     */
    public CallControlPad(Context context) {
        super(context);
        init();
    }

    public CallControlPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallControlPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CallControlPad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void init() {
        // The two-argument inflate attaches the layout to this view, and inject must come after it
        // because the annotated ids exist only once the layout is inflated.
        LayoutInflater.from(getContext()).inflate(R.layout.atom_nbmphome_view_call_controll_pad, this);
        Injector.inject(this);
        // Only the image views get this listener; the text views are not registered here.
        ivHangonBtn.setOnClickListener(this);
        ivHangupBtn.setOnClickListener(this);
        ivMuteBtn.setOnClickListener(this);
        ivInsurIntroBtn.setOnClickListener(this);
        ivQaBtn.setOnClickListener(this);
        ivSmartTipsBtn.setOnClickListener(this);
        // Each PHONE_TICKING message sent to this handler refreshes tvTimeMonitor with the
        // formatted elapsed time.
        PhoneManager.getInstance().addTickListener(mHandler);

        // Loads the tip URLs and greys out any tip button whose URL is empty.
        updateView();

        // Sets the timer text for originated, alerting and connected calls; any other state leaves
        // whatever text the layout holds.
        switch (PhoneManager.getInstance().getPhoneEventState()) {
            case PhoneManager.PHONE_EVENT_ORIGINATED:
                tvTimeMonitor.setText("呼叫中");
                break;

            case PhoneManager.PHONE_EVENT_ALERTING:
                tvTimeMonitor.setText("振铃中");
                break;

            case PhoneManager.PHONE_EVENT_CONNECT:
                tvTimeMonitor.setText(PhoneManager.getInstance().getTickInFromat());
                break;

            default:
                break;
        }


        // Checked in priority order: hold, then mute, then originated, then alerting. A call that
        // is both held and muted shows the hold state. If none match, the icons keep their layout
        // defaults.
        if (PhoneManager.getInstance().isHolded()) {
            setPhoneStateIcon(STATE_IN_HOLD);
        }
        else if (PhoneManager.getInstance().isMuted()) {
            setPhoneStateIcon(STATE_IN_MUTE);
        }
        else if (PhoneManager.getInstance().getPhoneEventState() == PhoneManager.PHONE_EVENT_ORIGINATED) {
            setPhoneStateIcon(STATE_IN_ORIGINATE);
        }
        else if (PhoneManager.getInstance().getPhoneEventState() == PhoneManager.PHONE_EVENT_ALERTING) {
            setPhoneStateIcon(STATE_IN_ALERTING);
        }

        // A clickable view consumes its touch events, so taps on empty parts of the pad do not
        // reach views behind it.
        setClickable(true);
    }

    private void initSmartTipsInfo() {
        try {
            // Any Throwable here, such as a missing agent client, is logged and leaves the URL
            // fields unchanged.
            AgentCallInfo callInfo = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo();
            String callId = null;
            if (callInfo != null) {
                callId = callInfo.getCallID();
            }

            // callId is still null when there is no current call info, and that null is passed to
            // getTask.
            CallTask task = CallTaskManager.getInstance().getTask(callId);
            if (task != null) {
                mSmartTipsUrl = task.smartTipsUrl;
                mProductIntroUrl = task.productIntroUrl;
                mQaUrl = task.qaUrl;
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Hold and mute disable each other. Originating and alerting disable both and put the matching
     * text in the timer. Connected enables both without changing icons. Alerting also reruns
     * updateView to reload the tip URLs.
     */
    public void setPhoneStateIcon(int state) {
        switch (state) {
            case STATE_IN_HOLD:
                setBtnClickable(ivMuteBtn, tvMute, false);
                setBtnClickable(ivHangonBtn, tvHangon, true);
                ivHangonBtn.setImageResource(R.drawable.atom_nbmphome_fi_retrieve);
                tvHangon.setText("接回");
                tvMute.setText("静音");
                break;

            case STATE_IN_MUTE:
                setBtnClickable(ivMuteBtn, tvMute, true);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                tvMute.setText("恢复");
                tvHangon.setText("保持");
                break;

            case STATE_IN_NORMAL:
                ivHangonBtn.setImageResource(R.drawable.atom_nbmphome_fi_holdon);
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_mute);

                setBtnClickable(ivHangonBtn, tvHangon, true);
                setBtnClickable(ivMuteBtn, tvMute, true);

                tvHangon.setText("保持");
                tvMute.setText("静音");
                break;

            case STATE_IN_ORIGINATE:
                tvTimeMonitor.setText("呼叫中");
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, false);
                break;

            case STATE_IN_ALERTING:
                tvTimeMonitor.setText("振铃中");
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, false);
                updateView();
                break;

            case STATE_IN_CONNECTED:
                setBtnClickable(ivHangonBtn, tvHangon, true);
                setBtnClickable(ivMuteBtn, tvMute, true);
                break;

            default:
                break;
        }
    }

    /**
     * Only the image's clickable flag changes; the text view is only dimmed to 0.3 alpha, not made
     * unclickable.
     */
    private void setBtnClickable(ImageView iv, TextView tv, boolean isClickable) {
        iv.setClickable(isClickable);
        iv.setAlpha(isClickable ? 1.0f : 0.3f);
        tv.setAlpha(isClickable ? 1.0f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        // Each text id shares a case with its image id, so both lead to the same action.
        switch (v.getId()) {
            case R.id.atom_nbmphome_smart_tips_btn:
            case R.id.atom_nbmphome_smart_tips_txt:
                openWebView(mSmartTipsUrl);
                break;

            case R.id.atom_nbmphome_insur_intro_btn:
            case R.id.atom_nbmphome_insur_intro_txt:
                openWebView(mProductIntroUrl);
                break;

            case R.id.atom_nbmphome_hangon_btn:
            case R.id.atom_nbmphome_hangon_txt:
                PhoneManager.getInstance().toggleHold();
                break;

            case R.id.atom_nbmphome_hangup_btn:
            case R.id.atom_nbmphome_hangup_txt:
                // After PhoneManager hangs up, the hosting activity is told as well. If the
                // context is not a CallControlActivity, the failed cast is caught and logged.
                PhoneManager.getInstance().hangUp();
                try {
                    ((CallControlActivity) getContext()).hangup();
                }
                catch (Throwable e) {
                    QLog.e(e);
                }
                break;

            case R.id.atom_nbmphome_mute_btn:
            case R.id.atom_nbmphome_mute_txt:
                PhoneManager.getInstance().toggleMute();
                // Redraws from the new isMuted() value, so the icon shows PhoneManager's state
                // after the toggle, not a locally flipped guess.
                setPhoneStateIcon(PhoneManager.getInstance().isMuted() ? STATE_IN_MUTE : STATE_IN_NORMAL);
                break;

            case R.id.atom_nbmphome_qa_btn:
            case R.id.atom_nbmphome_qa_txt:
                openWebView(mQaUrl);
                break;

            default:
                break;
        }
    }

    private void openWebView(String url) {
        isInTipsBrowser = true;
        String result_url = null;
        if (!url.contains("?")) {
            url += "?";
        }

        url += ("&hybridid=" + EnvUtils.getHybridId());

        try {
            result_url = "nbmpaphone://hy/url?url=" + URLEncoder.encode(url, "utf-8")
                    + "&type=navibar-normal";
            SchemeDispatcher.sendScheme(getContext(), result_url);
        } catch (UnsupportedEncodingException e) {
            QLog.e(e);
        }
    }

    /**
     * Set to true by openWebView and never reset in this class.
     */
    public boolean isInTipsBrowser = false;

    /**
     * Re-reads the current call's task each time, so tip buttons become clickable once their URLs
     * are available.
     */
    public void updateView() {
        initSmartTipsInfo();
        setBtnClickable(ivSmartTipsBtn, tvSmartTips, !TextUtils.isEmpty(mSmartTipsUrl));
        setBtnClickable(ivInsurIntroBtn, tvInsurIntro, !TextUtils.isEmpty(mProductIntroUrl));
        setBtnClickable(ivQaBtn, tvQa, !TextUtils.isEmpty(mQaUrl));
    }

    /**
     * Removes the handler registered in init.
     */
    public void destroy() {
        PhoneManager.getInstance().removeTickListener(mHandler);
    }
}
