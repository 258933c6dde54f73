/*
 * Gathers device diagnostics as readable strings: network speed and type, CPU usage, per-process
 * memory, current time and SIM operator. Network speed comes from a background thread started by
 * startMonitorNetStat, which once a second reads TrafficStats byte counters, turns the change
 * since the previous sample into KB figures and stores them in static fields; getNetSpeed formats
 * those fields under the same monitor lock. CPU usage works by differencing: each
 * collectCpuUsageRate call reads /proc/stat and the process stat file, and parseCpuRate compares
 * them with totals saved by the previous call. The other methods query system services directly on
 * each call.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Debug;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 设备信息监控：网速，cpu使用率，内存占用
 */
public class InfoUtils {
    // 上次采集时的总上传字节数
    private static long preTotalTxBytes = TrafficStats.UNSUPPORTED;

    // 上次采集时的总下载字节数
    private static long preTotalRxBytes = TrafficStats.UNSUPPORTED;

    // 上次采集时应用已上传的字节数
    private static long preAppTxBytes = TrafficStats.UNSUPPORTED;

    // 上次采集时应用已下载的字节数
    private static long preAppRxBytes = TrafficStats.UNSUPPORTED;

    // 网速采集线程
    private static Thread monitor;

    // 计算网络速率时，上传流量 单位KB
    private static float nt_speed_total_upload = 0;

    // 计算网络速率时，应用上传流量 单位KB
    private static float nt_speed_app_upload = 0;

    // 计算网络速率时，下载流量 单位KB
    private static float nt_speed_total_download = 0;

    // 计算网络速率时，应用下载流量 单位KB
    private static float nt_speed_app_download = 0;



