/*
 * Keeps one process-wide controller around a call-center agent SDK client: it loads agent
 * configuration over the network, initialises and logs in the client, and places, answers, holds,
 * mutes and ends calls. initManager must run first, because it stores the application context,
 * starts the CCPhoneThread worker, creates the main-looper MainThreadHandler and starts the
 * network-status thread. Almost every SDK call is wrapped in a CCPhoneApiTask and queued on that
 * worker. Each task reports its outcome through doCountMark, handleFailedInvokeResult and an
 * optional IPluginCallback. Call-state changes go through setPhoneEventState to MainThreadHandler,
 * which drives the floating window, the calling-service binding and the per-second call timer,
 * while handleEvent resets hold, mute and network monitoring when the SDK reports a disconnect.
 */
package com.lantalio.atom.nbmphome.phone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.AgentCallInfo;
import com.ctrip.cti.agent.sdk.AgentInfo;
import com.ctrip.cti.agent.sdk.CtripAgentClient;
import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.IAgentEventListener;
import com.ctrip.cti.agent.sdk.IAgentRespondListener;
import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.MediaType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;
import com.ctrip.cti.agent.sdk.eunm.RingbackOccurType;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.service.CCPhoneService;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.PowerUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The manager is itself an SDK event handler: a successful init registers it with the client next
 * to the caller's listener, so handleEvent sees the client's events once those queued
 * registrations have run.
 */
public final class PhoneManager implements IAgentEventListener {
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    static PhoneManager mSingleInstance;

    /********* 电话事件 *********/
    // 电话事件，去电发出
    public static final int PHONE_EVENT_ORIGINATED = 0;
    // 电话事件，振铃
    public static final int PHONE_EVENT_ALERTING = 1;
    // 电话事件，连接
    public static final int PHONE_EVENT_CONNECT = 2;
    // 电话事件，挂断
    public static final int PHONE_EVENT_DISCONNECT = 3;
    // 电话事件，保持
    public static final int PHONE_EVENT_HOLD = 4;
    // 电话事件，取回
    public static final int PHONE_EVENT_RETRIEVE = 5;
    // 电话事件，状态转换
    public static final int PHONE_EVENT_STATE_CHANGE = 6;
    // 电话事件，来电
    public static final int PHONE_EVENT_INCOMING = 7;
    // 电话事件，底层事件通道断开
    public static final int PHONE_EVENT_COMMUNICATION_DISCONNECT = 8;
    // 电话事件，物理连接断开
    public static final int PHONE_EVENT_CONNECTION_DISCONNECT = 9;

    /**
     * UI-only message codes are negative, so they never collide with the call-event codes 0 to 9
     * that go through the same MainThreadHandler.
     */
    public static final int PHONE_UPDATE_VIEW = -2;
    /**
     * Sent only by ShowToast, with the text in the "UI_TOAST" bundle entry.
     */
    public static final int PHONE_SHOW_TOAST = -3;

    // 通话计时
    public static final int PHONE_TICKING = -4;

    // 通话静音
    public static final int PHONE_TOGGLE_MUTE = -5;

    /********* 用户主动操作事件 *********/
    public static final int SDK_API_INVOKE_EVENT_INIT = 100;
    /**
     * The codes 100 to 118 name which SDK call failed. They are sent as callEvent in
     * handleFailedInvokeResult reports and as the eventId given to IPluginCallback.onFailed, and
     * eventDescDict maps each one to a readable name.
     */
    public static final int SDK_API_INVOKE_EVENT_ANSWER = 101;
    public static final int SDK_API_INVOKE_EVENT_CALL = 102;
    public static final int SDK_API_INVOKE_EVENT_COMPLEX_TRANSFER = 103;
    public static final int SDK_API_INVOKE_EVENT_CONFERENCE = 104;
    public static final int SDK_API_INVOKE_EVENT_CONSULTATION = 105;
    public static final int SDK_API_INVOKE_EVENT_HANGUP = 106;
    public static final int SDK_API_INVOKE_EVENT_INVITE = 107;
    public static final int SDK_API_INVOKE_EVENT_LOGIN = 108;
    public static final int SDK_API_INVOKE_EVENT_LOGOUT = 109;

    public static final int SDK_API_INVOKE_EVENT_NOTREADY = 110;
    public static final int SDK_API_INVOKE_EVENT_READY = 111;
    public static final int SDK_API_INVOKE_EVENT_RETRIEVE = 112;
    public static final int SDK_API_INVOKE_EVENT_SEND_DTMF = 113;
    public static final int SDK_API_INVOKE_EVENT_SET_MUTE = 114;
    public static final int SDK_API_INVOKE_EVENT_STOP_MONITOR = 115;
    public static final int SDK_API_INVOKE_EVENT_STOP_TRANSFER = 116;
    public static final int SDK_API_INVOKE_EVENT_HOLD = 117;
    public static final int SDK_API_INVOKE_EVENT_DESTROY = 118;

    /**
     * Both codes are passed only to IPluginCallback.onFailed by requestConfigAndInit. They sit
     * below the 100 to 118 range, so a callback can tell a configuration failure from an SDK call
     * failure by its code alone.
     */
    public static final int GET_AGENT_INFO_CTRIP_OFF = 98;// 携程外呼渠道关闭
    public static final int GET_AGENT_INFO_FAILED = 99;// 坐席参数获取失败

    /**
     * Used only between netStatusThread, which sends the message, and netStatusHandler, which
     * handles it.
     */
    public static final int UI_GET_NET_STATUS = 1001;

    /**
     * Filled once in the static block at the bottom. Codes that were never put there, such as
     * PHONE_EVENT_CONNECTION_DISCONNECT and the negative UI codes, make getEventDesc return null.
     */
    private static Map<Integer, String> eventDescDict = new HashMap<>();
    /**
     * Mirrors the handlers that addEventListener registered with the client, so that
     * removeEventListener calls the client only for a handler this list holds. It is static and
     * shared across the whole process.
     */
    private static List<IAgentEventListener> eventListeners = new LinkedList<>();
    /**
     * Exists only while a call is being timed: startTick creates it and stopTick cancels it and
     * sets it back to null.
     */
    private Timer timer;
    /**
     * Handlers that receive PHONE_TICKING once a second. The list is created in initManager, so it
     * does not exist before that call. Access to it goes through the synchronized add, remove and
     * send methods.
     */
    private List<Handler> mTickListeners;
    /**
     * Whole seconds of the current call. The timer thread increments it, and it is reset to 0 both
     * when timing starts and when it stops.
     */
    private static long mCallingTime = 0;

    /**
     * Holds the last code passed to setPhoneEventState. This includes UI codes such as
     * PHONE_TOGGLE_MUTE, not only call events.
     */
    private int mPhoneEventState;
    /**
     * Records whether netStatusThread has already called registerThread on the client. A
     * successful destroy clears it, so the thread registers once more after the next init.
     */
    private AtomicBoolean mIsMonitorThreadRegistered = new AtomicBoolean(false);
    /*
	 * ============================================ 全局 sdk
	 * ===============================
	 */

    private CCPhoneThread mCCPhoneThread;

    /**
     * Built on the first init task and not cleared by destroy or destroyManager, so a later init
     * reuses the same instance.
     */
    private CtripAgentClient mPhoneClient = null;
    /**
     * Holds the application context, never the caller's own context. A non-null value also serves
     * as the "already initialised" guard in initManager.
     */
    private Context mContext = null;
    /**
     * Both listeners come from initManager and are only attached to the client after init
     * succeeds.
     */
    private IAgentEventListener mPhoneEventListener = null;
    private IAgentRespondListener mPhoneRespondListener = null;
    private AudioManager audioManager;
    /**
     * Runs on the main looper, so setPhoneEventState and ShowToast can be called from the worker,
     * the timer or any other thread.
     */
    private Handler mUIUpdateHandler = null;

    /**
     * Set after init succeeds and cleared at the end of destroy. addEventListener,
     * removeEventListener, destroy and handleFailedInvokeResult all test it before touching the
     * client.
     */
    private AtomicBoolean mIsAgentClientInited = new AtomicBoolean(false);
    /**
     * Set when init returns an error code. This lets destroy still call client.destroy even though
     * the inited flag is false. It is cleared at the end of every destroy that gets past its
     * guard.
     */
    private AtomicBoolean mIsNeedForceDestroy = new AtomicBoolean(false);
    /**
     * Changed only when hold or retrieve succeeds, and cleared by disconnect events in
     * handleEvent. toggleHold reads it to choose between retrieving and holding.
     */
    private AtomicBoolean isHolded = new AtomicBoolean(false);
    /**
     * Guards startTick so that a second start during a call does not create a second timer, and
     * guards stopTick so that stopping twice is harmless.
     */
    private boolean isTicking = false;
    /**
     * The local view of the mute state. It is flipped only after setMute succeeds, and forced back
     * to false when the call disconnects.
     */
    private AtomicBoolean isMuted = new AtomicBoolean(false);
    private AtomicBoolean mIsSdkLogined = new AtomicBoolean(false);
    /**
     * Set to true right after init succeeds. toggleAgentState flips it after a successful ready or
     * notReady call, and uses it to choose which of the two to call.
     */
    private AtomicBoolean mIsReady = new AtomicBoolean(false);
    private AtomicBoolean mNeedLogin = new AtomicBoolean(true);

    /**
     * Maps a call id to a pair of (packet loss percent, jitter), both stored as strings. It is
     * written by netStatusHandler on the main looper, and an entry stays until removeDumpInfo is
     * called for that id.
     */
    private Map<String, Pair<String, String>> mDumpInfo = new HashMap<>();

    // 坐席信息
    private AgentInfo mAgentInfo;
    /**
     * Starts at INFO and is replaced by the adrCtripLogLevel extension parameter when one is
     * present. The value is handed to PhoneNativeLogWriter when AgentInfo is built.
     */
    private PjsipLogLevel mSdkLogLevel = PjsipLogLevel.INFO;

    /**
     * Starts true. When the needNetDiagnoAdr parameter is present, only the value "1" keeps it
     * true and any other non-empty value turns it off.
     */
    private boolean mNeedNetDiagnoAdr = true;

    /**
     * Both periods default to 5000 and are overwritten from the adrLoopPeriod and
     * adrCtripCheckStatePeriod parameters. Each is parsed as an int and widened to long.
     */
    private long mLoopPeriod = 5000L;
    private long mCheckStatePeriod = 5000L; // 默认

