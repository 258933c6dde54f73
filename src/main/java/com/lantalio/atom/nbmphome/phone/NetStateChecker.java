package com.lantalio.atom.nbmphome.phone;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.NettyClient;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBNetCheckDumpInfoParam;
import com.lantalio.atom.nbmphome.net.model.param.NBNetCheckHeartBeatParam;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.SystemUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络诊断：ping配置的目标、测到TCP目标的连接耗时，连同wifi信号强度和网络类型上报；
 * 再把已有通话质量数据（丢包、抖动）的外呼任务逐个上报。
 * Targets come from the agent config (PhoneManager.requestConfigAndInit), tasks from
 * PhoneManager.call, and CCPhoneService runs checkOnce every period.
 */
public class NetStateChecker {

    private static final String TAG = NetStateChecker.class.getSimpleName();

    /**
     * NettyClient's future never completes without a reply, so the TCP timing is given up after
     * this and counted as lost.
     */
    private static final long TCP_TIMEOUT_SECONDS = 5;

    // Guarded by NetStateChecker.class
    private static List<String> sPingTargets = new ArrayList<>();
    /**
     * Null means there is no TCP target. sTcpPort is then -1.
     */
    private static String sTcpHost = null;
    private static int sTcpPort = -1;

    // 外呼号码 -> 任务；同一号码再次外呼时替换旧任务
    private static final Map<String, CallTask> sTasks = new ConcurrentHashMap<>();

    // A check (three pings of up to three targets) can outlast the service's period.
    private static final AtomicBoolean sChecking = new AtomicBoolean(false);

