/*
 * Sends behaviour-tracking and native-log records as JSON through NetworkManager. The string
 * overload of doMark and LogBuilder.build both attach a millisecond timeStamp, a formatted time
 * and a new NBBaseParamData as cParam. doMark posts to NB_BEHAVIOR, doNativeLog to NB_NATIVE_LOG,
 * and doBetaMark to a fixed beta endpoint. Only doBetaMark reports the outcome to a caller; the
 * other callbacks just log. doMarkByLogFile chains readStringFromFile and doBetaMark to upload a
 * log file and delete it once accepted. A key-value store under one storage owner caches marked
 * values.
 */
package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 埋点分析类
 * 该类用户收集行为埋点
 */
public class BehaviorLog {

    /**
     * These select the monitorType written by doMark(LogBuilder, String, int): COUNT gives
     * addCount and TIME gives addTime.
     */
    public final static int WATCHER_TYPE_COUNT = 0;
    public final static int WATCHER_TYPE_TIME = 1;
    /**
     * The storage owner shared by setCachedValue, getCachedValue and the storageKey write in
     * doMark(LogBuilder).
     */
    private static String storage_owner = "behavior_log_storage";

    /**
     * 单次行为埋点
     */
    public static void doMark(String action,String target, String value, String result, String isEncrypt) {
        // Null or empty arguments become empty strings, so every key is present in the payload.
        JSONObject paramObj = new JSONObject();
        paramObj.put("action", TextUtils.isEmpty(action)?"":action);
        paramObj.put("target", TextUtils.isEmpty(target)?"":target);
        paramObj.put("value", TextUtils.isEmpty(value)?"":value);
        paramObj.put("result", TextUtils.isEmpty(result)?"":result);
        paramObj.put("isEncrypt", TextUtils.isEmpty(isEncrypt)?"":isEncrypt);
        paramObj.put("cParam",generateCParam());

        long timeStamp = System.currentTimeMillis();

        // If formatting the captured time throws, the current time is formatted instead. timeStamp
        // keeps the captured milliseconds either way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz");String updatedFormatDate = null;

        try {
            updatedFormatDate = sdf.format(new Date(timeStamp));
        } catch (Throwable throwable) {
            updatedFormatDate = sdf.format(new Date());
        }
        paramObj.put("timeStamp", String.valueOf(timeStamp));
        paramObj.put("formatTime", updatedFormatDate);

        // Fire-and-forget: nothing is returned to the caller, and both callbacks only log the five
        // fields.
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_BEHAVIOR, paramObj.toJSONString(), null,
                new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor absConductor, boolean b) {
                        super.onMsgResult(absConductor, b);

                        QLog.d("BehaviorLog_success", "action=" + action + " target=" + target + " value=" + value + " result=" + result + " isEncrypt=" + isEncrypt);

                    }

