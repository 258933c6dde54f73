/*
 * Runs the agent phone SDK in the background: it keeps the SDK client initialised and logged in,
 * and turns its call events into NBCcActionParam reports sent both to the hy layer and to
 * NB_CC_ACTION over the network. onCreate puts the service in the foreground and registers it with
 * PhoneManager for events and responds. It then builds the wake and Wi-Fi locks, which
 * onStartCommand acquires and onDestroy releases, and starts a thread that posts one message to a
 * main-looper handler per period. While hy is logged in, that handler retries init or login.
 * handleEvent re-keys CallTask entries in CallTaskManager from the extension to the call id, skips
 * reports for consultation tasks, and updates PhoneManager state and the "callState" local storage
 * value. The nested KeepService enters and leaves the foreground at once; CallingService shows an
 * ongoing call notification.
 */
package com.lantalio.atom.nbmphome.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.cti.agent.sdk.AgentCallInfo;
import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.IAgentEventListener;
import com.ctrip.cti.agent.sdk.IAgentRespond;
import com.ctrip.cti.agent.sdk.IAgentRespondListener;
import com.ctrip.cti.agent.sdk.eunm.ComunicationState;
import com.ctrip.cti.agent.sdk.event.AlertingEvent;
import com.ctrip.cti.agent.sdk.event.ComunicationEvent;
import com.ctrip.cti.agent.sdk.event.ConnectCallEvent;
import com.ctrip.cti.agent.sdk.event.ConnectDisconnectEvent;
import com.ctrip.cti.agent.sdk.event.DisconnectEvent;
import com.ctrip.cti.agent.sdk.event.IncomingCallEvent;
import com.ctrip.cti.agent.sdk.event.OriginatedCallEvent;
import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.VPApp;
import com.lantalio.atom.nbmphome.act.CallActivity;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.CtripSDKLogManager;
import com.lantalio.atom.nbmphome.phone.NetStateChecker;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.PowerUtils;
import com.lantalio.atom.nbmphome.utils.SystemUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 电话service
 * 分别通过init、login的接口将电话组件的初始化与登陆分为两步
 */
public class CCPhoneService extends NBBaseService implements IAgentEventListener, IAgentRespondListener {
    // 服务相关
    private static final int GRAY_ID = 49;
    /**
     * Partial wake lock built in onCreate with ACQUIRE_CAUSES_WAKEUP. onStartCommand acquires it
     * only when it is not held, so repeated start commands never acquire it twice, and onDestroy
     * releases it.
     */
    private PowerManager.WakeLock lock;
    /**
     * Full-mode Wi-Fi lock that follows the same held-check acquire and release pattern as the
     * wake lock.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Written on the main thread in onDestroy and read by the polling thread's loop condition, so
     * volatile makes the change visible there. The loop stops at its next check, which can be up
     * to one sleep period later.
     */
    private volatile boolean mIsDestroyed = false;
    /**
     * Foreground notification id used by CallingService, kept distinct from GRAY_ID.
     */
    private static final int CALLING_SERVICE_ID = 50;

    /**
     * Runs on the main looper. Every empty message from the polling thread triggers one pass of
     * the init and login check.
     */
    Handler mHandler;

    // 日志相关
    long mCount = 0;
    // 空闲时CPU占用率、进程CPU占用率、流量等信息记录地址
    private String deviceInfoFileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/CtripAgentClient/";
    /**
     * Directory that writeSysStat appends to. Its path is computed from the external storage root
     * when the service object is constructed.
     */
    private File mLogDir = new File(deviceInfoFileDirPath);

    /**
     * Order matters: the service goes foreground first, then PhoneManager is given this service as
     * both event and respond listener, then the locks are built. The handler and polling thread
     * start last. The locks are only created here, so onStartCommand, which the system calls after
     * onCreate, always finds them non-null.
     */
    @Override
    public void onCreate() {
        QLog.d(CCPhoneService.class.getSimpleName(), "onCreate()");
        super.onCreate();

        // Both branches call startForeground with GRAY_ID and a blank Notification. From API 18
        // on, a service for the inner action in this package is started first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.startForeground(GRAY_ID, new Notification());
        } else {
            Intent innerIntent = new Intent();
            innerIntent.setAction("com.lantalio.nbmp.ccphone.service.inner");
            // Setting the package makes the intent explicit. From API 21 on, startService rejects
            // an implicit service intent with IllegalArgumentException.
            innerIntent.setPackage(this.getPackageName());
            this.startService(innerIntent);
            this.startForeground(GRAY_ID, new Notification());
        }