    /**
     * Replaces the ping targets with the non-empty ones given; the config sends all three each
     * time, so repeated logins do not pile them up.
     */
    public static synchronized void addPingTarget(String target1, String target2, String target3) {
        // A new list is built and swapped in. A list already published is never changed, so
        // sendHeartBeat can walk its snapshot outside the lock.
        List<String> targets = new ArrayList<>();
        for (String target : new String[]{target1, target2, target3}) {
            // Blank targets are dropped. The others are trimmed before they go into the ping
            // command.
            if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(target.trim())) {
                targets.add(target.trim());
            }
        }
        sPingTargets = targets;
    }

    /**
     * An empty host or a port that is not a number leaves the TCP timing out of the check.
     */
    public static synchronized void setTcpTarget(String host, String port) {
        // Reset first, so a rejected config leaves no target from an earlier one.
        sTcpHost = null;
        sTcpPort = -1;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
            try {
                // The port is parsed before the host is set. On NumberFormatException the host
                // stays null and the TCP timing is skipped.
                sTcpPort = Integer.parseInt(port.trim());
                sTcpHost = host.trim();
            } catch (NumberFormatException e) {
                QLog.e(e);
            }
        }
    }

    /**
     * The task's dump info is reported by a later check, once the call has an id and
     * PhoneManager has sampled it.
     */
    public static void addTaskInfo(String dnis, CallTask task) {
        if (!TextUtils.isEmpty(dnis) && task != null) {
            // A second task for the same number replaces the first.
            sTasks.put(dnis, task);
        }
    }

    /**
     * Returns at once; the check runs on a thread of its own, and a call while one is running is
     * skipped.
     */
    public static void checkOnce() {
        // Only the caller that flips false to true starts a check. Concurrent callers fall through
        // to the skip.
        if (!sChecking.compareAndSet(false, true)) {
            QLog.d(TAG, "上次网络诊断未结束，跳过");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendHeartBeat();
                } catch (Throwable e) {
                    QLog.e(e);
                } finally {
                    // Cleared in finally, so a failed heartbeat does not block later checks.
                    // Because it is cleared before the post below, the next check may start while
                    // the dump info is still queued.
                    sChecking.set(false);
                }
                // PhoneManager keeps the dump info in a plain HashMap written on the main thread,
                // so it is read and removed there too.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendDumpInfo();
                    }
                });
            }
        }, "net_state_checker").start();
    }

    private static void sendHeartBeat() {
        List<String> pingTargets;
        String tcpHost;
        int tcpPort;
        // The three fields are copied under one lock, so host and port always come from the same
        // setTcpTarget call.
        synchronized (NetStateChecker.class) {
            pingTargets = sPingTargets;
            tcpHost = sTcpHost;
            tcpPort = sTcpPort;
        }
        Context context = QApplication.getContext();
        NBNetCheckHeartBeatParam param = new NBNetCheckHeartBeatParam();
        // Each target blocks this thread for three pings.
        for (String target : pingTargets) {
            ping(param, target);
        }
        if (tcpHost != null) {
            timeTcpConnect(param, tcpHost, tcpPort);
        }
        // A failure here leaves wifiStrength unset, and the heartbeat is still sent.
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // RSSI in dBm, e.g. "-55".
                param.wifiStrength = String.valueOf(wifiInfo.getRssi());
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
        param.netType = InfoUtils.getNetType();
        NetworkManager.startRequest(context, NBServiceMap.NB_NATIVE_LOG, param, new NBBaseTaskCallback() {
        }, null);
    }

    /**
     * Reads the summary line, e.g. "rtt min/avg/max/mdev = 0.035/0.043/0.052/0.007 ms". Without
     * one (no reply, no ping command) the target is reported with -1 for every value.
     */
    private static void ping(NBNetCheckHeartBeatParam param, String target) {
        String output = SystemUtils.execCommand("ping -c 3 " + target);
        for (String line : output.split("\n")) {
            // equals > 0 rules out a line with no '=' before the values are cut out.
            int equals = line.indexOf('=');
            if (line.contains("min/avg/max") && equals > 0) {
                // e.g. " 0.035/0.043/0.052/0.007 ms" becomes ["0.035","0.043","0.052","0.007"].
                String[] values = line.substring(equals + 1).replace("ms", "").trim().split("/");
                if (values.length >= 4) {
                    // setPingResult takes (min, avg, max, dev), the summary's own order
                    param.setPingResult(target, values[0].trim(), values[1].trim(), values[2].trim(),
                            values[3].trim());
                    return;
                }
            }
        }
        QLog.d(TAG, "ping无结果:" + target);
        param.setPingResult(target, "-1", "-1", "-1", "-1");
    }

    /**
     * tcpTimeDelay is the round trip in milliseconds; a failed or timed-out connect gives
     * tcpTimeDelay -1 and tcpPktLoss 1 (0 when it came through).
     */
    private static void timeTcpConnect(NBNetCheckHeartBeatParam param, String host, int port) {
        FutureTask<String> connect = new NettyClient().connect(host, port);
        int delay = -1;
        try {
            // A reply that is not a number also lands in the catch. It gives -1 and counts as
            // lost.
            delay = Integer.parseInt(connect.get(TCP_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        } catch (Throwable e) {
            // 超时时打断连接线程，NettyClient会关闭它的线程组
            connect.cancel(true);
            QLog.e(e);
        }
        param.tcpTimeDelay = delay;
        param.tcpPktLoss = delay < 0 ? 1 : 0;
    }

    /**
     * 上报已有丢包、抖动数据的外呼任务，上报后清除该通话的数据并移除任务。
     * Runs on the main thread.
     */
    private static void sendDumpInfo() {
        // The ConcurrentHashMap iterator tolerates the removals below and puts from addTaskInfo
        // made during the loop.
        for (Map.Entry<String, CallTask> entry : sTasks.entrySet()) {
            CallTask task = entry.getValue();
            // No call id yet: the task stays for a later check.
            if (TextUtils.isEmpty(task.callId)) {
                continue;
            }
            Pair<String, String> dumpInfo = PhoneManager.getInstance().getDumpInfo(task.callId);
            // Not sampled yet: the task stays for a later check.
            if (dumpInfo == null) {
                continue;
            }
            NBNetCheckDumpInfoParam param = new NBNetCheckDumpInfoParam();
            param.userNo = HyUtils.getUserNo();
            param.logTimestamp = String.valueOf(System.currentTimeMillis());
            param.callTaskNo = task.callTaskNo;
            JSONObject info = new JSONObject();
            info.put("pkgLoss", dumpInfo.first);
            info.put("jitter", dumpInfo.second);
            param.dumpInfo = info.toJSONString();
            NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_NATIVE_LOG, param,
                    new NBBaseTaskCallback() {
                    }, null);
            // The sample is dropped once its report is started, so the next check does not send it
            // again.
            PhoneManager.getInstance().removeDumpInfo(task.callId);
            // The two-argument remove deletes the entry only if it still holds this task. A newer
            // task for the same number stays.
            sTasks.remove(entry.getKey(), task);
        }
    }
}
