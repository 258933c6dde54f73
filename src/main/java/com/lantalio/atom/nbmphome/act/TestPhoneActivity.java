/*
 * Manual test screen for the phone layer. Each button calls one PhoneManager operation, using
 * agent, device, target and IVR values typed into the injected text fields. The init button builds
 * an AgentInfo with fixed connection settings and these IDs, then logs in from its own success
 * callback. A full wake lock is created in onCreate, held from every onResume to the matching
 * onPause, and keeps the screen on while the screen is in front.
 */
package com.lantalio.atom.nbmphome.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.ctrip.cti.agent.sdk.AgentInfo;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;
import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.phone.PhoneNativeLogWriter;
import com.lantalio.atom.nbmphome.utils.HomeUtils;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;

public class TestPhoneActivity extends QActivity implements View.OnClickListener{

    @From(R.id.et_login_agent_id)
    EditText etLoginAgentId;
    @From(R.id.et_login_device_id)
    EditText etLoginDeviceId;
    @From(R.id.et_target_device_id)
    EditText etTargetId;
    @From(R.id.et_ivr_target)
    EditText etIvrTargetId;
    @From(R.id.et_invite_target)
    EditText etInviteTargetId;
    @From(R.id.et_ivr_uui)
    EditText etIvrUui;

    /**
     * Created once in onCreate. onResume and onPause acquire and release it in pairs.
     */
    PowerManager.WakeLock lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_nbmphome_activity_test_phone);
        Injector.inject(this);
        findViewById(R.id.btn_phone_login).setOnClickListener(this);
        findViewById(R.id.btn_phone_call).setOnClickListener(this);
        findViewById(R.id.btn_phone_answer).setOnClickListener(this);
        findViewById(R.id.btn_phone_hangup).setOnClickListener(this);
        findViewById(R.id.btn_phone_hangon).setOnClickListener(this);
        findViewById(R.id.btn_phone_retrieve).setOnClickListener(this);
        findViewById(R.id.btn_phone_consultation).setOnClickListener(this);
        findViewById(R.id.btn_phone_logout).setOnClickListener(this);
        findViewById(R.id.btn_phone_init).setOnClickListener(this);
        findViewById(R.id.btn_phone_destroy).setOnClickListener(this);
        findViewById(R.id.btn_phone_invite).setOnClickListener(this);
        findViewById(R.id.btn_phone_up_speaker).setOnClickListener(this);
        findViewById(R.id.btn_phone_down_speaker).setOnClickListener(this);
        findViewById(R.id.btn_phone_up_micro_phone).setOnClickListener(this);
        findViewById(R.id.btn_phone_down_micro_phone).setOnClickListener(this);
        findViewById(R.id.btn_phone_screen_off).setOnClickListener(this);
        findViewById(R.id.btn_phone_change_state).setOnClickListener(this);
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness. ON_AFTER_RELEASE resets the
        // user-activity timer when the lock is released, so the screen stays on a little longer
        // after onPause.
        lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ON_AFTER_RELEASE, "Screen OFF");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is acquired on every resume and released on every pause.
        lock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Wake locks count references by default. Each acquire in onResume needs this release, or
        // the lock would stay held after the screen is left.
        lock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_init:
                // Only the agent and device IDs come from the input fields. Every other AgentInfo
                // setting below is the same on each press.
                String agentId = etLoginAgentId.getText().toString();
                String deviceId = etLoginDeviceId.getText().toString();
                AgentInfo agentInfo = new AgentInfo();
                agentInfo.setAgentID(agentId);
                agentInfo.setAgentPassword("AGENT_PASSWORD");
                agentInfo.setDeviceID(deviceId);
                agentInfo.setProtocolVersion(ProtocolVersion.BASE_SECURITY);
                agentInfo.setPort(6443);
                agentInfo.setIp("203.0.113.1");
                agentInfo.setRegistrar("203.0.113.2:5060");
                // Native SIP logging at INFO level, written under the external storage root.
                PhoneNativeLogWriter logWriter = new PhoneNativeLogWriter(PjsipLogLevel.INFO, Environment.getExternalStorageDirectory().getAbsolutePath());
                agentInfo.setAgentLogWriter(logWriter);
                agentInfo.setSipPassword("SIP_PASSWORD");
                // The outcome comes back through the callback. On success it logs in straight away
                // with a null callback. On failure it calls destroy(true, null), the same as the
                // destroy button.
                PhoneManager.getInstance().init(agentInfo, new PhoneManager.IPluginCallback() {
                    @Override
                    public void onSuccess() {
                        PhoneManager.getInstance().login(null);
                    }

                    @Override
                    public void onFailed(int code, String errDesc) {
                        PhoneManager.getInstance().destroy(true,null);
                    }
                });
                break;
            case R.id.btn_phone_login:
                PhoneManager.getInstance().login(null);
                break;
            case R.id.btn_phone_call:
                // Declared final so both anonymous callbacks below can capture it.
                final String targetDeviceId = etTargetId.getText().toString();
                // Both branches place the same call, so the call goes ahead whether float
                // permission is granted or the request is ignored.
                FloatWindowManager.getInstance().askForFloatPermission(this, new FloatWindowManager.AfterPermissionAction() {
                    @Override
                    public void doAfterIgnore() {
                        PhoneManager.getInstance().call(targetDeviceId, "", "1234567890", null, "http://b.example", "http://b.example", "http://b.example", null);
                    }

                    @Override
                    public void doAsHavePermission() {
                        PhoneManager.getInstance().call(targetDeviceId, "", "1234567890", null, "http://b.example", "http://b.example", "http://b.example", null);
                    }
                });
                break;
            case R.id.btn_phone_answer:
                PhoneManager.getInstance().answer(null);
                break;
            case R.id.btn_phone_hangup:
                PhoneManager.getInstance().hangUp();
                break;
            case R.id.btn_phone_hangon:
                PhoneManager.getInstance().hold();
                break;
            case R.id.btn_phone_retrieve:
                PhoneManager.getInstance().retrieve();
                break;
            case R.id.btn_phone_consultation:
                // Passes the IVR target and UUI fields, with the current time in milliseconds as
                // text for the third argument, so each press sends a different value.
                PhoneManager.getInstance().ivrPay(etIvrTargetId.getText().toString(), etIvrUui.getText().toString(), String.valueOf(System.currentTimeMillis()) , null);
                break;
            case R.id.btn_phone_logout:
                PhoneManager.getInstance().logout(null);
                break;
            case R.id.btn_phone_invite:
                // Uses the same time-as-text value as the third argument, here with an empty
                // second argument.
                PhoneManager.getInstance().invite(etInviteTargetId.getText().toString(),"", String.valueOf(System.currentTimeMillis()));
                break;
            case R.id.btn_phone_destroy:
                PhoneManager.getInstance().destroy(true,null);
                break;
            case R.id.btn_phone_up_speaker:
                // Despite the button's id, this opens CallActivity and changes no speaker setting.
                Intent i = new Intent(TestPhoneActivity.this, CallActivity.class);
                startActivity(i);
                break;
            case R.id.btn_phone_screen_off:
                // Despite the button's id, this calls HomeUtils.quitApp and does not turn off the
                // screen.
                HomeUtils.quitApp();
                break;
            case R.id.btn_phone_change_state:
                PhoneManager.getInstance().toggleAgentState();
                break;
        }
    }

}