    /**
     * requestConfigAndInit sets this to true only when the agent-info response has status 0 and
     * its channel flag is on. It sets it to false on either of those two refusals. A request error
     * or a parse failure leaves it unchanged.
     */
    private boolean mIsInCtripMode = false;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private PhoneManager() {
    }

    /**
     * Returns null until the first init task has run on the worker.
     */
    public CtripAgentClient getAgentClient() {
        return this.mPhoneClient;
    }

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock stops two racing first callers from each building one.
     */
    public static PhoneManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (PhoneManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new PhoneManager();
                }
            }
        }
        return mSingleInstance;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * 添加PhoneListener
     */
    public void addEventListener(final IAgentEventListener listener) {
        // The registration is queued on the worker rather than done inline. A null listener, or a
        // client that is not yet inited when the task runs, makes the task do nothing. There is no
        // duplicate check, so adding the same listener twice puts it in the list twice.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER) {
            @Override
            public void run() {
                if (mIsAgentClientInited.get() && listener != null) {
                    eventListeners.add(listener);
                    mPhoneClient.addEventHandler(listener);
                }
            }
        });
    }

    /**
     * Also runs on the worker. The listener is detached only if it appears in eventListeners, and
     * one call removes one occurrence from that list.
     */
    public void removeEventListener(final IAgentEventListener listener) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER) {
            @Override
            public void run() {
                if (mIsAgentClientInited.get()) {
                    if (eventListeners.contains(listener)) {
                        mPhoneClient.removeEventHandler(listener);
                        eventListeners.remove(listener);
                    }
                }
            }
        });

    }

    // 设置SDK登录状态
    public void setSdkLoginState(boolean isSdkLogined) {
        // Set to true by a successful login, and to false by a successful logout and by any
        // destroy that gets past its guard.
        this.mIsSdkLogined.set(isSdkLogined);
    }

    // 获取SDK登录状态
    public boolean isSdkLogined() {
        return mIsSdkLogined.get();
    }

    public boolean isAgentClientInited() {
        return this.mIsAgentClientInited.get();
    }

    /**
     * Overrides the flag that init and destroy normally maintain themselves.
     */
    public void setIsAgentClientInited(boolean isInited) {
        this.mIsAgentClientInited.set(isInited);
    }

    /**
     * Set to true on EVT_ORIGINATED_CALL and to false on either disconnect event in handleEvent.
     * netStatusThread parses call dumps only while it is true.
     */
    private AtomicBoolean mIsMonitorNetStatus = new AtomicBoolean(false);

    /**
     * 启动执行SDK调用的后台线程
     */
    public void prepareThread() {
        // Creates and starts a new worker every time it is called. initManager calls it once.
        this.mCCPhoneThread = new CCPhoneThread();
        this.mCCPhoneThread.start();
    }

    public void destroyThread() {
        // After this, every doInBackground call fails on the null thread until prepareThread runs
        // again.
        this.mCCPhoneThread.cancel();
        this.mCCPhoneThread = null;
    }

    /**
     * mContext is not cleared here, so initManager still refuses a second call after the manager
     * has been destroyed.
     */
    public void destroyManager() {
        // These removals are queued while the thread is cancelled right after; cancel() drops
        // them unless the thread has already taken them.
        this.removeEventListener(this);
        this.removeEventListener(this.mPhoneEventListener);
        destroyThread();
        // The client exists only once init() has run.
        if (getAgentClient() != null) {
            getAgentClient().removeRespondHandler(this.mPhoneRespondListener);
        }
    }

    /**
     * Must run before any other method that queues work or posts to the UI, since it creates the
     * worker thread, the tick list and mUIUpdateHandler. It also starts netStatusThread, which a
     * Thread may do only once; the mContext guard makes sure this body runs only once.
     */
    public void initManager(Context c, IAgentEventListener phoneEventListener,
            IAgentRespondListener phoneRespondListener) {
        // Only a non-null mContext counts as initialised. A run that threw earlier, before
        // mContext was set, can therefore be retried.
        if (mContext != null) {
            throw new RuntimeException("PhoneManager不允许多次初始化");
        }
        // Writes a system setting, which needs the settings write permission. If it is denied,
        // this throws before the thread starts and mContext is set, so initManager can be retried.
        Settings.System.putInt(c.getContentResolver(), "wifi_sleep_policy", Settings.System.WIFI_SLEEP_POLICY_NEVER);
        // The worker starts before mContext is set. Tasks read mContext only when they run, and
        // none are queued until this method returns.
        prepareThread();
        this.mContext = c.getApplicationContext();
        this.audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mTickListeners = new ArrayList<Handler>();
        this.mPhoneEventListener = phoneEventListener;
        this.mPhoneRespondListener = phoneRespondListener;
        this.mUIUpdateHandler = new MainThreadHandler(Looper.getMainLooper());
        // The main handler also receives PHONE_TICKING, and handles it by pushing the elapsed time
        // to the floating window.
        this.addTickListener(this.mUIUpdateHandler);
        // From here on the thread polls about once a second, for as long as the process lives.
        netStatusThread.start();
    }

    /**
     * Receiver mode turns the speaker off and uses MODE_IN_COMMUNICATION on API 11 and later, or
     * MODE_IN_CALL below that. Speaker mode uses MODE_NORMAL with the speaker on. Normal mode sets
     * MODE_NORMAL and leaves the speaker setting as it was. Any other value changes nothing.
     */
    public void setAudioMode(int mode) {
        if (mode == PhoneManager.AUDIO_MODE_RECEIVER) {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION); // MODE_IN_COMMUNICATION
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        } else if (mode == PhoneManager.AUDIO_MODE_SPEAKER) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else if (mode == PhoneManager.AUDIO_MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Fetches the agent configuration, applies its tunables, checks that the account may place
     * calls, builds an AgentInfo and queues init. The callback may be null. Every failure path
     * before init reports GET_AGENT_INFO_FAILED or GET_AGENT_INFO_CTRIP_OFF. Once init is queued,
     * its own task reports success or failure to the same callback.
     */
    public void requestConfigAndInit(final IPluginCallback callback) {
        NetworkManager.startRequest(getInstance().getContext(), NBServiceMap.NB_CC_GET_AGENT_INFO,
                new NBBaseParam(), new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
                        super.onMsgResult(conductor, fromCache);

                        String resultStr = "";
                        try {
                            // The response body arrives as raw bytes and is decoded with the
                            // platform default charset before it is parsed as JSON.
                            resultStr = new String((byte[]) conductor.getResult());
                            QLog.d("CCPhone_ReLogin", resultStr);
                            NBCcGetAgentInfoResult result = JSON.parseObject(resultStr,
                                    NBCcGetAgentInfoResult.class);
                            // A null parse result ends the request. The callback, the debug toast
                            // and the log line all sit inside the null check on callback.
                            if (result == null) {
                                if (callback != null) {
                                    callback.onFailed(GET_AGENT_INFO_FAILED,
                                            "agent info 请求失败！");
                                    ToastUtils.showDebugToast("坐席信息请求失败");
                                    QLog.d("CCPhone_ReLogin",
                                            "agent info 请求失败！");
                                }
                                return;
                            }

                            // The user number is set in its own try block, so a missing data
                            // object or field is logged and the steps below still run.
                            try {
                                String userNo = result.data.mallUserId;
                                HyUtils.setUserNo(userNo);
                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }

                            // 保存配置信息
                            try {
                                String loopPeriodStr = result.data.getExtParamValue("adrLoopPeriod");
                                String checkStatePeriodStr = result.data
                                        .getExtParamValue("adrCtripCheckStatePeriod");
                                String sdkLogLevelStr = result.data
                                        .getExtParamValue("adrCtripLogLevel");
                                // A non-numeric value throws NumberFormatException, which is
                                // caught below, and the settings after it in this block keep their
                                // previous values. For example, adrLoopPeriod "abc" leaves all
                                // three values unchanged. These tunables, like the diagnosis flag
                                // below, are applied before the status check, so they take effect
                                // even when the account is refused.
                                if (!TextUtils.isEmpty(loopPeriodStr)) {
                                    mLoopPeriod = Integer.valueOf(loopPeriodStr);
                                }
                                if (!TextUtils.isEmpty(checkStatePeriodStr)) {
                                    mCheckStatePeriod = Integer.valueOf(checkStatePeriodStr);
                                }
                                if (!TextUtils.isEmpty(sdkLogLevelStr)) {
                                    mSdkLogLevel = PjsipLogLevel
                                            .fromInt(Integer.valueOf(sdkLogLevelStr));
                                }
                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }

                            // 保存配置信息
                            try {
                                String needNetDiagnoAdr = result.data
                                        .getExtParamValue("needNetDiagnoAdr");
                                if (!TextUtils.isEmpty(needNetDiagnoAdr)) {
                                    // "1" turns diagnosis on and any other non-empty value turns
                                    // it off, while an absent or empty value keeps the current
                                    // setting.
                                    mNeedNetDiagnoAdr = "1".equals(needNetDiagnoAdr);
                                }
                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }

                            // A non-zero status refuses the account. It is counted under the
                            // config-lost monitor key, and the channel-mode flag is cleared.
                            if (result.status != 0) {
                                if (callback != null) {
                                    ToastUtils.showDebugToast(result.message);
                                    callback.onFailed(GET_AGENT_INFO_FAILED,
                                            result.message);
                                }

                                mIsInCtripMode = false;
                                PhoneManager.getInstance().doCountMark("账户配置异常",
                                        "坐席信息未配置",
                                        WATCHER_KEYS.MONITOR_KEY_ACCOUNT_CTRIP_CONFIG_LOST);
                                return;
                            }

                            // With status 0 but the channel flag off, the callback's message also
                            // carries the raw response text, so the full payload can be seen in
                            // the failure report.
                            if (!result.data.isCtripCall) {
                                QLog.d("CCPhone_ReLogin", "携程外呼渠道关闭");
                                ToastUtils.showDebugToast("携程外呼渠道关闭");
                                if (callback != null) {
                                    callback.onFailed(GET_AGENT_INFO_CTRIP_OFF,
                                            "携程外呼渠道关闭" + resultStr);
                                }

                                mIsInCtripMode = false;
                                PhoneManager.getInstance().doCountMark("账户配置异常",
                                        "坐席Agent非携程",
                                        WATCHER_KEYS.MONITOR_KEY_ACCOUNT_NOT_IN_CTRIP_AGENT);
                                return;
                            }

                            // Reaching this line means both checks passed. Only this path sets the
                            // channel-mode flag and goes on to build an AgentInfo.
                            mIsInCtripMode = true;

                            // 网络诊断
                            try {
                                String pingTarget1 = result.data.getExtParamValue("pingTarget1");
                                String pingTarget2 = result.data.getExtParamValue("pingTarget2");
                                String pingTarget3 = result.data.getExtParamValue("pingTarget3");

                                String tcpTargetHost = result.data
                                        .getExtParamValue("tcpTargetHost");
                                String tcpTargetPort = result.data
                                        .getExtParamValue("tcpTargetPort");
                                // The three ping targets and the TCP host and port are passed
                                // exactly as read, including null for any parameter the response
                                // lacks. A failure here is logged and does not stop init.
                                NetStateChecker.addPingTarget(pingTarget1, pingTarget2, pingTarget3);
                                NetStateChecker.setTcpTarget(tcpTargetHost, tcpTargetPort);

                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }

                            AgentInfo agentInfo = new AgentInfo();
                            agentInfo.setProtocolVersion(ProtocolVersion.BASE_SECURITY);
                            agentInfo.setPort(result.data.ccServerPort);
                            agentInfo.setAgentID(result.data.agentId);
                            agentInfo.setAgentPassword(result.data.agentPassword);
                            agentInfo.setDeviceID(result.data.deviceId);
                            agentInfo.setSipPassword(result.data.devicePassword);
                            agentInfo.setIp(result.data.ccServerIp);
                            agentInfo.setRegistrar(
                                    result.data.sipServerIp + ":" + result.data.sipServerPort);
                            // The native log writer uses the log level settled above and the
                            // external-storage root as its base directory.
                            PhoneNativeLogWriter phoneNativeLogWriter = new PhoneNativeLogWriter(PhoneManager.this.mSdkLogLevel,
                                    Environment.getExternalStorageDirectory().getAbsolutePath());
                            agentInfo.setAgentLogWriter(phoneNativeLogWriter);
                            // This only queues the init task. The callback hears the outcome
                            // later, from the worker thread.
                            init(agentInfo, callback);
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                            if (callback != null) {
                                callback.onFailed(GET_AGENT_INFO_FAILED,
                                        "agent info 解析失败！ " + resultStr);
                            }
                            ToastUtils.showDebugToast("坐席信息请求失败");
                            QLog.d("CCPhone_ReLogin", "agent info 解析失败！");
                        }
                    }

                    @Override
                    public void onMsgError(AbsConductor conductor, boolean fromCache) {
                        super.onMsgError(conductor, fromCache);
                        if (callback != null) {
                            ToastUtils.showDebugToast("坐席信息请求失败");
                            callback.onFailed(GET_AGENT_INFO_FAILED,
                                    "agent info 请求失败！");
                        }
                        QLog.d("CCPhone_ReLogin", "agent info 请求失败！");
                    }
                }, null);
    }

    /**
     * Does nothing but log and toast if the client is already inited, and the callback is not
     * called on that path. Otherwise it creates the client if needed, calls the blocking SDK init,
     * and on success registers the listeners, sets volumes and ringback, and calls onSuccess.
     */
    public void init(final AgentInfo agentInfo, final IPluginCallback callBack) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_INIT) {
            public void run() {
                if (!isAgentClientInited()) {
                    // Uses the same class-level monitor as getInstance and the hold, retrieve and
                    // toggleAgentState tasks, so those never overlap the client setup.
                    synchronized (PhoneManager.class) {
                        if (PhoneManager.this.mPhoneClient == null) {
                            PhoneManager.this.mPhoneClient = new CtripAgentClient(mContext);
                        }
                        String logStr = "init() " + agentInfo.getAgentID() + "-"
                                + agentInfo.getDeviceID() + "-" + agentInfo.getIp() + "-"
                                + agentInfo.getPort() + "-" + agentInfo.getRegistrar();
                        try {
                            long start = System.currentTimeMillis();
                            QLog.d("CCPhone_SDK_Api", logStr);
                            // Blocks the worker until the SDK finishes. The elapsed time is logged
                            // in seconds, so a 1530 ms init logs "1.53".
                            ErrorCodeType errorCode = PhoneManager.this.mPhoneClient
                                    .init(agentInfo, null);
                            long end = System.currentTimeMillis();
                            QLog.d("CCPhone_SDK_Api",
                                    "init() delay" + String.valueOf(((end - start) / 1000.0f)));
                            ToastUtils.showDebugToast("init " + errorCode.getDescription());
                            QLog.d("CCPhone_SDK_Api",
                                    "init " + errorCode.getDescription());
                            if (errorCode.equals(ErrorCodeType.SUCCESS)) {
                                // The flag must be set before the two addEventListener calls
                                // below. Those queued tasks check it when they run and would
                                // silently skip registration if it were still false.
                                mIsAgentClientInited.set(true);
                                addEventListener(PhoneManager.this.mPhoneEventListener);
                                addEventListener(PhoneManager.this);
                                mPhoneClient.addRespondHandler(PhoneManager.this.mPhoneRespondListener);
                                PhoneManager.this.mIsReady.set(true);
                                mAgentInfo = agentInfo;
                                // Both input and output volume are set to 100, and ringback is
                                // turned off for both the alerting and the outbound-call cases.
                                PhoneManager.getInstance().getAgentClient()
                                        .setVolume(MediaType.INPUT, 100);
                                PhoneManager.getInstance().getAgentClient()
                                        .setVolume(MediaType.OUTPUT, 100);
                                PhoneManager.getInstance().getAgentClient().setRingback(RingbackOccurType.RINGBACK_ALERTING,
                                        false);
                                PhoneManager.getInstance().getAgentClient().setRingback(RingbackOccurType.RINGBACK_OUTCALL,
                                        false);
                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                                PhoneManager.getInstance().doCountMark("init()成功",
                                        logStr + " elapsed="
                                                + String.valueOf(((end - start) / 1000.0f)),
                                        WATCHER_KEYS.INIT_SUCCESS);
                            } else {
                                PhoneManager.getInstance().doCountMark("init()失败",
                                        errorCode.getDescription() + " " + logStr,
                                        WATCHER_KEYS.INIT_FAILED);
                                // Marks the failed client for destruction, so a later destroy
                                // tears it down even though the inited flag stayed false.
                                mIsNeedForceDestroy.set(true);
                                if (callBack != null) {
                                    callBack.onFailed(SDK_API_INVOKE_EVENT_INIT,
                                            errorCode.getDescription());
                                }
                                handleFailedInvokeResult(errorCode.getDescription(),
                                        SDK_API_INVOKE_EVENT_INIT);
                            }
                        } catch (Throwable throwable) {
                            // An exception from the SDK is reported to the server and the
                            // callback, but it does not set the force-destroy flag, unlike an
                            // error code.
                            handleFailedInvokeResult(throwable.getMessage(),
                                    SDK_API_INVOKE_EVENT_INIT);
                            PhoneManager.getInstance().doCountMark("init()失败",
                                    logStr + throwable.getMessage(),
                                    WATCHER_KEYS.INIT_FAILED);
                            if (callBack != null) {
                                callBack.onFailed(SDK_API_INVOKE_EVENT_INIT,
                                        throwable.getMessage());
                            }
                        }
                    }
                } else {
                    QLog.d("CCPhone_SDK_Api", "init 请勿重复init");
                    ToastUtils.showDebugToast("init 请勿重复init");
                }
            }
        });
    }

    /**
     * Runs on the worker as a plain call with no callback. Its result is only toasted and logged,
     * and exceptions are logged but never reported to the server.
     */
    public void invite(final String dnis, final String uui, final String ext) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_INVITE) {
            @Override
            public void run() {
                try {
                    QLog.d("CCPhone_SDK_Api",
                            "call() " + dnis + "-" + uui + "-" + ext);
                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.invite(dnis, uui,
                            ext);
                    ToastUtils.showDebugToast("login " + errorCode.getDescription());
                    QLog.d("CCPhone_SDK_Api", "invite " + errorCode.getDescription());
                } catch (Throwable throwable) {
                    QLog.e(throwable);
                }
            }
        });
    }

    /**
     * Success marks the SDK as logged in, resets callState to "1", starts monitoring and calls
     * onSuccess. An existing station login triggers logout and then a retry. Any other code, or an
     * exception, is counted, reported and passed to onFailed.
     */
    public void login(final IPluginCallback callBack) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_LOGIN) {
            @Override
            public void run() {
                try {
                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.login();
                    ToastUtils.showDebugToast("login " + errorCode.getDescription());
                    QLog.d("CCPhone_SDK_Api", "login " + errorCode.getDescription());
                    if (ErrorCodeType.SUCCESS.equals(errorCode)) {
                        PhoneManager.getInstance().setSdkLoginState(true);
                        PhoneManager.getInstance().doCountMark("login()成功",
                                errorCode.getDescription(), WATCHER_KEYS.LOGIN_SUCCESS);
                        HyUtils.saveToLocalStorage("callState", "1"); // 重置呼叫状态
                        // Monitoring starts only after a successful login. logout stops it again
                        // with stopMonitor.
                        mPhoneClient.monitor();
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    } else if (ErrorCodeType.RSN_EXIST_STATION_LOGIN.equals(errorCode)) {
                        PhoneManager.getInstance().doMark("login()已登陆，重新登陆",
                                errorCode.getDescription());
                        // 已登录需要logout
                        logout(true, new IPluginCallback() {
                            @Override
                            public void onSuccess() {
                                PhoneManager.this.login(callBack);
                            }

                            @Override
                            public void onFailed(int code, String errInfo) {
                                if (callBack != null) {
                                    callBack.onFailed(code, errInfo);
                                }
                            }
                        });
                        try {
                            // After queuing the logout, this holds the worker for 1 s. An
                            // interrupt is only logged.
                            Thread.sleep(1000);
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }

                    } else {
                        PhoneManager.getInstance().doCountMark("login()失败",
                                errorCode.getDescription(), WATCHER_KEYS.LOGIN_FAILED);
                        handleFailedInvokeResult(errorCode.getDescription(),
                                SDK_API_INVOKE_EVENT_LOGIN);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_LOGIN,
                                    errorCode.getDescription());
                        }
                    }
                } catch (Throwable throwable) {
                    PhoneManager.getInstance().doCountMark("login()失败",
                            throwable.getMessage(),
                            WATCHER_KEYS.LOGIN_FAILED);
                    handleFailedInvokeResult(throwable.getMessage(),
                            SDK_API_INVOKE_EVENT_LOGIN);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_LOGIN,
                                throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Searches the client's calls in order for the first whose non-empty call id equals callId. An
     * empty callId returns null at once. If no call matches, or iteration throws, the result is
     * also null.
     */
    public AgentCallInfo getAgentCallInfo(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return null;
        }
        List<AgentCallInfo> infoList = getInstance().getAgentClient().getAllCallInfo();
        AgentCallInfo callInfo = null;
        try {
            for (AgentCallInfo tmpInfo : infoList) {
                if (!TextUtils.isEmpty(tmpInfo.getCallID()) && tmpInfo.getCallID().equals(callId)) {
                    callInfo = tmpInfo;
                    break;
                }
            }
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }
        return callInfo;
    }

    /**
     * Stores a CallTask under a millisecond-timestamp key before dialing, and passes the same key
     * to the SDK as ext, which ties the call to its task. The outcome is then counted under a
     * monitor key chosen by the error type, reported on failure, and passed to the callback.
     */
    public void call(final String dnis, final String uui, final String callTaskNo, final NBCcGetCidResult.CidInfo cidInfo,
                     final String smartTipsUrl, final String productIntroUrl, final String qaUrl, final IPluginCallback callBack) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CALL) {
            @Override
            public void run() {
                // The current time in milliseconds as a string. Two calls made within the same
                // millisecond would get the same key.
                final String ext = String.valueOf(System.currentTimeMillis());
                String logStr = "call() " + dnis + "-" + uui + "-" + ext;
                try {
                    QLog.d("CCPhone_SDK_Api", logStr);
                    CallTask task = new CallTask.Builder().setDnis(dnis).setCallTaskNo(callTaskNo)
                            .setCidInfo(cidInfo).setTipsUrl(smartTipsUrl, productIntroUrl, qaUrl).build();
                    // The task is stored before the SDK call, so it exists whatever call()
                    // returns.
                    CallTaskManager.getInstance().addTask(ext, task);
                    NetStateChecker.addTaskInfo(dnis, task);

                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.call(dnis, uui, ext);
                    // Failed calls are split into timeout, link-not-up and all other codes, each
                    // counted under its own key. All of them then share the same report and
                    // callback path.
                    if (!ErrorCodeType.SUCCESS.equals(errorCode)) {
                        if (ErrorCodeType.RSN_FUNCTION_TIMEOUT.equals(errorCode)) {
                            PhoneManager.getInstance().doCountMark("call()失败",
                                    errorCode.getDescription() + " " + logStr,
                                    WATCHER_KEYS.CALL_FAILED_TIMEOUT);
                        } else if (ErrorCodeType.RSN_LINK_NOT_UP.equals(errorCode)) {
                            PhoneManager.getInstance().doCountMark("call()失败",
                                    errorCode.getDescription() + " " + logStr,
                                    WATCHER_KEYS.CALL_FAILED_LINK_NOT_UP);
                        } else {
                            PhoneManager.getInstance().doCountMark("call()失败",
                                    errorCode.getDescription() + " " + logStr,
                                    WATCHER_KEYS.CALL_FAILED_OTHER);
                        }
                        handleFailedInvokeResult(errorCode.getDescription(), SDK_API_INVOKE_EVENT_CALL);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CALL, errorCode.getDescription());
                        }
                    } else {
                        PhoneManager.getInstance().doCountMark("call()成功",
                                errorCode.getDescription() + " " + logStr,
                                WATCHER_KEYS.CALL_SUCCESS);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                    QLog.d("CCPhone_SDK_Api", "call()" + errorCode.getDescription());
                    ToastUtils.showDebugToast("call " + errorCode.getDescription());
                } catch (Throwable throwable) {
                    // An exception whose message contains "8194" is counted under its own key, and
                    // every other exception goes to the general exception key. A null message
                    // falls into the general case.
                    String errorStr = throwable.getMessage();
                    // 错误码 8194 单独统计
                    if (errorStr != null && errorStr.contains("8194")) {
                        PhoneManager.getInstance().doCountMark("call()失败", errorStr + logStr,
                                WATCHER_KEYS.CALL_FAILED_8194);
                    } else {
                        PhoneManager.getInstance().doCountMark("call()失败", errorStr + logStr,
                                WATCHER_KEYS.CALL_FAILED_EXCEPTION);
                    }
                    handleFailedInvokeResult(throwable.getMessage(), SDK_API_INVOKE_EVENT_CALL);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CALL, throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 重登录
     */
    public void reInit(IPluginCallback callback) {
        // Performs no teardown first: it only logs under the service's tag and runs the full
        // configuration request again, which queues init.
        QLog.d(CCPhoneService.class.getSimpleName(), "正在尝试reRegister()");
        PhoneManager.getInstance().requestConfigAndInit(callback);
    }

    /**
     * Returns null when no sample was stored for the call. Otherwise first is the packet-loss
     * percent and second is the jitter, both as the strings netStatusHandler stored.
     */
    public Pair<String, String> getDumpInfo(String callId) {
        Pair<String, String> pair = null;
        if (mDumpInfo != null) {
            pair = mDumpInfo.get(callId);
        }
        return pair;
    }

    /**
     * Overwrites any earlier sample for the same call, so only the latest reading is kept.
     */
    public void updateDumpInfo(String callId, String pkgLoss, String jitter) {
        if (mDumpInfo != null) {
            mDumpInfo.put(callId, new Pair<String, String>(pkgLoss, jitter));
        }
    }

    public void removeDumpInfo(String callId) {
        if (mDumpInfo != null) {
            mDumpInfo.remove(callId);
        }
    }

    public boolean isMuted() {
        return isMuted.get();
    }

    public boolean isHolded() {
        return isHolded.get();
    }

    /**
     * Ends the current call, through hangupClient when the current call has a client UUID and
     * through plain hangup otherwise. Whatever happens, the finally block switches audio back to
     * normal, posts PHONE_EVENT_DISCONNECT and resets the call state in local storage.
     */
    public void hangUp() {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_HANGUP) {
            @Override
            public void run() {
                String callId = null;
                String taskJsonStr = null;
                // The call id and task JSON are gathered only for the log. They are fetched in a
                // separate try, so having no current call leaves them null without blocking the
                // hangup.
                try {
                    callId = getAgentClient().getCurrentCallInfo().getCallID();
                    taskJsonStr = JSON.toJSONString(CallTaskManager.getInstance().getTask(callId));
                } catch (Throwable throwable) {
                    QLog.e(throwable);
                }
                try {
                    String clientId = null;
                    // A failure reading the client UUID is swallowed, and the empty id then
                    // selects plain hangup().
                    try {
                        clientId = getAgentClient().getCurrentCallInfo().getClientUUID();
                    } catch (Throwable throwable) {

                    }
                    ErrorCodeType errorCode = null;
                    try {
                        if (TextUtils.isEmpty(clientId)) {
                            errorCode = PhoneManager.this.mPhoneClient.hangup();
                        } else {
                            errorCode = PhoneManager.this.mPhoneClient.hangupClient(clientId);
                        }

                        if (!ErrorCodeType.SUCCESS.equals(errorCode)) {
                            handleFailedInvokeResult(errorCode.getDescription(),
                                    SDK_API_INVOKE_EVENT_HANGUP);
                            PhoneManager.getInstance().doCountMark("hangUp()失败",
                                    errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                    WATCHER_KEYS.HANGUP_FAILED);
                        } else {
                            PhoneManager.getInstance().doCountMark("hangUp()成功", errorCode.getDescription()
                                            + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                    WATCHER_KEYS.HANGUP_SUCCESS);
                        }
                        ToastUtils.showDebugToast("hangUp " + errorCode.getDescription());
                        QLog.d("CCPhone_SDK_Api", "hangUp " + errorCode.getDescription());
                    } catch (Throwable throwable) {
                        PhoneManager.getInstance().doCountMark("hangUp()失败",
                                throwable.getMessage() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                WATCHER_KEYS.HANGUP_FAILED);
                        handleFailedInvokeResult(throwable.getMessage(),
                                SDK_API_INVOKE_EVENT_HANGUP);
                        // On an exception, DISCONNECT is posted here and again by the finally
                        // block, so the UI handler receives it twice.
                        PhoneManager.getInstance().setPhoneEventState(
                                PhoneManager.PHONE_EVENT_DISCONNECT);
                    }
                } finally {
                    // This runs on success, failure and exception alike, so the local call state
                    // always ends as disconnected.
                    PhoneManager.getInstance().setAudioMode(PhoneManager.AUDIO_MODE_NORMAL);
                    PhoneManager.getInstance().setPhoneEventState(
                            PhoneManager.PHONE_EVENT_DISCONNECT);
                    HyUtils.saveToLocalStorage("callState", "1");
                    HyUtils.resetCurrentCallLocalStroage();
                }
            }
        });
    }

    /**
     * The choice is made from isHolded at the moment of this call, not when the queued task later
     * runs.
     */
    public void toggleHold() {
        if (isHolded.get()) {
            retrieve();
        } else {
            hold();
        }
    }

    /**
     * 保持
     */
    public void hold() {
        // isHolded becomes true only when the SDK reports success. On failure the flag is left as
        // it was and the error is reported.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_HOLD) {
            public void run() {
                synchronized (PhoneManager.class) {
                    String callId = null;
                    String taskJsonStr = null;
                    try {
                        callId = getAgentClient().getCurrentCallInfo().getCallID();
                        taskJsonStr = JSON.toJSONString(CallTaskManager.getInstance().getTask(callId));
                    } catch (Throwable throwable) {
                        QLog.e(throwable);
                    }
                    try {
                        ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.hold();
                        if (ErrorCodeType.SUCCESS.equals(errorCode)) {
                            PhoneManager.getInstance().doCountMark("hold()成功",
                                    errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                    WATCHER_KEYS.HOLD_SUCCESS);
                            PhoneManager.this.isHolded.set(true);
                        } else {
                            PhoneManager.getInstance().doCountMark("hold()失败",
                                    errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                    WATCHER_KEYS.HOLD_FAILED);
                            handleFailedInvokeResult(errorCode.getDescription(),
                                    SDK_API_INVOKE_EVENT_HOLD);
                        }
                        QLog.d("CCPhone_SDK_Api", "hold " + errorCode.getDescription());
                        ToastUtils.showDebugToast("hold " + errorCode.getDescription());
                    } catch (Throwable throwable) {
                        PhoneManager.getInstance().doCountMark("hold()失败",
                                throwable.getMessage() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                WATCHER_KEYS.HOLD_FAILED);
                        handleFailedInvokeResult(throwable.getMessage(),
                                SDK_API_INVOKE_EVENT_HOLD);
                    }
                }
            }
        });
    }

    /**
     * 取回
     */
    public void retrieve() {
        // The mirror of hold: isHolded is cleared only on success, and the same class-level lock
        // is held for the whole call.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_RETRIEVE) {
            public void run() {
                synchronized (PhoneManager.class) {
                    String callId = null;
                    String taskJsonStr = null;
                    try {
                        callId = getAgentClient().getCurrentCallInfo().getCallID();
                        taskJsonStr = JSON.toJSONString(CallTaskManager.getInstance().getTask(callId));
                    } catch (Throwable throwable) {
                        QLog.e(throwable);
                    }
                    try {
                        ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.retrieve();
                        if (ErrorCodeType.SUCCESS.equals(errorCode)) {
                            PhoneManager.this.isHolded.set(false);
                            PhoneManager.getInstance().doCountMark("retrieve()成功",
                                    errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                    WATCHER_KEYS.RETRIEVE_SUCCESS);
                        } else {
                            PhoneManager.getInstance().doCountMark("retrieve()失败",
                                    errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                    WATCHER_KEYS.RETRIEVE_FAILED);
                            handleFailedInvokeResult(errorCode.getDescription(),
                                    SDK_API_INVOKE_EVENT_RETRIEVE);
                        }
                        QLog.d("CCPhone_SDK_Api", "retrieve " + errorCode.getDescription());
                        ToastUtils.showDebugToast("retrieve " + errorCode.getDescription());
                    } catch (Throwable throwable) {
                        PhoneManager.getInstance().doCountMark("retrieve()失败",
                                throwable.getMessage() + ",callId=" + callId + ",taskInfo=" + taskJsonStr,
                                WATCHER_KEYS.RETRIEVE_FAILED);
                        handleFailedInvokeResult(throwable.getMessage(),
                                SDK_API_INVOKE_EVENT_RETRIEVE);
                    }
                }
            }
        });
    }

    /**
     * On success this posts PHONE_EVENT_CONNECT. MainThreadHandler handles that by showing the
     * connected window and starting the call timer.
     */
    public void answer(final IPluginCallback callBack) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_ANSWER) {
            @Override
            public void run() {
                try {
                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.answer();
                    if (!ErrorCodeType.SUCCESS.equals(errorCode)) {
                        PhoneManager.getInstance().doCountMark("answer()失败",
                                errorCode.getDescription(),
                                WATCHER_KEYS.ANSWER_FAILED);
                        handleFailedInvokeResult(errorCode.getDescription(),
                                SDK_API_INVOKE_EVENT_ANSWER);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_ANSWER,
                                    errorCode.getDescription());
                        }
                    } else {
                        PhoneManager.getInstance().doCountMark("answer()成功",
                                errorCode.getDescription(),
                                WATCHER_KEYS.ANSWER_SUCCESS);
                        PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_CONNECT);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                    QLog.d("CCPhone_SDK_Api", "answer " + errorCode.getDescription());
                    ToastUtils.showDebugToast("answer " + errorCode.getDescription());
                } catch (Throwable throwable) {
                    PhoneManager.getInstance().doCountMark("answer()失败",
                            throwable.getMessage(),
                            WATCHER_KEYS.ANSWER_FAILED);
                    handleFailedInvokeResult(throwable.getMessage(),
                            SDK_API_INVOKE_EVENT_ANSWER);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_ANSWER, throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A plain logout, queued through the normal addApiTask path.
     */
    public void logout(final IPluginCallback callback) {
        logout(false, callback);
    }

    /**
     * On success it stops monitoring, calls onSuccess and only then marks the SDK as logged out.
     * On failure it queues destroy(true, null) with clearTopAndAdd before reporting, so the client
     * is torn down even though logout failed.
     */
    public void logout(boolean clearTopAndAdd, final IPluginCallback callBack) {
        doInBackground(clearTopAndAdd, new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_LOGOUT) {
            @Override
            public void run() {
                try {
                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient.logout();
                    QLog.d("CCPhone_SDK_Api", "logout " + errorCode.getDescription());
                    ToastUtils.showDebugToast("logout " + errorCode.getDescription());
                    if (ErrorCodeType.SUCCESS.equals(errorCode)) {
                        PhoneManager.getInstance().doCountMark("logout()成功",
                                errorCode.getDescription(), WATCHER_KEYS.LOGOUT_SUCCESS);
                        mPhoneClient.stopMonitor();
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        // 标记SDK未登录
                        PhoneManager.getInstance().setSdkLoginState(false);
                    } else {
                        PhoneManager.getInstance().doCountMark("logout()失败",
                                errorCode.getDescription(),
                                WATCHER_KEYS.LOGOUT_FAILED);
                        // The destroy is queued from inside the worker and passes no callback, so
                        // its own outcome reaches only the monitors and the server report.
                        PhoneManager.getInstance().destroy(true, null);
                        handleFailedInvokeResult(errorCode.getDescription(),
                                SDK_API_INVOKE_EVENT_LOGOUT);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_LOGOUT,
                                    errorCode.getDescription());
                        }
                    }
                } catch (Throwable th) {
                    PhoneManager.getInstance().doCountMark("logout()失败",
                            th.getMessage(),
                            WATCHER_KEYS.LOGOUT_FAILED);
                    handleFailedInvokeResult(th.getMessage(),
                            SDK_API_INVOKE_EVENT_LOGOUT);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_LOGOUT,
                                th.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Unlike the other controls, this runs synchronously on the caller's thread through
     * doInCurrentThread, not on the worker. The flag flips only after setMute succeeds, and
     * PHONE_TOGGLE_MUTE tells the UI to refresh.
     */
    public void toggleMute() {
        doInCurrentThread(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_TOGGLE_MUTE) {
            @Override
            public void run() {
                String callId = null;
                String taskJsonStr = null;
                try {
                    callId = getAgentClient().getCurrentCallInfo().getCallID();
                    taskJsonStr = JSON.toJSONString(CallTaskManager.getInstance().getTask(callId));
                } catch (Throwable throwable) {
                    QLog.e(throwable);
                }
                try {
                    ErrorCodeType errorCode = null;
                    if (PhoneManager.this.isMuted.get()) {
                        errorCode = PhoneManager.this.mPhoneClient.setMute(MuteType.NOT_MUTE);
                    } else {
                        errorCode = PhoneManager.this.mPhoneClient.setMute(MuteType.MUTE);
                    }
                    if (ErrorCodeType.SUCCESS.equals(errorCode)) {
                        // Mute outcomes go through doMark rather than doCountMark, so they are
                        // logged without a monitor counter.
                        PhoneManager.getInstance().doMark("mute()成功",
                                errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr);
                        PhoneManager.this.isMuted.set(!PhoneManager.this.isMuted.get());
                        PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_TOGGLE_MUTE);
                    } else {
                        PhoneManager.getInstance().doMark("mute()失败",
                                errorCode.getDescription() + ",callId=" + callId + ",taskInfo=" + taskJsonStr);
                        handleFailedInvokeResult(errorCode.getDescription(),
                                SDK_API_INVOKE_EVENT_SET_MUTE);
                    }

                    QLog.d("CCPhone_SDK_Api", "mute " + errorCode.getDescription());
                } catch (Throwable throwable) {
                    PhoneManager.getInstance().doMark("mute()失败",
                            throwable.getMessage() + ",callId=" + callId + ",taskInfo=" + taskJsonStr);
                    handleFailedInvokeResult(throwable.getMessage(),
                            SDK_API_INVOKE_EVENT_SET_MUTE);
                }
            }
        });
    }

    /**
     * Chains a consultation with a conference. The consultation's onSuccess runs on the worker,
     * waits 100 ms there, and then queues the conference with the caller's callback. A
     * consultation failure goes straight to that callback.
     */
    public void ivrPay(String pstnString, String uuiDataString, String ext, final IPluginCallback callBack) {
        consultation(pstnString, uuiDataString, ext, new IPluginCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showDebugToast("磋商成功");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                conference(callBack);
            }

            @Override
            public void onFailed(int code, String errInfo) {
                if (callBack != null) {
                    callBack.onFailed(code, errInfo);
                }
            }
        });
    }

    /**
     * Joins the parties of the current consultation. It uses the same count, report and callback
     * pattern as the other queued SDK calls.
     */
    private void conference(final IPluginCallback callBack) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CONFERENCE) {
            @Override
            public void run() {
                try {
                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient
                            .conference();
                    if (!ErrorCodeType.SUCCESS.equals(errorCode)) {
                        PhoneManager.getInstance().doCountMark("conference()失败",
                                errorCode.getDescription(), WATCHER_KEYS.CONFERENCE_FAILED);
                        handleFailedInvokeResult(errorCode.getDescription(),
                                SDK_API_INVOKE_EVENT_CONFERENCE);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CONFERENCE,
                                    errorCode.getDescription());
                        }
                    } else {
                        PhoneManager.getInstance().doCountMark("conference()成功",
                                errorCode.getDescription(), WATCHER_KEYS.CONFERENCE_SUCCESS);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                } catch (Throwable throwable) {
                    PhoneManager.getInstance().doCountMark("conference()失败",
                            throwable.getMessage(), WATCHER_KEYS.CONFERENCE_FAILED);
                    handleFailedInvokeResult(throwable.getMessage(),
                            SDK_API_INVOKE_EVENT_CONFERENCE);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CONFERENCE,
                                throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Registers a CallTask marked as a consultation under ext before calling the SDK, so the task
     * exists even if consultation() fails.
     */
    private void consultation(final String pstnString, final String uuiDataString, final String ext,
                              final IPluginCallback callBack) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CONSULTATION) {

            @Override
            public void run() {
                try {
                    CallTask ivrPayTask = new CallTask.Builder().setIsConsultation(true).build();
                    CallTaskManager.getInstance().addTask(ext, ivrPayTask);
                    QLog.d("CCPhone_SDK_Api",
                            "call() " + pstnString + "-" + uuiDataString + "-" + ext);
                    ErrorCodeType errorCode = PhoneManager.this.mPhoneClient
                            .consultation(pstnString, uuiDataString, ext);

                    if (!ErrorCodeType.SUCCESS.equals(errorCode)) {
                        PhoneManager.getInstance().doCountMark("consultation()失败",
                                errorCode.getDescription(), WATCHER_KEYS.CONSULTATION_FAILED);
                        handleFailedInvokeResult(errorCode.getDescription(),
                                SDK_API_INVOKE_EVENT_CONSULTATION);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CONSULTATION,
                                    errorCode.getDescription());
                        }
                    } else {
                        PhoneManager.getInstance().doCountMark("consultation()成功",
                                errorCode.getDescription(), WATCHER_KEYS.CONSULTATION_SUCCESS);
                        // On success, ivrPay's wrapper callback receives this and goes on to queue
                        // the conference.
                        callBack.onSuccess();
                    }
                } catch (Throwable throwable) {
                    PhoneManager.getInstance().doCountMark("consultation()失败",
                            throwable.getMessage(), WATCHER_KEYS.CONSULTATION_FAILED);
                    QLog.d("CCPhone_SDK_Api", throwable.getMessage());
                    handleFailedInvokeResult(throwable.getMessage(),
                            SDK_API_INVOKE_EVENT_CONSULTATION);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CONSULTATION,
                                throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A plain destroy, queued through the normal addApiTask path.
     */
    public void destroy(final IPluginCallback callback) {
        destroy(false, callback);
    }

    /**
     * Runs only if the client is inited or was marked for forced destruction. It waits 2 s on the
     * worker, sets callState to "2", and calls the SDK destroy. Whatever destroy returns, it then
     * clears the force, inited and login flags, so a later init builds up a new session.
     */
    public void destroy(boolean clearTopAndAdd, final IPluginCallback callback) {
        doInBackground(clearTopAndAdd, new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_DESTROY) {
            @Override
            public void run() {
                try {
                    if (!isAgentClientInited() && !PhoneManager.this.mIsNeedForceDestroy.get()) {
                        QLog.d("CCPhone_SDK_Api",
                                "destroy() AgentClient未init，不能destroy");
                    } else {
                        // Every destroy that proceeds holds the worker for 2 s, and tasks queued
                        // behind it wait that long.
                        Thread.sleep(2000);
                        QLog.d("CCPhone_SDK_Api", "destroy 开始");
                        HyUtils.saveToLocalStorage("callState", "2");
                        boolean success = PhoneManager.this.mPhoneClient.destroy();
                        if (success) {
                            PhoneManager.getInstance().doCountMark("destroy()成功", "",
                                    WATCHER_KEYS.DESTROY_SUCCESS);
                            ToastUtils.showDebugToast("destroy 成功");
                            QLog.d("CCPhone_SDK_Api", "destroy 成功");
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            PhoneManager.getInstance().setPhoneEventState(
                                    PhoneManager.PHONE_EVENT_DISCONNECT);
                            PhoneManager.getInstance().setAudioMode(
                                    PhoneManager.AUDIO_MODE_NORMAL);
                            // Clearing this makes netStatusThread call registerThread again once
                            // the client is usable again.
                            PhoneManager.getInstance().setMonitorThreadRegisteredStatus(false);
                        } else {
                            PhoneManager.getInstance().doCountMark("destroy()失败", "",
                                    WATCHER_KEYS.DESTROY_FAILED);
                            QLog.d("CCPhone_SDK_Api", "destroy 失败");
                            ToastUtils.showDebugToast("destroy 失败");
                            // The failure report to the server is sent only when a callback was
                            // given, so the destroy queued by a failed logout sends no report.
                            if (callback != null) {
                                callback.onFailed(SDK_API_INVOKE_EVENT_DESTROY, "destroy 失败");
                                handleFailedInvokeResult(
                                        "destroy 失败",
                                        SDK_API_INVOKE_EVENT_DESTROY);
                            }
                        }
                        mIsNeedForceDestroy.set(false);
                        PhoneManager.this.mIsAgentClientInited.set(false);
                        PhoneManager.getInstance().setSdkLoginState(false);
                    }
                } catch (Throwable th) {
                    handleFailedInvokeResult(th.getMessage(),
                            SDK_API_INVOKE_EVENT_DESTROY);
                }
            }
        });
    }

    /**
     * Records the code and posts it as the message's what to MainThreadHandler. It needs
     * initManager to have created the handler.
     */
    public void setPhoneEventState(int mPhoneEventState) {
        this.mPhoneEventState = mPhoneEventState;
        this.mUIUpdateHandler.sendEmptyMessage(this.mPhoneEventState);
    }

    public int getPhoneEventState() {
        return this.mPhoneEventState;
    }

    private void doInBackground(CCPhoneApiTask apiTask) {
        doInBackground(false, apiTask);
    }

    /**
     * Runs the task inline on the calling thread; a null task is ignored.
     */
    private void doInCurrentThread(CCPhoneApiTask apiTask) {
        if (null != apiTask) {
            apiTask.run();
        }
    }

    /**
     * Chooses between the worker's two entry points. logout and destroy may pass true to use
     * clearTopAndAddTask, and every other task goes through addApiTask.
     */
    private void doInBackground(boolean clearTopAndAdd, CCPhoneApiTask apiTask) {
        if (clearTopAndAdd) {
            this.mCCPhoneThread.clearTopAndAddTask(apiTask);
        } else {
            this.mCCPhoneThread.addApiTask(apiTask);
        }
    }

    /**
     * The binding needs no callbacks. Binding with BIND_AUTO_CREATE keeps the calling service
     * alive while the binding exists.
     */
    private ServiceConnection mCallingServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };

    /**
     * The intent names this app's package, so only a service inside this app can match. Failures
     * are logged. MainThreadHandler calls this on outgoing and incoming calls.
     */
    public void startCallingService() {
        try {
            // start call service
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.lantalio.service.MyCallingService");
            serviceIntent.setPackage(this.mContext.getPackageName());
            this.mContext.bindService(serviceIntent, mCallingServiceConn,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

            QLog.e(e);
        }
    }

    /**
     * 停止Service
     */
    private void stopCallingService() {
        try {
            mContext.unbindService(mCallingServiceConn);
        } catch (Exception e) {
            QLog.e(e);
        }
    }

    /**
     * 处理调用SDK接口失败后的回调，如调log等
     */
    public void handleFailedInvokeResult(String errorMessage, int eventId) {
        QLog.d("CCPhone_SDK_Api" + "eventId=" + eventId + "," + errorMessage);
        NBCcActionParam param = new NBCcActionParam();
        param.errDesc = errorMessage;
        param.callEvent = eventId;

        try {
            if (PhoneManager.getInstance().isAgentClientInited()) {
                param.callId = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getCallID();
            }
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }

        NetworkManager.startRequest(this.mContext,
                NBServiceMap.NB_CC_ACTION, param, new NBBaseTaskCallback() {
                }, null);
    }

    /**
     * Modes accepted by setAudioMode. Any other value is ignored there.
     */
    public static final int AUDIO_MODE_RECEIVER = 0;
    public static final int AUDIO_MODE_SPEAKER = 1;
    public static final int AUDIO_MODE_NORMAL = 2;

    /**
     * Shows the toast only in debug mode. The text goes to the main thread through the UI handler,
     * so this may be called from any thread.
     */
    public void ShowToast(String message) {
        if (EnvUtils.isDebugMode()) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("UI_TOAST", message);
            msg.setData(bundle);
            msg.what = PhoneManager.PHONE_SHOW_TOAST;
            this.mUIUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * The timer's first run comes 1 s after start and then repeats every 1 s. Each run adds one
     * second to the count and posts PHONE_TICKING to every tick listener, so the display reads 1 s
     * after connecting.
     */
    public void startTick() {
        if (!isTicking) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    tick();
                    sendTickMsg();
                }
            };
            mCallingTime = 0;
            timer.schedule(task, 1000, 1000);
            isTicking = true;
        }
    }

    /**
     * Synchronized with addTickListener and removeTickListener, so the list cannot change while
     * the timer thread walks through it.
     */
    private synchronized void sendTickMsg() {
        Handler tmpHandler = null;
        for (Iterator<Handler> iterator = mTickListeners.iterator(); iterator.hasNext(); ) {
            tmpHandler = iterator.next();
            if (tmpHandler != null) {
                tmpHandler.sendEmptyMessage(PhoneManager.PHONE_TICKING);
            }
        }
    }

    private void tick() {
        mCallingTime++;
    }

    public long getTick() {
        return mCallingTime;
    }

    /**
     * Formats whole seconds as [h:]mm:ss. The hour appears only when it is non-zero and is not
     * padded. For example, 3725 gives hour 1, minute 2, second 5, which prints "1:02:05", and 65
     * prints "01:05".
     */
    public String getTickInFromat() {
        long callingTime = getTick();
        int hour = (int) (callingTime / 3600);
        // This is total minutes minus the whole hours, e.g. 3725 / 60 = 62, and 62 - 60 = 2.
        int minute = (int) (callingTime / 60 - hour * 60);
        int second = (int) (callingTime - hour * 3600 - minute * 60);
        StringBuilder builder = new StringBuilder();
        if (hour != 0) {
            builder.append(hour);
            builder.append(":");
        }

        if (minute != 0) {
            if (minute < 10) {
                builder.append("0");
            }
            builder.append(minute);
            builder.append(":");
        } else {
            builder.append("00:");
        }

        if (second < 10) {
            builder.append(0);
        }
        builder.append(second);
        return builder.toString();
    }

    /**
     * Resets the count to 0 before cancelling, so getTick reads 0 as soon as a call is stopped.
     */
    public void stopTick() {
        if (isTicking) {
            mCallingTime = 0;
            timer.purge();
            timer.cancel();
            timer = null;
            isTicking = false;
        }
    }

    /**
     * Null handlers and handlers already in the list are ignored, so each handler gets at most one
     * tick message per second.
     */
    public synchronized void addTickListener(Handler mHandler) {
        if (mHandler != null && !mTickListeners.contains(mHandler)) {
            mTickListeners.add(mHandler);
        }
    }

    public boolean needLogin() {
        return mNeedLogin.get();
    }

    /**
     * Only the originate and the two disconnect events are handled here; every other event is
     * ignored. A disconnect stops dump polling and clears hold. It also clears mute and posts
     * PHONE_TOGGLE_MUTE so the UI shows unmuted, but only if the call was muted.
     */
    @Override
    public void handleEvent(IAgentEvent event) {
        switch (event.getEventId()) {
            case EVT_ORIGINATED_CALL:
                mIsMonitorNetStatus.set(true);
                break;

            case EVT_DISCONNECT_CALL:
            case EVT_CONNECTION_DISCONNECT:
                mIsMonitorNetStatus.set(false);
                isHolded.set(false);
                if (PhoneManager.getInstance().isMuted()) {
                    isMuted.set(false);
                    getInstance().setPhoneEventState(PhoneManager.PHONE_TOGGLE_MUTE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing if the list was never created or the handler is not in it.
     */
    public synchronized void removeTickListener(Handler mHandler) {
        if (mTickListeners != null) {
            if (mTickListeners.contains(mHandler)) {
                mTickListeners.remove(mHandler);
            }
        }
    }

    /**
     * Runs on the main looper and maps phone states to float-window states.
     */
    public static class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PHONE_EVENT_HOLD:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_HOLD);
                    break;
                case PHONE_EVENT_RETRIEVE:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_RETRIEVE);
                    break;
                case PHONE_EVENT_ORIGINATED: // 外呼
                    // Without the floating-window permission, an outgoing call opens
                    // CallControlActivity instead of the floating window. FLAG_ACTIVITY_NEW_TASK
                    // is required because the stored context is the application context, not an
                    // Activity.
                    if (FloatWindowManager.getInstance().hasFloatPermission()) {
                        FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CALLING_OUT).show();
                    } else {
                        Intent callIntent = new Intent(
                                PhoneManager.getInstance().getContext(),
                                CallControlActivity.class);
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("into_call_act_from_flag",
                                "into_call_act_from_outgoing_call");
                        callIntent.putExtras(bundle);
                        PhoneManager.getInstance().getContext().startActivity(callIntent);
                    }

                    PhoneManager.getInstance().startCallingService();
                    break;
                case PHONE_EVENT_ALERTING: // 呼出振铃
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_ALERTING)
                            .show();
                    break;
                case PHONE_EVENT_CONNECT: // 呼出连接
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CONNECTED)
                            .show();
                    PhoneManager.getInstance().startTick();
                    break;
                // Both an ordinary hangup and an unexpected disconnect dismiss the window, unbind
                // the service, stop the timer and reset the displayed time to 0.
                case PHONE_EVENT_DISCONNECT: // 挂断
                case PHONE_EVENT_CONNECTION_DISCONNECT: // 意外挂断
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_READY)
                            .dismiss();
                    PhoneManager.getInstance().stopCallingService();
                    PhoneManager.getInstance().stopTick();
                    FloatWindowManager.getInstance().updateTick(0);
                    break;
                case PHONE_EVENT_INCOMING: // 呼入
                    PhoneManager.getInstance().startCallingService();
                    break;
                case PHONE_UPDATE_VIEW:
                    break;
                case PHONE_SHOW_TOAST:
                    String message = msg.getData().getString("UI_TOAST");
                    ToastUtils.showToast(message);
                    break;
                case PHONE_TICKING:
                    FloatWindowManager.getInstance().updateTick(
                            PhoneManager.getInstance().getTick());
                    break;
                case PHONE_TOGGLE_MUTE:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_TOGGLE_MUTE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A proximity wake lock: while it is held, the system turns the screen off when something is
     * close to the sensor.
     */
    private PowerManager.WakeLock proximityCheckLock = null;

    /**
     * Builds and acquires the lock only when none is stored, so repeated calls do not acquire it
     * twice. Errors are logged.
     */
    public void startProximityCheck() {
        try {
            if (proximityCheckLock == null) {
                proximityCheckLock = PowerUtils.buildWakeLock(PhoneManager.getInstance()
                        .getContext(), PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
                proximityCheckLock.acquire();
            }
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }
    }

    /**
     * Releases the lock and forgets it only while it is held. Errors are logged.
     */
    public void stopProximityCheck() {
        try {
            if (proximityCheckLock != null && proximityCheckLock.isHeld()) {
                this.proximityCheckLock.release();
                proximityCheckLock = null;
            }
        } catch (Throwable th) {
            QLog.e(th);
        }
    }

    /**
     * 获取AgentInfo
     */
    public AgentInfo getAgentInfo() {
        return this.mAgentInfo;
    }

    /**
     * 获取坐席状态
     */
    private boolean isAgentReady() {
        return this.mIsReady.get();
    }

    /**
     * Calls notReady when the agent is ready and ready when it is not. The flag flips only after
     * the SDK reports success, and the whole task holds the class-level lock.
     */
    public void toggleAgentState() {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_TOGGLE_AGENT_STATE) {
            public void run() {
                synchronized (PhoneManager.class) {
                    try {
                        ErrorCodeType errorCodeType = null;
                        String action = "";
                        if (PhoneManager.getInstance().isAgentReady()) {
                            errorCodeType = PhoneManager.getInstance().getAgentClient().notReady();
                            action = "坐席置忙";
                        } else {
                            errorCodeType = PhoneManager.getInstance().getAgentClient().ready();
                            action = "坐席就绪";
                        }

                        if (ErrorCodeType.SUCCESS.equals(errorCodeType)) {
                            ToastUtils.showDebugToast(action + "成功");
                            PhoneManager.this.mIsReady.set(!PhoneManager.getInstance().isAgentReady());
                        } else {
                            ToastUtils.showDebugToast(action + "失败");
                        }
                    } catch (Throwable throwable) {
                        QLog.e(throwable);
                    }
                }
            }
        });
    }

    /**
     * Sends one behavior-log event with a fixed action, the given target and value, the monitor
     * key, and the monitorType "addCount", which increments that key's counter.
     */
    public void doCountMark(String target, String value, String monitorKey) {
        BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder();
        builder.add("action", "insur.adrCTripPhone").add("target", target)
                .add("value", value)
                .add("monitorKey", monitorKey)
                .add("monitorType", "addCount");

        try {
            AgentCallInfo info = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo();
            if (info != null) {
                JSONObject obj = JSONObject
                        .parseObject(JSON.toJSONString(info));
                if (obj != null && obj.containsKey("stateText")) {
                    obj.remove("stateText");
                }
            }
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }

        BehaviorLog.doMark(builder);
    }

    /**
     * The same event without monitor fields, so it is logged but not counted.
     */
    public void doMark(String target, String value) {
        BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder();
        builder.add("action", "insur.adrCTripPhone").add("target", target)
                .add("value", value);
        BehaviorLog.doMark(builder);
    }

    /**
     * Returns the name registered in the static block, or null for any code not registered there.
     */
    public String getEventDesc(int eventType) {
        return eventDescDict.get(eventType);
    }


    /**
     * Monitor keys passed to doCountMark. Each SDK call has a success and a failure counter, and
     * failed calls have extra keys for each error type.
     */
    public static class WATCHER_KEYS {
        // 账户相关
        public static final String MONITOR_KEY_ACCOUNT_CTRIP_CONFIG_LOST = "adr_ctrip_phone_" +
                "ctrip_account_config_lost_count";
        public static final String MONITOR_KEY_ACCOUNT_NOT_IN_CTRIP_AGENT = "adr_ctrip_phone_" +
                "ctrip_account_not_in_ctrip_agent_count";

        // API相关
        public static final String INIT_SUCCESS = "adr_ctrip_phone_init_success_count";
        public static final String LOGIN_SUCCESS = "adr_ctrip_phone_login_success_count";
        public static final String LOGOUT_SUCCESS = "adr_ctrip_phone_logout_success_count";
        public static final String CALL_SUCCESS = "adr_ctrip_phone_call_success_count";
        public static final String ANSWER_SUCCESS = "adr_ctrip_phone_answer_success_count";
        public static final String HANGUP_SUCCESS = "adr_ctrip_phone_hangup_success_count";
        public static final String HOLD_SUCCESS = "adr_ctrip_phone_hold_success_count";
        public static final String RETRIEVE_SUCCESS = "adr_ctrip_phone_retrieve_success_count";
        public static final String DESTROY_SUCCESS = "adr_ctrip_phone_destroy_success_count";
        public static final String CONFERENCE_SUCCESS = "adr_ctrip_phone_conference_success_count";
        public static final String CONSULTATION_SUCCESS = "adr_ctrip_phone_consultation_success_count";


        public static final String INIT_FAILED = "adr_ctrip_phone_init_failed_count";
        public static final String LOGIN_FAILED = "adr_ctrip_phone_login_failed_count";
        public static final String LOGOUT_FAILED = "adr_ctrip_phone_logout_failed_count";
        public static final String CALL_FAILED_TIMEOUT = "adr_ctrip_phone_call_failed_timeout_count";
        public static final String CALL_FAILED_OTHER = "adr_ctrip_phone_call_failed_other_count";
        public static final String CALL_FAILED_LINK_NOT_UP = "adr_ctrip_phone_call_failed_link_not_up_count";
        public static final String CALL_FAILED_8194 = "adr_ctrip_phone_call_failed_8194_count";
        public static final String CALL_FAILED_EXCEPTION = "adr_ctrip_phone_call_failed_exception_count";

        public static final String ANSWER_FAILED = "adr_ctrip_phone_answer_failed_count";
        public static final String HANGUP_FAILED = "adr_ctrip_phone_hangup_failed_count";
        public static final String HOLD_FAILED = "adr_ctrip_phone_hold_failed_count";
        public static final String RETRIEVE_FAILED = "adr_ctrip_phone_retrieve_failed_count";
        public static final String DESTROY_FAILED = "adr_ctrip_phone_destroy_failed_count";
        public static final String CONFERENCE_FAILED = "adr_ctrip_phone_conference_failed_count";
        public static final String CONSULTATION_FAILED = "adr_ctrip_phone_consultation_failed_count";


        // 通知相关
        public static final String MONITOR_KEY_EVT_ORIGINATED_CALL = "adr_ctrip_phone_evt_originate_count";
        public static final String MONITOR_KEY_EVT_ALERTING = "adr_ctrip_phone_evt_alerting_count";
        public static final String MONITOR_KEY_EVT_CONNECT_CALL = "adr_ctrip_phone_evt_connect_count";
        public static final String MONITOR_KEY_EVT_INCOMING_CALL = "adr_ctrip_phone_evt_incoming_count";
        public static final String MONITOR_KEY_EVT_DISCONNECT_CALL = "adr_ctrip_phone_evt_disconnect_count";
        public static final String MONITOR_KEY_EVT_RETRIEVE_CALL = "adr_ctrip_phone_evt_retrieve_count";
        public static final String MONITOR_KEY_EVT_HOLD_CALL = "adr_ctrip_phone_evt_hold_count";
        public static final String MONITOR_KEY_EVT_CONNECTION_DISCONNECT = "adr_ctrip_phone_evt_connect_disconnect_count";
        public static final String MONITOR_KEY_EVT_SYS_COMUNICATION_FAILED = "adr_ctrip_phone_evt_communication_failed_count";
        public static final String MONITOR_KEY_EVT_SYS_COMUNICATION_RECONNECT = "adr_ctrip_phone_evt_communication_reconnect_count";
        public static final String MONITOR_KEY_EVT_SYS_COMUNICATION_CONNECTED = "adr_ctrip_phone_evt_communication_connected_count";
        public static final String MONITOR_KEY_EVT_SYS_COMUNICATION_REINIT = "adr_ctrip_phone_evt_communication_reinit_count";


        // 事件流程
        public static final String MONITOR_KEY_PAGE_VISIT_CALLACTIVITY = "adr_ctrip_phone_page_visit_callactivity";

    }

    public boolean isMonitorThreadRegisterd() {
        return this.mIsMonitorThreadRegistered.get();
    }

    /**
     * Written by netStatusThread after it registers, and cleared by a successful destroy.
     */
    public void setMonitorThreadRegisteredStatus(boolean isRegistered) {
        mIsMonitorThreadRegistered.set(isRegistered);
    }

    public long getLoopPeriod() {
        return this.mLoopPeriod;
    }

    public long getCheckStatePeriod() {
        return this.mCheckStatePeriod;
    }

    public boolean needNetDiagno() {
        return this.mNeedNetDiagnoAdr;
    }

    public boolean isInCtripMode() {
        return this.mIsInCtripMode;
    }

    /**
     * For queued SDK calls, these are invoked on the worker thread that ran the task. Results of
     * the configuration request come from the network callback.
     */
    public interface IPluginCallback {
        void onSuccess();

        void onFailed(int eventId, String errorMessage);
    }

    // ////////////////////////////////////////////
    // 网络状态监控的线程模块
    // ////////////////////////////////////////////
    // 通话中定时读取通话统计，解析丢包率与抖动
    Thread netStatusThread = new Thread(new Runnable() {
        // Loops forever. Each round sleeps about 1 s, skips the round until a client exists,
        // registers the thread with the client once, and while a call is being monitored parses
        // the current call's dump into packet loss and jitter.
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    QLog.e(e);
                }
                // Before the first init there is no client to query, so the loop only sleeps.
                if (PhoneManager.getInstance().getAgentClient() == null) {
                    continue;
                }
                try {
                    // Any failure here is swallowed and the flag stays false, so registration is
                    // tried again on the next round.
                    if (!PhoneManager.getInstance().isMonitorThreadRegisterd()) {
                        PhoneManager.getInstance().getAgentClient().registerThread();
                        PhoneManager.getInstance().setMonitorThreadRegisteredStatus(true);
                    }
                } catch (Throwable th) {

                }

                if (PhoneManager.this.mIsMonitorNetStatus.get()) {
                    try {
                        String callId = PhoneManager.getInstance().getAgentClient()
                                .getCurrentCallInfo().getCallID();
                        String dump = PhoneManager.getInstance().getAgentClient()
                                .getCallDump(callId);
                        // Takes the text from "pkt loss=" up to the next comma, then the part
                        // between the brackets without its last character. For example, "pkt
                        // loss=3 (1.5%), dup=0" gives "1.5". If the marker is missing, indexOf
                        // returns -1, the substring throws, and the round is only logged.
                        int pktLossStart = dump.indexOf("pkt loss=");
                        String tmp = dump.substring(pktLossStart);
                        int end = tmp.indexOf(',');
                        String pktLossStr = dump.substring(pktLossStart, pktLossStart + end);
                        String pktLossPercent = pktLossStr.substring(pktLossStr.indexOf('(') + 1,
                                pktLossStr.indexOf(')') - 1);
                        String jitterLabel = "jitter";
                        // Takes the text after the first colon following the first "jitter", up to
                        // the line end, and keeps the second non-empty space-separated token. For
                        // example, " 0 42 104 32" gives "42". With fewer than two tokens, the last
                        // token seen, or "", is kept.
                        int jitterStart = dump.indexOf(jitterLabel);
                        String jitter = dump.substring(jitterStart);
                        int jitterEnd = jitter.indexOf(':');
                        String sub = jitter.substring(jitterEnd + 1); // 0 42 104 32 122 55 100 15
                        int subEnd = sub.indexOf("\n");
                        String result = sub.substring(0, subEnd);
                        String[] resultList = result.split(" ");
                        int count = 0;
                        String currentJitter = "";
                        for (String jitt : resultList) {
                            if (!TextUtils.isEmpty(jitt)) {
                                count++;
                                currentJitter = jitt;
                                if (count == 2) {
                                    break;
                                }
                            }
                        }

                        // The raw strings are sent to the main looper, where they are stored. This
                        // thread keeps no state of its own between rounds.
                        Message msg = new Message();
                        msg.what = UI_GET_NET_STATUS;
                        Bundle bundle = new Bundle();
                        bundle.putString("jitter", currentJitter);
                        bundle.putString("pkgLoss", pktLossPercent);
                        bundle.putString("callId", callId);
                        msg.setData(bundle);
                        netStatusHandler.sendMessage(msg);

                    } catch (Throwable throwable) {
                        QLog.e(throwable);
                    }
                }
            }
        }
    });

    // 处理网络监控线程的结果
    private Handler netStatusHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Messages are handled on the main looper. A valid sample is stored per call
                    // id through updateDumpInfo and logged.
                    switch (msg.what) {
                        case UI_GET_NET_STATUS:
                            Bundle bundle = msg.getData();
                            String jitter = bundle.getString("jitter");
                            String pkgLoss = bundle.getString("pkgLoss");
                            String callId = bundle.getString("callId");

                            // An empty or non-numeric value (a jitter line with no numbers)
                            // drops the sample, like the parse failures in the thread.
                            float jitterFloat;
                            float pkgLossFloat;
                            try {
                                jitterFloat = Float.valueOf(jitter);
                                pkgLossFloat = Float.valueOf(pkgLoss);
                            } catch (NumberFormatException e) {
                                QLog.e(e);
                                break;
                            }
                            // Stores the strings exactly as parsed, e.g. "1.5" and "42", not the
                            // float values.
                            PhoneManager.getInstance().updateDumpInfo(callId, pkgLoss, jitter);

                            String logStr = "网络抖动:" + jitterFloat + ",网络丢包:" + pkgLossFloat + "%";
                            QLog.d("CCPhone_Status",
                                    logStr);
                            break;
                        default:
                            break;
                    }
                    // Returning true for every code marks each message as handled, so the
                    // Handler's own handleMessage is never called.
                    return true;
                }
            });

    static {
        // Covers call events 0 to 8 and SDK invoke codes 100 to 118.
        // PHONE_EVENT_CONNECTION_DISCONNECT, the UI codes and the configuration failure codes have
        // no entry.
        eventDescDict.put(PHONE_EVENT_ORIGINATED, "EVT_ORIGINATED");
        eventDescDict.put(PHONE_EVENT_ALERTING, "EVT_ALERTING");
        eventDescDict.put(PHONE_EVENT_CONNECT, "EVT_CONNECT");
        eventDescDict.put(PHONE_EVENT_DISCONNECT, "EVT_DISCONNECT");
        eventDescDict.put(PHONE_EVENT_HOLD, "EVT_HOLD");
        eventDescDict.put(PHONE_EVENT_RETRIEVE, "EVT_RETRIEVE");
        eventDescDict.put(PHONE_EVENT_STATE_CHANGE, "EVT_STATE_CHANGE");
        eventDescDict.put(PHONE_EVENT_INCOMING, "EVT_INCOMING");
        eventDescDict.put(PHONE_EVENT_COMMUNICATION_DISCONNECT, "EVENT_COMMUNICATION_DISCONNECT");

        eventDescDict.put(SDK_API_INVOKE_EVENT_INIT, "SDK_API_INVOKE_INIT");
        eventDescDict.put(SDK_API_INVOKE_EVENT_ANSWER, "SDK_API_INVOKE_ANSWER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CALL, "SDK_API_INVOKE_CALL");
        eventDescDict.put(SDK_API_INVOKE_EVENT_COMPLEX_TRANSFER, "SDK_API_INVOKE_COMPLEX_TRANSFER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CONFERENCE, "SDK_API_INVOKE_CONFERENCE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CONSULTATION, "SDK_API_INVOKE_CONSULTATION");
        eventDescDict.put(SDK_API_INVOKE_EVENT_HANGUP, "SDK_API_INVOKE_HANGUP");
        eventDescDict.put(SDK_API_INVOKE_EVENT_INVITE, "SDK_API_INVOKE_INVITE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_LOGIN, "SDK_API_INVOKE_LOGIN");
        eventDescDict.put(SDK_API_INVOKE_EVENT_LOGOUT, "SDK_API_INVOKE_LOGOUT");
        eventDescDict.put(SDK_API_INVOKE_EVENT_NOTREADY, "SDK_API_INVOKE_NOTREADY");
        eventDescDict.put(SDK_API_INVOKE_EVENT_RETRIEVE, "SDK_API_INVOKE_RETRIEVE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_SEND_DTMF, "SDK_API_INVOKE_SEND_DTMF");
        eventDescDict.put(SDK_API_INVOKE_EVENT_SET_MUTE, "SDK_API_INVOKE_SET_MUTE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_STOP_MONITOR, "SDK_API_INVOKE_STOP_MONITOR");
        eventDescDict.put(SDK_API_INVOKE_EVENT_STOP_TRANSFER, "SDK_API_INVOKE_STOP_TRANSFER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_HOLD, "SDK_API_INVOKE_HOLD");
        eventDescDict.put(SDK_API_INVOKE_EVENT_DESTROY, "SDK_API_INVOKE_DESTROY");
    }
}