    /**
     * 监听网速
     */
    public static void startMonitorNetStat() {
        // Each call creates and starts another thread and points monitor at it; that object is
        // also the lock for the speed fields, so getNetSpeed needs this to have run first.
        monitor = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never ends; an interrupt during sleep is only logged and sampling
                // carries on.
                while (true) {
                    updateNetSpeed();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        QLog.e(e);
                    }
                }
            }
        });

        monitor.start();
    }

    /**
     * 获取最新网速，由于是定时器循环采集，因此需要计算网速的功能统一用该方法获取即可
     */
    private static void updateNetSpeed() {
        synchronized (monitor) {
            long curTotalRxBytes = getTotalRxBytes();

            long curTotalTxBytes = getTotalTxBytes();

            long curAppRxBytes = getAppRxBytes();

            long curAppTxBytes = getAppTxBytes();

            // The previous counters start at TrafficStats.UNSUPPORTED, so the first sample only
            // sets baselines and every speed stays 0; the same happens in the round after any
            // counter reports UNSUPPORTED.
            if (preTotalRxBytes >= 0 && preTotalTxBytes >= 0 && preAppRxBytes >= 0 && preAppTxBytes >= 0) {

                // With a one-second interval the change is a per-second rate: total received
                // rising from 1048576 to 1100800 bytes gives 52224 / 1024 = 51.0 KB.
                nt_speed_total_download = (curTotalRxBytes - preTotalRxBytes) / 1024f;
                nt_speed_total_upload = (curTotalTxBytes - preTotalTxBytes) / 1024f;
                nt_speed_app_download = (curAppRxBytes - preAppRxBytes) / 1024f;
                nt_speed_app_upload = (curAppTxBytes - preAppTxBytes) / 1024f;
            }

            // Current counters become the next baseline even when no speed was computed this
            // round.
            preTotalRxBytes = curTotalRxBytes;
            preTotalTxBytes = curTotalTxBytes;
            preAppRxBytes = curAppRxBytes;
            preAppTxBytes = curAppTxBytes;
            monitor.notifyAll();
        }
    }

    public static String getNetSpeed() {
        synchronized (monitor) {

            // Reads the four speeds under the monitor lock so they come from one sample; each is
            // shown with two decimals, so 51.0 becomes 51.00KB/s.
            String result = "总下载速度：" + String.format("%.2f", nt_speed_total_download) + "KB/s ";

            result += "总上传速度：" + String.format("%.2f", nt_speed_total_upload) + "KB/s ";

            result += "App下载速度：" + String.format("%.2f", nt_speed_app_download) + "KB/s ";

            result += "App上传速度：" + String.format("%.2f", nt_speed_app_upload) + "KB/s ";
            monitor.notifyAll();
            return result;
        }
    }

    // 获取当前已发送字节总数
    private static long getTotalTxBytes() {

        return TrafficStats.getTotalTxBytes();
    }

    // 获取当前已接收字节总数
    private static long getTotalRxBytes() {

        return TrafficStats.getTotalRxBytes();
    }

    // 获取当前应用程序已接收字节总数（按应用程序的UID统计）
    private static long getAppRxBytes() {

        // Counters by UID include every process running under the app's UID, not just this one.
        int uid = QApplication.getContext().getApplicationInfo().uid;

        return TrafficStats.getUidRxBytes(uid);
    }

    // 获取当前应用程序已发送字节总数（按应用程序的UID统计）
    private static long getAppTxBytes() {

        int uid = QApplication.getContext().getApplicationInfo().uid;

        return TrafficStats.getUidTxBytes(uid);
    }

    /**
     * 获取网络类型，wifi/mobile/unKnown
     */
    public static String getNetType() {
        try {
            ConnectivityManager conn = (ConnectivityManager) QApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conn.getActiveNetworkInfo();
            // Types other than Wi-Fi and mobile, and any exception while querying, such as when
            // there is no active network, end in unKnown.
            int networkType = network.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        } catch (Throwable e) {
            QLog.e(e);
        }

        return "unKnown";
    }

    // 读取/proc文件时的缓冲区大小
    private static final int BUFFER_SIZE = 1000;

    // 上次采集cpu信息时的用户态cpu时间
    private static long mUserLast = 0;

    // 上次采集cpu信息时的内核态cpu时间
    private static long mSystemLast = 0;

    // 上次采集cpu信息时的空闲cpu时间
    private static long mIdleLast = 0;

    // 上次采集cpu信息时的I/O操作cpu时间
    private static long mIoWaitLast = 0;

    // 上次采集cpu信息时的所有cpu时间
    private static long mTotalLast = 0;

    // 上次采集cpu信息时的应用cpu时间
    private static long mAppCpuTimeLast = 0;

    // App进程编号
    private static int mPid = 0;

    /**
     * 采集CPU使用率信息
     */
    @NonNull
    public static String collectCpuUsageRate() {
        String cpuUsageRate = "";
        BufferedReader cpuReader = null;
        BufferedReader pidReader = null;
        try {
            // Only the first line is read, the aggregate cpu line summing all cores.
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), BUFFER_SIZE);
            String cpuRate = cpuReader.readLine();
            if (cpuRate == null) {
                cpuRate = "";
            }
            // The pid is looked up once and reused on every later call.
            if (mPid == 0) {
                mPid = android.os.Process.myPid();
            }
            pidReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + mPid + "/stat")),
                    BUFFER_SIZE);
            String pidCpuRate = pidReader.readLine();
            if (pidCpuRate == null) {
                pidCpuRate = "";
            }
            // Any read or parse failure leaves cpuUsageRate empty, because the catch block does
            // nothing.
            cpuUsageRate = parseCpuRate(cpuRate, pidCpuRate);
        } catch (Throwable e) {

        } finally {
            try {
                if (cpuReader != null) {
                    cpuReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (pidReader != null) {
                    pidReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cpuUsageRate;
    }

    /**
     * 解析CPU占用率信息
     *
     * @param cpuRate    系统CPU占用数据
     * @param pidCpuRate 应用CPU占用数据
     * @return 包含系统和应用CPU占用率分别在各个状态下的占用百分比
     */
    @NonNull
    public static String parseCpuRate(@NonNull String cpuRate, @NonNull String pidCpuRate) {
        // The /proc/stat line starts with the label cpu followed by two spaces, so splitting on a
        // single space leaves an empty token at index 1 and puts user, nice, system, idle, iowait,
        // irq and softirq at indexes 2 to 8. In the process line, indexes 13 to 16 are utime,
        // stime, cutime and cstime. All are clock ticks; malformed input throws.
        String cpuInfo = "";
        // 以空格符分割字符串
        String[] cpuInfoArray = cpuRate.split(" ");
        // 用户态CPU时间
        long user = Long.parseLong(cpuInfoArray[2]);
        // NICE值为负的进程所占用CPU时间
        long nice = Long.parseLong(cpuInfoArray[3]);
        // 核心态CPU时间
        long system = Long.parseLong(cpuInfoArray[4]);
        // CPU空闲时间
        long idle = Long.parseLong(cpuInfoArray[5]);
        // 硬盘IO等待时间
        long ioWait = Long.parseLong(cpuInfoArray[6]);
        // 硬中断时间
        long irq = Long.parseLong(cpuInfoArray[7]);
        // 软中断时间
        long softIrq = Long.parseLong(cpuInfoArray[8]);
        //从系统启动开始累计到当前时刻
        long total = user + nice + system + idle + ioWait + irq + softIrq;

        // 以空格符分割字符串
        String[] pidCpuInfoList = pidCpuRate.split(" ");
        // 该应用进程在用户态下的CPU时间
        long appCpuTime0 = Long.parseLong(pidCpuInfoList[13]);
        // 该应用进程在核心态下的CPU时间
        long appCpuTime1 = Long.parseLong(pidCpuInfoList[14]);
        //该应用等待的子进程在用户态下的CPU时间
        long appCpuTime2 = Long.parseLong(pidCpuInfoList[15]);
        //该应用等待的子进程在核心态下的CPU时间
        long appCpuTime3 = Long.parseLong(pidCpuInfoList[16]);
        //应用在用户和内核累计时间
        long appCpuTime = appCpuTime0 + appCpuTime1 + appCpuTime2 + appCpuTime3;

        // Both values are differences from the previous call; on the first call the baselines are
        // 0, so the figures cover the time since boot.
        long idleTime = idle - mIdleLast;
        long totalTime = total - mTotalLast;
        // Each share is a truncated integer percentage of totalTime: with totalTime 1000, idleTime
        // 250 and an app delta of 120 this gives cpu:75% and app:12%. A totalTime of 0, from two
        // calls within one tick, throws ArithmeticException, which collectCpuUsageRate catches.
        cpuInfo += "CPU使用率：cpu:" + (totalTime - idleTime) * 100L / totalTime + "% app:"
                + (appCpuTime - mAppCpuTimeLast) * 100L / totalTime + "% [user:"
                + (user - mUserLast) * 100L / totalTime + "% system:"
                + (system - mSystemLast) * 100L / totalTime + "% ioWait:"
                + (ioWait - mIoWaitLast) * 100L / totalTime + "%]";

        // 记录这次采集数据到上次数据中，用于下次计算
        mUserLast = user;
        // The baselines are shared static state, so each call measures from the previous call made
        // by any caller.
        mSystemLast = system;
        mIdleLast = idle;
        mIoWaitLast = ioWait;
        mTotalLast = total;
        mAppCpuTimeLast = appCpuTime;
        return cpuInfo;
    }

    /**
     * 获取当前手机中运行的进程的内存占用信息
     */
    public static String getRunningAppProcessInfo() {
        ActivityManager mActivityManager = (ActivityManager) QApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        //获得系统里正在运行的所有进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
        StringBuilder builder = new StringBuilder();
        // Memory is fetched with one getProcessMemoryInfo call per process, passing a
        // single-element pid array.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList){
            // 进程号
            int pid = runningAppProcessInfo.pid;
            // 进程所属用户id
            int uid = runningAppProcessInfo.uid;
            // 进程名，一般是包名(但是，也有些进程名不是包名)
            String processName = runningAppProcessInfo.processName;

            // 根据进程号获取内存信息
            int[] memoryInfoArray = new int[1];
            memoryInfoArray[0] = pid;
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(memoryInfoArray);

            // dalvikPrivateDirty is in kilobytes, matching the kb suffix; entries are appended one
            // after another with no separator.
            int memorySize = memoryInfo[0].dalvikPrivateDirty;

            builder.append("内存占用：pid=" + pid + ",uid=" + uid + ",memorySize=" + memorySize + "kb");

        }
        return builder.toString();
    }

    public static String getCurrentTime() {
        // A formatter is built on every call because SimpleDateFormat instances are not
        // thread-safe; output uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        return formatter.format(new Date());
    }

    /**
     * 判断当前手机是否wifi网络
     */
    public static boolean isWifi()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) QApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, meaning no connection, counts as not Wi-Fi.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }
        return false;
    }

    public static String getOperatorName() {
        String name = "";
        try {
            TelephonyManager tm = (TelephonyManager) QApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure leaves the empty default as the result.
            name = tm.getSimOperatorName();
        } catch (Throwable e) {

        }
        return name;
    }

}