                    @Override
                    public void onMsgError(AbsConductor absConductor, boolean b) {
                        super.onMsgError(absConductor, b);

                        QLog.d("BehaviorLog_fail", "action=" + action + " target=" + target + " value=" + value + " result=" + result + " isEncrypt=" + isEncrypt);

                    }
                }, null);
    }

    public static void setCachedValue(String key, String value) {
        Storage.newStorage(QApplication.getContext(), storage_owner).putString(key, value);
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public static String getCachedValue(String key) {
        return Storage.newStorage(QApplication.getContext(), storage_owner).getString(key, null);
    }


    public static void doMark(LogBuilder logBuilder, String watcherName, int watcherType) {
        logBuilder.add(LogBuilder.MONITOR_KEY, watcherName);
        // Any other watcherType adds no monitorType, and the record is still sent.
        if (watcherType == WATCHER_TYPE_COUNT) {
            logBuilder.add(LogBuilder.MONITOR_TYPE, "addCount");
        } else if (watcherType == WATCHER_TYPE_TIME) {
            logBuilder.add(LogBuilder.MONITOR_TYPE, "addTime");
        }
        doMark(logBuilder);
    }

    /**
     * The response bytes are decoded with the platform charset only for the log line. A null or
     * non-byte result makes that decoding throw, and the throwable is caught and logged.
     */
    public static void doNativeLog(final LogBuilder logBuilder) {
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_NATIVE_LOG, logBuilder.build(), null,
                new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor absConductor, boolean b) {
                        super.onMsgResult(absConductor, b);

                        try {
                            String resString = new String((byte[]) absConductor.getResult());
                            QLog.d("NativeLog_success", "response=" + resString + "," + logBuilder.getLogParamStr());
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }

                    }

                    @Override
                    public void onMsgError(AbsConductor absConductor, boolean b) {
                        super.onMsgError(absConductor, b);
                        try {
                            String resString = new String((byte[]) absConductor.getResult());
                            QLog.d("NativeLog_fail", "response=" + resString + "," + logBuilder.getLogParamStr());
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }
                    }
                }, null);
    }

    public static void doMark(final LogBuilder logBuilder) {
        // A storageKey entry causes the record's value entry to be cached locally under that key
        // before sending, so getCachedValue(storageKey) returns it later.
        if (logBuilder != null && logBuilder.getLogParamObj().containsKey("storageKey")) {
            Storage.newStorage(QApplication.getContext(), storage_owner).putString((String) logBuilder.getLogParamObj().get("storageKey"), (String) logBuilder.getLogParamObj().get("value"));
        }
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_BEHAVIOR, logBuilder.build(), null,
                new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor absConductor, boolean b) {
                        super.onMsgResult(absConductor, b);

                        try {
                            String resString = new String((byte[]) absConductor.getResult());
                            QLog.d("BehaviorLog_success", "response=" + resString + "," + logBuilder.getLogParamStr());
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }

                    }

                    @Override
                    public void onMsgError(AbsConductor absConductor, boolean b) {
                        super.onMsgError(absConductor, b);
                        try {
                            String resString = new String((byte[]) absConductor.getResult());
                            QLog.d("BehaviorLog_fail", "response=" + resString + "," + logBuilder.getLogParamStr());
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }
                    }
                }, null);
    }

    /**
     * A null builder sends nothing and never calls back. Otherwise, success calls onSuccess after
     * logging the response, and an error calls onFailed with code -1 and the response text.
     * Exceptions there, including those thrown by the callback, are caught and logged.
     */
    public static void doBetaMark(final LogBuilder logBuilder, final PhoneManager.IPluginCallback callback) {
        if (logBuilder != null) {
            NetworkManager.startRequest(QApplication.getContext(), "https://b.beta.vendor.example/iagent/behavior", logBuilder.build(), null,
                    new NBBaseTaskCallback() {
                        @Override
                        public void onMsgResult(AbsConductor absConductor, boolean b) {
                            super.onMsgResult(absConductor, b);

                            try {
                                String resString = new String((byte[]) absConductor.getResult());
                                QLog.d("DoBetaMark", "response=" + resString + "," + logBuilder.getLogParamStr());
                                callback.onSuccess();
                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }

                        }

                        @Override
                        public void onMsgError(AbsConductor absConductor, boolean b) {
                            super.onMsgError(absConductor, b);

                            try {
                                String resString = new String((byte[]) absConductor.getResult());
                                callback.onFailed(-1, resString);
                                QLog.d("DoBetaMark", "response=" + resString + "," + logBuilder.getLogParamStr());
                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }
                        }
                    }, null);
        }
    }

    /**
     * Creates a new instance per payload, so no cParam object is shared between requests.
     */
    private static NBBaseParam.NBBaseParamData generateCParam() {
        return new NBBaseParam.NBBaseParamData();
    }

    /**
     * Returns null for a null file, a missing file, a directory or an IOException. Otherwise it
     * reads available() bytes in one read and decodes them with the platform charset.
     */
    public static String readStringFromFile(File file) {
        String str = null;
        if (null == file)
            return null;
        if (file.exists() && !file.isDirectory()) {
            try {
                FileInputStream in = new FileInputStream(file);
                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                str = new String(buffer);
            } catch (IOException e) {
                QLog.e(e);
            }
        }

        return str;
    }

    public static void doMarkByLogFile(final File file) {
        String str = readStringFromFile(file);
        // A file that could not be read is skipped, and stays for the next upload.
        if (str == null) {
            return;
        }
        str = str.replace('\t', ' ');
        // Tabs have become single spaces, and the text goes out as the value entry with the file
        // name. The file is deleted only in onSuccess; on failure it is kept and only a debug
        // toast is shown.
        BehaviorLog.doBetaMark(new LogBuilder().add("action", "NativeLogUpload").add("logFileName", file.getName()).add("value", str), new PhoneManager.IPluginCallback() {
            @Override
            public void onSuccess() {
                if (file.exists()) {
                    String fileName = file.getName();
                    ToastUtils.showDebugToast(fileName + "上传成功");
                    file.delete();
                }
            }

            @Override
            public void onFailed(int code, String errStr) {
                if (file.exists()) {
                    String fileName = file.getName();
                    ToastUtils.showDebugToast(fileName + "上传失败");
                }
            }
        });
    }

    /**
     * Collects key-value pairs for one record, and adding an existing key overwrites it. Each
     * build call re-stamps timeStamp, formatTime and cParam, replacing any earlier stamps, and
     * returns the JSON text. getLogParamObj exposes the live object.
     */
    public static class LogBuilder {
        public static final String  ACTION          = "action";

        public static final String  TARGET          = "target";

        public static final String  VALUE           = "value";

        public static final String  TIME            = "time";

        public static final String  CUR_PAGE        = "currentPage";

        public static final String  MONITOR_KEY     = "monitorKey";

        public static final String  MONITOR_TYPE    = "monitorType";

        public static final String  STORAGE_KEY     = "storageKey";

        JSONObject logParam = new JSONObject();

        public LogBuilder add(String key, String value) {
            logParam.put(key, value);
            return this;
        }

        public LogBuilder add(String key, long value) {
            logParam.put(key, value);
            return this;
        }

        public String build() {
            long timeStamp = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz");
            String updatedFormatDate = null;

            try {
                updatedFormatDate = sdf.format(new Date(timeStamp));
            } catch (Throwable throwable) {
                updatedFormatDate = sdf.format(new Date());
            }
            logParam.put("timeStamp", String.valueOf(timeStamp));
            logParam.put("formatTime", updatedFormatDate);
            logParam.put("cParam", generateCParam());
            return logParam.toJSONString();
        }

        public JSONObject getLogParamObj() {
            return logParam;
        }

        /**
         * Renders every entry as key=value followed by a comma, so a builder holding only action=x
         * gives "action=x,". After build, the output also lists the stamped fields.
         */
        public String getLogParamStr() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> tmpParam : logParam.entrySet()) {
                sb.append(tmpParam.getKey());
                sb.append("=");
                sb.append(tmpParam.getValue());
                sb.append(",");
            }
            return sb.toString();
        }
    }
}
