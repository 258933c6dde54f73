/*
 * Follows one outgoing call to the target number through two system broadcasts and uploads its
 * record. The outgoing-call broadcast sets mIsDialed when the dialled number matches the target.
 * Phone-state broadcasts count only while mIsDialed is set: off-hook starts the clock, and the
 * idle state after off-hook uploads the record and posts CALL_OUT_END. All state lives in this
 * receiver instance, and both flags are cleared at hang-up, so a later call to the target would be
 * timed afresh.
 */
package com.lantalio.atom.nbmphome.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.tools.log.QLog;

/**
 * 个人外呼通话监听（insur.personalAgentCall）：拨向目标号码的去电摘机时开始计时，挂机（回到空闲）时
 * 上传通话记录，再通知CommonPlugins的handler呼叫结束（CALL_OUT_END），由它注销本监听。
 * CommonPlugins registers it for ACTION_NEW_OUTGOING_CALL and ACTION_PHONE_STATE_CHANGED before it
 * opens the dialer.
 */
public class CallMonitor extends BroadcastReceiver {

    private static final String TAG = CallMonitor.class.getSimpleName();

    /**
     * The task number, target and transData are copied unchanged into every uploaded record.
     */
    private final String mTaskNo;
    private final String mTargetPhoneNo;
    private final JSONObject mTransData;

    // 已拨出目标号码
    private boolean mIsDialed = false;
    // 已摘机（通话开始）
    private boolean mIsOffHook = false;
    private long mStartTime;

    public CallMonitor(String taskNo, String targetPhoneNo, JSONObject transData) {
        this.mTaskNo = taskNo;
        this.mTargetPhoneNo = targetPhoneNo;
        this.mTransData = transData;
    }

    /**
     * Only the call dialled to the target counts: an incoming call rings without the outgoing-call
     * broadcast, so its off-hook and idle are not taken for this call.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // A dial to any other number sets mIsDialed back to false, so the later state changes
            // of that call are ignored.
            mIsDialed = PhoneNumberUtils.compare(number, mTargetPhoneNo);
            QLog.d(TAG, "去电:" + number + ",是否目标号码:" + mIsDialed);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action) && mIsDialed) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Repeated OFFHOOK broadcasts keep the first start time.
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && !mIsOffHook) {
                mIsOffHook = true;
                mStartTime = System.currentTimeMillis();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && mIsOffHook) {
                // Both flags are cleared before the upload, so a duplicate IDLE broadcast cannot
                // upload a second time.
                mIsOffHook = false;
                mIsDialed = false;
                uploadCallRecord(context, System.currentTimeMillis());
                CommonPlugins.getSmsAndPhoneHandler().sendEmptyMessage(CommonPlugins.CALL_OUT_END);
            }
        }
    }

    /**
     * Times are epoch milliseconds, duration is in whole seconds.
     */
    private void uploadCallRecord(Context context, long endTime) {
        JSONObject record = new JSONObject();
        record.put("taskNo", mTaskNo);
        record.put("targetPhoneNo", mTargetPhoneNo);
        record.put("transData", mTransData);
        record.put("startTime", mStartTime);
        record.put("endTime", endTime);
        // Integer division truncates: a 65,400 ms call is recorded as 65.
        record.put("duration", (endTime - mStartTime) / 1000);
        QLog.d(TAG, "上传通话记录:" + record.toJSONString());
        NetworkManager.startRequest(context, NBServiceMap.NB_CALL_RECORD_UPLOAD, record.toJSONString(), null,
                new NBBaseTaskCallback() {
                }, null);
    }
}
