/*
 * Records microphone audio into a wav file named by the current time in the app's external cache
 * directory, and returns that file's path when recording stops. It can also check whether the
 * microphone actually delivers samples. startMicRecord and stopMicRecord share the static recorder
 * and file, so stopMicRecord returns the path from the most recent successful start and reports a
 * failure if there was none. Failures are written to the log and to a behavior mark; they are not
 * thrown.
 */
package com.lantalio.atom.nbmphome.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lantalio.atom.nbmphome.utils.recorder.AudioSource;
import com.lantalio.atom.nbmphome.utils.recorder.OmRecorder;
import com.lantalio.atom.nbmphome.utils.recorder.PullTransport;
import com.lantalio.atom.nbmphome.utils.recorder.Recorder;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.File;

public class RecorderUtils {

    /**
     * The current recorder. It is replaced on each successful start and cleared when stopping
     * throws.
     */
    private static Recorder mRecorder;
    /**
     * The output file of the last successful start; stopMicRecord returns its path.
     */
    private static File mFile;

    /**
     * 开始录音到缓存目录下的wav文件
     *
     * @return 是否成功开始录音
     */
    public static boolean startMicRecord() {
        boolean result = false;
        // The file is named by the current time in milliseconds. Two starts within the same
        // millisecond produce the same path, so the second takes the exists branch and returns
        // false.
        String filePath = QApplication.getContext().getExternalCacheDir().getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".wav";
        try {
            File tempFile = new File(filePath);
            if (tempFile.exists()) {
                QLog.e("VoiceLock", "文件已存在");
                BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                        .add("action", "VoiceLock")
                        .add("target", "开始录音失败")
                        .add("value", "文件已存在"));
            } else {
                // A recorder still running from an earlier start is stopped first, so only one
                // records at a time. Its file is no longer reachable once mFile is overwritten on
                // the next line.
                if (mRecorder != null) {
                    mRecorder.stopRecording();
                }
                mFile = new File(filePath);
                // Microphone input at 16 kHz, mono, 16-bit PCM, the same format the permission
                // probe below uses.
                mRecorder = OmRecorder.wav(new PullTransport.Default(new AudioSource.Smart(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 16000)), mFile);
                mRecorder.startRecording();
                QLog.d("VoiceLock", "开始录音，输出路径:" + filePath);
                result = true;
            }
        } catch (Throwable e) {
            // Any throwable, including one from the recorder library, is marked with its message
            // and turns into a false return.
            BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                    .add("action", "VoiceLock")
                    .add("target", "开始录音失败")
                    .add("value", e.getMessage()));
            QLog.e(e);
        }
        return result;
    }

    /**
     * Stops the current recording and returns its file path. It returns null when no start has
     * succeeded or when stopping throws. After a normal stop the recorder stays set, so the next
     * start calls stopRecording on it again.
     */
    public static String stopMicRecord() {
        String filePath = null;
        try {
            if (mRecorder != null && mFile != null) {
                mRecorder.stopRecording();
                QLog.d("VoiceLock", "录音结束，输出路径:" + mFile.getAbsolutePath());
                filePath = mFile.getAbsolutePath();
            }else{
                QLog.e("VoiceLock", "recorder对象或file对象缺失");
                BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                        .add("action", "VoiceLock")
                        .add("target", "停止录音失败")
                        .add("value", "recorder对象或file对象缺失"));
            }
        } catch (Throwable e) {
            QLog.e(e);
            BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                    .add("action", "VoiceLock")
                    .add("target", "停止录音失败")
                    .add("value", e.getMessage()));
            // The recorder is dropped after a failed stop so the next start does not try to stop
            // it again. mFile is kept.
            mRecorder = null;
        }
        return filePath;
    }


    /**
     * Opens a short AudioRecord session at 16 kHz mono 16-bit and reads up to 1024 samples. It
     * returns true only if at least one sample arrived; a read that returns zero or a negative
     * error code counts as no access.
     */
    public static boolean hasAudioRecordPermission() {

        int bufferSizeInBytes = 0;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        bufferSizeInBytes = AudioRecord
                .getMinBufferSize(16000,
                        channelConfiguration, audioEncoding);

        boolean result = false;
        int bufferCount = 0;
        // The array holds 4096 shorts, but the read below fills at most the first 1024.
        short[] buffer = new short[4096];
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
            QLog.d("VoiceLock", "permission check start");
            audioRecord.startRecording();
            bufferCount = audioRecord.read(buffer, 0, 1024);
            QLog.d("VoiceLock", "buffer count:" + String.valueOf(bufferCount));
            audioRecord.stop();
            result = bufferCount > 0;

        } catch (Throwable e) {
            QLog.e(e);
        } finally {
            // Release runs in finally so the microphone is freed whether or not the read
            // succeeded. The inner catch keeps a failing release from escaping, so the result is
            // still returned.
            try {
                audioRecord.release();
                QLog.d("VoiceLock", "permission check stop");
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
        return result;
    }

}