        // 配置初始化
        PhoneManager.getInstance().initManager(QApplication.getContext(), this, this);

        // 初始化通话状态为空闲
        HyUtils.saveToLocalStorage("callState", "2");

        // 在启动时就申明wakeLock和wifiLock
        lock = PowerUtils.buildWakeLock(PhoneManager.getInstance().getContext(), PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP);
        // Asks the application context for WIFI_SERVICE rather than the service context; lint
        // flags the latter as a possible leak on older releases.
        WifiManager wifi = (WifiManager) VPApp.getContext().getApplicationContext().getSystemService(Service.WIFI_SERVICE);
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");

        // Each pass does one of two things. If the SDK client is not initialised, it requests
        // config and init. If it is initialised, it uploads logs, optionally diagnoses the
        // network, and logs in when needed. Returning true marks the message handled, so no
        // default handling runs.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Throwable is caught so that a failing pass never crashes the main thread; the
                // next message simply runs the check again.
                try {
                    // While hy is not logged in, nothing is retried and only the status line below
                    // is logged.
                    if (HyUtils.isHyLogined()) {
                        if (!PhoneManager.getInstance().isAgentClientInited()) {
                            QLog.d(CCPhoneService.class.getSimpleName(), "正在重试init()");
                            // The result comes back through the callback and the handler does not
                            // wait for it. On success, login runs only when needLogin is true.
                            PhoneManager.getInstance().requestConfigAndInit(
                                    new PhoneManager.IPluginCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // 如果未登录,就进行登录
                                            if (PhoneManager.getInstance().needLogin()) {
                                                // A null callback means the outcome of this login is
                                                // not observed here.
                                                PhoneManager.getInstance().login(null);
                                            }
                                            QLog.d("CCPhone", "重试init成功");
                                        }

                                        @Override
                                        public void onFailed(int errCode, String desc) {
                                            // A failed init tears PhoneManager down with
                                            // destroy(true, null); the polling thread keeps
                                            // posting messages, so the check runs again next
                                            // period.
                                            PhoneManager.getInstance().destroy(true, null);
                                            QLog.d("CCPhone", "重试init失败");
                                        }
                                    });
                        } else {// 已初始化成功
                            // Runs on every tick while the client is initialised, not only before
                            // a login.
                            CtripSDKLogManager.getInstance().uploadLogs();

                            // 重新登录前进行一次网络诊断
                            if (PhoneManager.getInstance().needNetDiagno()) {
                                // A one-shot network check runs only when PhoneManager asks for
                                // it.
                                NetStateChecker.checkOnce();
                            }

                            // Both conditions must hold: the SDK is not yet logged in, and
                            // PhoneManager reports that a login is wanted.
                            if (!PhoneManager.getInstance().isSdkLogined()
                                    && PhoneManager.getInstance().needLogin()) {
                                PhoneManager.getInstance().login(new PhoneManager.IPluginCallback() {

                                    @Override
                                    public void onSuccess() {
                                        QLog.d("CCPhone", "登陆成功");
                                    }

                                    @Override
                                    public void onFailed(int errCode, String desc) {
                                        // A failed login is handled exactly like a failed init.
                                        PhoneManager.getInstance().destroy(true, null);
                                    }
                                });
                            }
                        }
                    }
                    // Logged on every tick, whichever branch ran, including when hy is not logged
                    // in.
                    QLog.d("CCPhone_reRegister", (HyUtils.isHyLogined() ? "hy已登陆" : "hy未登陆") + "," + (PhoneManager.getInstance().isSdkLogined() ? "sdk已登陆" : "sdk未登陆"));
                } catch (Throwable e) {
                    QLog.e(e);
                }
                return true;
            }
        });

        // This thread posts one message per period until the service is destroyed, and it runs
        // whether hy is logged in or not.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsDestroyed) {
                    // The handler ignores the message's what value, so 0 only serves to trigger
                    // one pass.
                    mHandler.sendEmptyMessage(0);

                    // Debug builds only. The code counts how often this process id appears in the
                    // output of lsof and ps -t. With counts 57 and 12, the log line is
                    // ["lsof":57],["ps -t":12].
                    if (EnvUtils.isDebugMode()) {
                        try {
                            String cmd1 = "lsof";
                            String cmd2 = "ps -t";
                            String out = SystemUtils.execCommand(cmd1);
                            int count = SystemUtils.calculateCount(out, String.valueOf(android.os.Process.myPid()));
                            String out2 = SystemUtils.execCommand(cmd2);
                            int count2 = SystemUtils.calculateCount(out2, String.valueOf(android.os.Process.myPid()));
                            QLog.d("CCPhone_Status", (String.format("[\"%s\":%d]", cmd1, count)) + "," + (String.format("[\"%s\":%d]", cmd2, count2)));
                        } catch (Throwable e) {
                            QLog.e(e);
                        }
                    }
                    try {
                        // The sleep length is getCheckStatePeriod while PhoneManager's mode flag
                        // is set and getLoopPeriod otherwise. Both are re-read every iteration, so
                        // a period change takes effect after the current sleep.
                        Thread.sleep(PhoneManager.getInstance().isInCtripMode() ? PhoneManager
                                .getInstance().getCheckStatePeriod() : PhoneManager.getInstance()
                                .getLoopPeriod());
                    } catch (InterruptedException e) {
                        QLog.e(e);
                    }
                }
            }
        }).start();
    }


    // 写入文件
    private void writeSysStat() {
        // mkdir creates only the last level, so this relies on the external storage root already
        // existing.
        if (!mLogDir.exists()) {
            mLogDir.mkdir();
        }
        // Each record holds time, CPU usage, running processes and net speed, each ended by CRLF,
        // plus an extra CRLF that leaves a blank line between records.
        String currentTime = InfoUtils.getCurrentTime();
        StringBuilder sb = new StringBuilder();
        sb.append(currentTime);
        sb.append("\r\n");
        sb.append(InfoUtils.collectCpuUsageRate());
        sb.append("\r\n");
        sb.append(InfoUtils.getRunningAppProcessInfo());
        sb.append("\r\n");
        sb.append(InfoUtils.getNetSpeed());
        sb.append("\r\n");
        sb.append("\r\n");
        FileWriter fw = null;
        try {
            // The second argument true opens the file in append mode, so records build up in
            // deviceInfoLog.log instead of overwriting it.
            fw = new FileWriter(new File(mLogDir.getAbsolutePath() + "/deviceInfoLog.log"), true);
            fw.write(sb.toString());
        } catch (FileNotFoundException e) {
            QLog.e(e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when write throws.
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                QLog.e(e);
            }
        }

        // The record is logged even when writing it to the file failed.
        QLog.d("SysStats", sb.toString());
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent may then
     * be null, which is harmless because it is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.d(CCPhoneService.class.getSimpleName(), "onStartCommand()");

        if (!lock.isHeld()) {
            lock.acquire();
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        return START_STICKY;
    }

    /**
     * Returns no binder, so clients cannot bind to this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        QLog.d(CCPhoneService.class.getSimpleName(), "onBind()");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        QLog.d(CCPhoneService.class.getSimpleName(), "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * PhoneManager is torn down before the polling flag is set, and the locks are released last.
     * Each lock is released only if held, because releasing an unheld lock throws.
     */
    @Override
    public void onDestroy() {
        QLog.d(CCPhoneService.class.getSimpleName(), "onDestroy()");
        PhoneManager.getInstance().destroyManager();
        mIsDestroyed = true;
        if (lock.isHeld()) {
            lock.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        super.onDestroy();
    }


    /**
     * Looks up the call info by call id, then switches on the event type. A task is first stored
     * under its extension and is re-keyed to the call id on ALERTING or ORIGINATED. ALERTING,
     * CONNECT, DISCONNECT and CONNECTION_DISCONNECT skip reporting and state updates for
     * consultation tasks, and ORIGINATED reports only for a non-consultation task that is found.
     * HOLD, RETRIEVE and INCOMING always report.
     */
    public void handleEvent(IAgentEvent evt) {
        String ext = "";
        String clientUUID = "";
        AgentCallInfo info = PhoneManager.getInstance().getAgentCallInfo(evt.getCallID());
        if (info != null) {
            clientUUID = info.getClientUUID();
        }
        CallTask task;
        switch (evt.getEventId()) {
            // Example: a task stored under extension "8001" alerts with call id "c1". It is stored
            // under "c1", removed from "8001", and counted.
            case EVT_ALERTING://振铃
                if (info != null) {
                    ext = info.getExt();
                }
                // ext stays empty when the call info is null, and then the lookup uses the empty
                // key.
                task = CallTaskManager.getInstance().getTask(ext);
                // A task found by extension has not been re-keyed yet, so it is moved here;
                // otherwise the code looks for one already stored under the call id.
                if (task != null) {
                    // 判定为被呼
                    task.callId = evt.getCallID();
                    CallTaskManager.getInstance().addTask(evt.getCallID(), task);
                    CallTaskManager.getInstance().removeTask(ext);
                    PhoneManager.getInstance().doCountMark("EVT_ALERTING", JSON.toJSONString(task), "adr_ctrip_phone_evt_alerting_count");
                } else {
                    task = CallTaskManager.getInstance().getTask(evt.getCallID());
                }
                // The action is built before the consultation check, so it is logged in both
                // cases.
                NBCcActionParam alertingAction = (NBCcActionParam) generateActionParam(PhoneManager.PHONE_EVENT_ALERTING, evt);
                // 如果是咨询电话，不上报事件；否则直接上报
                if (task == null || !task.isConsultation) {
                    HyUtils.sendCCActionToHy(alertingAction);
                    HyUtils.saveToLocalStorage("callState", "0");
                    HyUtils.updateCurrentCallToLocalStorage(PhoneManager.getInstance().getAgentCallInfo(evt.getCallID()));
                    // The empty callback means the server response is ignored.
                    NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, alertingAction, new NBBaseTaskCallback() {
                    }, null);
                    // 只有在处理呼出电话（咨询电话）的振铃事件时不更新当前电话状态
                    PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_ALERTING);
                }
                QLog.d("CCPhone_HandleEvent_EVT_ALERTING", JSON.toJSONString(alertingAction));
                break;
            case EVT_CONNECT_CALL://接通
                // The receiver audio mode is set for every connect, consultation calls included.
                PhoneManager.getInstance().setAudioMode(PhoneManager.AUDIO_MODE_RECEIVER);
                NBCcActionParam connectCallAction = (NBCcActionParam) generateActionParam(PhoneManager.PHONE_EVENT_CONNECT, evt);
                task = CallTaskManager.getInstance().getTask(evt.getCallID());
                if (task != null) {
                    task.callId = evt.getCallID();
                    PhoneManager.getInstance().doCountMark("EVT_CONNECT_CALL", JSON.toJSONString(task), "adr_ctrip_phone_evt_connect_count");
                }
                // 如果是咨询电话，不上报事件；否则直接上报
                if (task == null || !task.isConsultation) {
                    HyUtils.sendCCActionToHy(connectCallAction);
                    NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, connectCallAction, new NBBaseTaskCallback() {
                    }, null);
                    PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_CONNECT);
                }
                QLog.d("CCPhone_HandleEvent_EVT_CONNECT_CALL", JSON.toJSONString(connectCallAction));
                break;
            case EVT_DISCONNECT_CALL://结束
                // A disconnect with an empty call id is ignored entirely: audio is not reset and
                // no task is removed.
                if (!TextUtils.isEmpty(evt.getCallID())) {
                    PhoneManager.getInstance().setAudioMode(PhoneManager.AUDIO_MODE_NORMAL);
                    NBCcActionParam disconnectCallAction = (NBCcActionParam) generateActionParam(PhoneManager.PHONE_EVENT_DISCONNECT, evt);
                    task = CallTaskManager.getInstance().getTask(evt.getCallID());
                    if (task != null) {
                        task.callId = evt.getCallID();
                        PhoneManager.getInstance().doCountMark("EVT_DISCONNECT_CALL", JSON.toJSONString(task), "adr_ctrip_phone_evt_disconnect_count");
                    }
                    // 如果是咨询电话，不上报事件；否则直接上报
                    if (task == null || !task.isConsultation) {
                        PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_DISCONNECT);
                        HyUtils.saveToLocalStorage("callState", "1");
                        HyUtils.sendCCActionToHy(disconnectCallAction);
                        NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, disconnectCallAction, new NBBaseTaskCallback() {
                        }, null);
                        HyUtils.resetCurrentCallLocalStroage();
                    }
                    // The task is removed for every disconnect with a call id, consultation or
                    // not, so finished calls do not stay in CallTaskManager.
                    CallTaskManager.getInstance().removeTask(evt.getCallID());
                    QLog.d("CCPhone_HandleEvent_EVT_DISCONNECT_CALL", JSON.toJSONString(disconnectCallAction));
                }
                break;
            // Only local state and storage are updated here; nothing is sent to hy or the server,
            // and the task is not removed.
            case EVT_CONNECTION_DISCONNECT://已挂机
                task = CallTaskManager.getInstance().getTask(evt.getCallID());
                if (task != null) {
                    task.callId = evt.getCallID();
                    PhoneManager.getInstance().doCountMark("EVT_CONNECTION_DISCONNECT", JSON.toJSONString(task), "adr_ctrip_phone_evt_connect_disconnect_count");
                }
                // 如果是咨询电话，不更新通话状态
                if (task == null || !task.isConsultation) {
                    PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_CONNECTION_DISCONNECT);
                    HyUtils.saveToLocalStorage("callState", "1");
                    HyUtils.resetCurrentCallLocalStroage();
                }
                QLog.d("CCPhone_HandleEvent", "EVT_CONNECTION_DISCONNECT callId=" + evt.getCallID());
                break;
            case EVT_SYS_COMUNICATION:
                // A failed cast is caught by the Throwable handler below and logged.
                try {
                    ComunicationEvent e = (ComunicationEvent) evt;
                    ComunicationState s = e.getState();
                    String evtName;
                    String evtDesc;
                    String evtCountName;
                    // Each of the four states is toasted in debug builds, logged and counted; any
                    // other state is ignored.
                    if (ComunicationState.RECONNECT.equals(s)) {
                        evtCountName = "adr_ctrip_phone_evt_communication_reconnect_count";
                        evtName = "EVT_SYS_COMUNICATION_RECONNECT";
                        evtDesc = "RECONNECT：cti断线，sdk内部尝试重连";
                        doCommunicationLog(evtCountName, evtName, evtDesc);
                    } else if (ComunicationState.REINIT.equals(s)) {
                        evtCountName = "adr_ctrip_phone_evt_communication_reinit_count";
                        evtName = "EVT_SYS_COMUNICATION_REINIT";
                        evtDesc = "REINIT：cti断线，sdk内部重连失败，继续重连";
                        doCommunicationLog(evtCountName, evtName, evtDesc);
                    } else if (ComunicationState.FAILED.equals(s)) {
                        evtCountName = "adr_ctrip_phone_evt_communication_failed_count";
                        evtName = "EVT_SYS_COMMUNICATION_FAILED";
                        evtDesc = "FAILED：cti断线，sdk内部重连失败，抛出到应用层";
                        doCommunicationLog(evtCountName, evtName, evtDesc);
                        // FAILED is the only state acted on beyond logging: PhoneManager is
                        // destroyed if its client is initialised.
                        if (PhoneManager.getInstance().isAgentClientInited()) {
                            PhoneManager.getInstance().destroy(true, null);
                        }
                    } else if (ComunicationState.CONNECTTED.equals(s)) {
                        evtCountName = "adr_ctrip_phone_evt_communication_connected_count";
                        evtName = "EVT_SYS_COMMUNICATION_CONNECTTED";
                        evtDesc = "CONNECTTED：cti断线，sdk内部重连成功";
                        doCommunicationLog(evtCountName, evtName, evtDesc);
                    }
                } catch (Throwable e) {
                    QLog.e(e);
                }
                break;
            // The event is reported only when call info exists and a non-consultation task is
            // found under the extension. Consultation tasks stay under the extension key, so a
            // later ALERTING can still find them there.
            case EVT_ORIGINATED_CALL://发起
                NBCcActionParam originatedCallAction = (NBCcActionParam) generateActionParam(PhoneManager.PHONE_EVENT_ORIGINATED, evt);
                if (info != null) {
                    ext = info.getExt();
                    task = CallTaskManager.getInstance().getTask(info.getExt());
                    if (task != null) {
                        // 如果是咨询电话，不上报V2
                        if (!task.isConsultation) {
                            task.callId = evt.getCallID();
                            // The task's clientUuid is set only on this path.
                            task.clientUuid = info.getClientUUID();
                            CallTaskManager.getInstance().addTask(evt.getCallID(), task);
                            CallTaskManager.getInstance().removeTask(ext);
                            PhoneManager.getInstance().doCountMark("EVT_ORIGINATED_CALL", JSON.toJSONString(task), "adr_ctrip_phone_evt_originate_count");

                            HyUtils.sendCCActionToHy(originatedCallAction);
                            NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, originatedCallAction, new NBBaseTaskCallback() {
                            }, null);
                            PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_ORIGINATED);
                        }
                    }
                }
                QLog.d("CCPhone_HandleEvent_EVT_ORIGINATED_CALL", JSON.toJSONString(originatedCallAction));
                break;
            // Reported with no consultation check; the task lookup afterwards serves only the
            // count mark.
            case EVT_RETRIEVE_CALL://保持通话恢复
                NBCcActionParam retrieveCallAction = (NBCcActionParam) generateActionParam(PhoneManager.PHONE_EVENT_RETRIEVE, evt);
                HyUtils.sendCCActionToHy(retrieveCallAction);
                PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_RETRIEVE);
                NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, retrieveCallAction, new NBBaseTaskCallback() {
                }, null);
                task = CallTaskManager.getInstance().getTask(evt.getCallID());
                if (task != null) {
                    task.callId = evt.getCallID();
                    PhoneManager.getInstance().doCountMark("EVT_RETRIEVE_CALL", JSON.toJSONString(task), "adr_ctrip_phone_evt_retrieve_count");
                }
                QLog.d("CCPhone_HandleEvent_EVT_RETRIEVE_CALL", JSON.toJSONString(retrieveCallAction));
                break;
            // Like RETRIEVE, reported without checking for a consultation task.
            case EVT_HOLD_CALL:// 保持通话
                NBCcActionParam holdCallAction = (NBCcActionParam) generateActionParam(PhoneManager.PHONE_EVENT_HOLD, evt);
                HyUtils.sendCCActionToHy(holdCallAction);
                NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, holdCallAction, new NBBaseTaskCallback() {
                }, null);
                PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_HOLD);
                task = CallTaskManager.getInstance().getTask(evt.getCallID());
                if (task != null) {
                    task.callId = evt.getCallID();
                    PhoneManager.getInstance().doCountMark("EVT_HOLD_CALL", JSON.toJSONString(task), "adr_ctrip_phone_evt_hold_count");
                }
                QLog.d("CCPhone_HandleEvent_EVT_HOLD_CALL", JSON.toJSONString(holdCallAction));
                break;
            // The action is built by hand instead of through generateActionParam, so the task and
            // IVR fields stay unset and callType is always incoming.
            case EVT_INCOMING_CALL:// 呼入电话
                // make screen light don't close
                PowerManager.WakeLock mWakelock = PowerUtils.buildWakeLock(this,
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP);
                // With ACQUIRE_CAUSES_WAKEUP, acquiring the lock turns the screen on; it is
                // released right after.
                mWakelock.acquire();
                mWakelock.release();
                KeyguardManager kgManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // Disables the keyguard through a KeyguardLock tagged with the service name
                // string; this needs the DISABLE_KEYGUARD permission.
                kgManager.newKeyguardLock(Context.KEYGUARD_SERVICE).disableKeyguard();

                QLog.d("CCPhone_HandleEvent", "PHONE_EVENT_INCOMING callId=" + evt.getCallID());
                PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_INCOMING);
                IncomingCallEvent incomingEvent = (IncomingCallEvent) evt;
                // 更新Native的通话状态
                HyUtils.saveToLocalStorage("callState", "0");
                // 向Hy上报callEvent
                NBCcActionParam inComingCallAction = new NBCcActionParam();
                inComingCallAction.callEvent = PhoneManager.PHONE_EVENT_INCOMING;
                inComingCallAction.callId = incomingEvent.getCallID();
                inComingCallAction.callType = NBCcActionParam.CALL_TPYE_INCOMING;
                PhoneManager.getInstance().doCountMark("EVT_INCOMING_CALL", JSON.toJSONString(inComingCallAction), "adr_ctrip_phone_evt_incoming_count");
                HyUtils.sendCCActionToHy(inComingCallAction);

                NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, inComingCallAction, new NBBaseTaskCallback() {
                }, null);
                QLog.d("CCPhone_HandleEvent_EVT_INCOMING_CALL", JSON.toJSONString(inComingCallAction));
                // 将当前通话信息写入本地存储
                HyUtils.updateCurrentCallToLocalStorage(PhoneManager.getInstance().getAgentCallInfo(incomingEvent.getCallID()));
                // 直接跳转会呼叫中心页面
                Intent actCallIntent = new Intent(this, CallActivity.class);
                // The flag is required because the activity is started from a service context, not
                // an activity.
                actCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle actIntentBundle = new Bundle();
                actIntentBundle.putString("into_call_act_from_flag", "into_call_act_from_incoming_call");
                // String is Serializable, so putSerializable stores the id and number under the
                // keys the call screen reads.
                actIntentBundle.putSerializable("call_in_call_id", incomingEvent.getCallID());
                actIntentBundle.putSerializable("call_in_phone_number", incomingEvent.getCalling());
                actCallIntent.putExtras(actIntentBundle);
                startActivity(actCallIntent);
                break;
            default:
                // Any other event type is only logged with its id and call id.
                QLog.d("CCPhone_HandleEvent", "UnCkeck evt=" + evt.getEventId() + " callId=" + evt.getCallID());
                break;
        }
    }


    /**
     * Shows a debug toast, logs under a tag ending in evtName, and counts the event with evtDesc
     * as its payload.
     */
    private void doCommunicationLog(String evtCountName, String evtName, String evtDesc) {
        ToastUtils.showDebugToast(evtDesc);
        QLog.d("CCPhone_HandleEvent_" + evtName, evtDesc);
        PhoneManager.getInstance().doCountMark(evtName, evtDesc, evtCountName);
    }

    /**
     * Every respond is treated as a heartbeat; its contents are only logged, never read.
     */
    public void handleRespond(IAgentRespond res) {
        QLog.d("CCPhone_HeartBeat");
    }

    /**
     * 格式化事件参数
     */
    private NBBaseParam generateActionParam(int callEventId, IAgentEvent evt) {
        NBCcActionParam action = new NBCcActionParam();

        // 通过当前任务拿到callId，由于evt拿到的可能是旧的call数据。
        String ext = "";
        // The extension comes from the client's current call only when the client is initialised;
        // otherwise it stays empty and the lookup below uses the empty key.
        if (PhoneManager.getInstance().isAgentClientInited() && PhoneManager.getInstance().getAgentClient().getCurrentCallInfo() != null) {
            ext = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getExt();
        }

        if (CallTaskManager.getInstance().getTask(ext) != null) {
            // Gives a task still stored under the extension the event's call id without re-keying
            // it. The lookups below use the call id as the key.
            CallTaskManager.getInstance().getTask(ext).callId = evt.getCallID();
        }

        action.eventDesc = PhoneManager.getInstance().getEventDesc(callEventId);
        action.callEvent = callEventId;
        action.callId = evt.getCallID();
        action.callTaskNo = CallTaskManager.getInstance().getCallTaskNo(evt.getCallID());
        action.ivrCallId = CallTaskManager.getInstance().getIvrCallId(evt.getCallID());
        action.ivrTaskNo = CallTaskManager.getInstance().getIvrTaskNo(evt.getCallID());
        AgentCallInfo callInfo = PhoneManager.getInstance().getAgentCallInfo(evt.getCallID());
        try {
            if (callInfo != null) {
                // 1: 呼入, 0: 呼出
                action.callType = callInfo.isUAC() ? NBCcActionParam.CALL_TPYE_OUTGOING : NBCcActionParam.CALL_TPYE_INCOMING;
            } else {
                String called = getCalledNo(evt);
                if (!TextUtils.isEmpty(called)) {
                    action.callType = PhoneManager.getInstance().getAgentInfo().getDeviceID().equals(called) ? NBCcActionParam.CALL_TPYE_INCOMING :
                            NBCcActionParam.CALL_TPYE_OUTGOING;
                }
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
        return action;
    }

    /**
     * Reads the called number from six event types; any other event returns an empty string.
     */
    private String getCalledNo(IAgentEvent evt) {
        String number = "";
        if (evt instanceof OriginatedCallEvent) {
            number = ((OriginatedCallEvent) evt).getCalled();
        } else if (evt instanceof AlertingEvent) {
            number = ((AlertingEvent) evt).getCalled();
        } else if (evt instanceof ConnectCallEvent) {
            number = ((ConnectCallEvent) evt).getCalled();
        } else if (evt instanceof ConnectDisconnectEvent) {
            number = ((ConnectDisconnectEvent) evt).getCalled();
        } else if (evt instanceof DisconnectEvent) {
            number = ((DisconnectEvent) evt).getCalled();
        } else if (evt instanceof IncomingCallEvent) {
            number = ((IncomingCallEvent) evt).getCalled();
        }
        return number;
    }


    /**
     * Enters the foreground with the same GRAY_ID as the outer service, then removes the
     * notification and stops itself in the same call.
     */
    public static class KeepService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static class CallingService extends Service {


        /**
         * Phone state and call time are written through CallingBinder.
         */
        private int mPhoneState;
        private long mCallingTime;

        Notification mNotification;

        /**
         * Vibration pattern in milliseconds: wait 800, then vibrate 130. setVibrate takes no
         * repeat index, so it plays once.
         */
        long[] pattern = {
                800, 130,
        };

        @Override
        public void onCreate() {
            super.onCreate();

            // Targets the call screen through an action string rather than an explicit component,
            // and marks the launch as coming from the notification.
            Intent callActivityIntent = new Intent("com.lantalio.atom.nbmphome.act.CallActivity");
            callActivityIntent.putExtra("into_call_act_from_flag", "into_call_act_from_notification");
            callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 99 and flags 0: if a matching PendingIntent already exists, it is
            // reused and its extras are not replaced.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            99,
                            callActivityIntent,
                            0
                    );
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.atom_nbmphome_phone_small_icon);
            // ContextCompat reads the colour on every API level; Context.getColor needs API 23.
            mBuilder.setColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.atom_nbmphome_ic_launcher);
            mBuilder.setLargeIcon(largeIcon);
            mBuilder.setContentIntent(resultPendingIntent)
                    .setContentTitle("示例应用")
                    .setContentText("通话中...")
                    .setVibrate(pattern);
            // Called in onCreate, so the notification is posted once per service instance, not
            // once per start command.
            this.startForeground(CALLING_SERVICE_ID, mBuilder.build());
            QLog.d(CallingService.class.getSimpleName(), "onCreate()");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            QLog.d(CallingService.class.getSimpleName(), "onStartCommand()");
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            QLog.d(CallingService.class.getSimpleName(), "onBind()");
            return null;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            QLog.d(CallingService.class.getSimpleName(), "onUnBind()");
            return super.onUnbind(intent);
        }

        @Override
        public void onDestroy() {
            QLog.d(CallingService.class.getSimpleName(), "onDestroy()");
            super.onDestroy();
        }


        /**
         * A non-static inner class, so its setters write the enclosing CallingService's fields.
         */
        public class CallingBinder extends Binder {
            //提供设置通话状态的接口
            public void setPhoneState(int state) {
                mPhoneState = state;
            }

            public void setCallingTime(long callingTime) {
                mCallingTime = callingTime;
            }
        }

    }
}
