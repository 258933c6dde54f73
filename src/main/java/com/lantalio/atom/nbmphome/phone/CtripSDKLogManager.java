/*
 * Collects log text into rolling files under the app's files directory and uploads them. writeLog
 * hands each text to a dedicated HandlerThread, which appends it to the current file. Once the
 * file is older than 30 seconds or larger than 40 KB, the thread seals it with a closing marker
 * and the .packed suffix, then opens a new file. uploadLogs sends every packed file to the log
 * service and deletes each one only after its upload succeeds.
 */
package com.lantalio.atom.nbmphome.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.FileUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 打印native层日志
 */
public class CtripSDKLogManager {

    private static volatile CtripSDKLogManager mSingleInstance = null;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private String mCtripPhoneLogDir = QApplication.getContext().getFilesDir() + "/CtripPhoneLogs";

    private String mCurrentFileName = null;
    private File mCurrentFile = null;
    private String mCurrentFilePath = null;
    private long mCurrentFileCreateTime;

    private static final int WRITE_LOG = 0;
    private static final int UPLOAD_LOG = 1;
    /**
     * These are the thresholds for isAvailableToPack: 30 000 ms of file age or 40 960 bytes of
     * size, and exceeding either one seals the file.
     */
    private static final long MAX_TIME = 30 * 1000L;
    private static final long MAX_SIZE = 40 * 1024L;
    private final String PACKED_SUFFIX = ".packed";

    /**
     * Leftover unsealed files from an earlier run are sealed on the calling thread before the
     * fresh file is created, so the new file is not swept up with them. getLooper waits until the
     * started thread has a looper, which is why start comes first.
     */
    private CtripSDKLogManager() {
        mHandlerThread = new HandlerThread("native_log_manager_thread");
        mHandlerThread.start();
        processExistLogs();
        mHandler = new NativeLogCacheHandler(mHandlerThread.getLooper());
        generateNewLogFile();
    }

    private String generateFileName() {
        return SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()) + "_" + System.currentTimeMillis() + ".log";
    }

    private void processExistLogs() {
        List<File> files = FileUtils.getFileListFromDir(mCtripPhoneLogDir, "");
        if (files != null) {
            for (File tmpFile : files) {
                if (!tmpFile.getName().contains(PACKED_SUFFIX)) {
                    packLog(tmpFile);
                }
            }
        }
    }

    private void generateNewLogFile() {
        mCurrentFileName = generateFileName();
        mCurrentFilePath = mCtripPhoneLogDir + "/" + mCurrentFileName;
        // Writing the separator creates the file, so mCurrentFile.exists() holds, and the age
        // clock starts right after.
        FileUtils.writeToFile(mCtripPhoneLogDir, mCurrentFileName, "\r\n^^^^^^^^^^^^^^^^^^^^^^^^^\r\n", true);
        mCurrentFileCreateTime = System.currentTimeMillis();
        mCurrentFile = new File(mCurrentFilePath);
    }

    public static CtripSDKLogManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (CtripSDKLogManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new CtripSDKLogManager();
                }
            }
        }
        return mSingleInstance;
    }

    private class NativeLogCacheHandler extends Handler {

        public NativeLogCacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WRITE_LOG:
                    // Handled on the handler thread, so texts are appended in the order writeLog
                    // queued them.
                    String log = msg.getData().getString("log");
                    FileUtils.writeToFile(mCtripPhoneLogDir, mCurrentFileName, log, true);
                    QLog.d(CtripSDKLogManager.class.getSimpleName(), "write log");
                    // Sealing is checked only after a write or an upload. A file last written at
                    // 25 s therefore stays open past 30 s until the next write or upload.
                    checkAndPack();
                    break;
                case UPLOAD_LOG:
                    uploadLogs();
                    break;
            }
        }
    }

    /**
     * Returns at once; the text travels in the message's Bundle and is written later on the
     * handler thread.
     */
    public void writeLog(String log) {
        Message msg = Message.obtain(mHandler, WRITE_LOG);
        Bundle data = new Bundle();
        data.putString("log", log);
        msg.setData(data);
        msg.sendToTarget();
    }

    public void checkAndPack() {
        if (isAvailableToPack()) {
            packLog(mCurrentFile);
            generateNewLogFile();
        }
    }

    /**
     * A direct call runs this and starts its requests on the caller's thread; only the UPLOAD_LOG
     * message runs it on the handler thread.
     */
    public void uploadLogs() {
        checkAndPack();
        List<File> files = FileUtils.getFileListFromDir(mCtripPhoneLogDir, PACKED_SUFFIX);
        if (files != null) {
            for (File tmpFile : files) {
                BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder();
                doUploadLog(tmpFile, builder);
            }
        }
    }

    private boolean isAvailableToPack() {
        boolean isAvailable = false;
        if (mCurrentFile != null && mCurrentFile.exists()) {
            QLog.d(CtripSDKLogManager.class.getSimpleName(), "log check: last_time=" + (System.currentTimeMillis() - mCurrentFileCreateTime) + ",size=" + mCurrentFile.length());
            // For example, a file created 31 000 ms ago passes on age even if it is small. One
            // created 20 000 ms ago passes only once its length exceeds 40 960 bytes, e.g. at 41
            // 000.
            if (System.currentTimeMillis() - mCurrentFileCreateTime > MAX_TIME || mCurrentFile.length() > MAX_SIZE) {
                isAvailable = true;
            } else {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    private void packLog(File logFile) {
        // The closing marker is appended before the rename, and the suffix goes after the full
        // name, turning x.log into x.log.packed.
        FileUtils.writeToFile(logFile.getParent(), logFile.getName(), "^^^^^^^^^^^^^^^^^^^^^^^^^", true);
        FileUtils.renameFile(logFile.getParent(), logFile.getName(), logFile.getName() + PACKED_SUFFIX);
        QLog.d(CtripSDKLogManager.class.getSimpleName(), "log packed" + logFile.getAbsolutePath());
    }

    private void doUploadLog(final File file, BehaviorLog.LogBuilder builder) {
        QLog.d(CtripSDKLogManager.class.getSimpleName(), "upload log " + file.getAbsolutePath());
        final String log = FileUtils.readFromFile(file.getAbsolutePath());
        // The whole file is sent as one errMsg value, stamped with the upload time rather than the
        // time the text was written.
        builder.add("errMsg", log);
        builder.add("logtime", System.currentTimeMillis());
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_NATIVE_LOG, builder.build(),
                null, new NBBaseTaskCallback() {

                    @Override
                    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
                        super.onMsgResult(conductor, fromCache);
                        try {
                            // The file is deleted only on success; onMsgError keeps it, so the
                            // next uploadLogs sends it again.
                            if (file.exists()) {

                                String name = file.getName();
                                QLog.d(CtripSDKLogManager.class.getSimpleName(), name + "上传成功");
                                file.delete();
                            }
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }
                    }

                    @Override
                    public void onMsgError(AbsConductor conductor, boolean fromCache) {
                        super.onMsgError(conductor, fromCache);
                        try {
                            QLog.d(CtripSDKLogManager.class.getSimpleName(), "log上传失败,name=" + file.getAbsolutePath());
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }
                    }
                }, null);
    }
}
