/*
 * Plays one sound at a time on the ring stream through a shared MediaPlayer, either looping or
 * once, and vibrates for incoming calls. Each playSound overload does nothing while the shared
 * player is playing. Otherwise it releases any old player, builds a new one for the raw resource
 * or URI, and starts it. stopAndRelease ends both the player and any vibration, and a one-shot
 * sound calls it itself when it completes. Errors from data sources, preparing or vibrating are
 * logged and not thrown.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import com.lantalio.atom.nbmphome.R;
import com.lantalio.tools.log.QLog;

public class SoundUtils {
    /**
     * The default ringtone URI is looked up once, when the class loads.
     */
    private static Uri mAlertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    private static MediaPlayer mMediaPlayer;
    private static Vibrator mVibrator;


    /**
     * Loops the default ringtone and starts a repeating vibration. Both stop only through
     * stopAndRelease.
     */
    public static void playComingPhoneAlert(Context context) {
        SoundUtils.playSound(context, mAlertUri, true);
        doVibrate(context);

    }

    public static void playDuDuSound(Context context) {
        SoundUtils.playSound(context, R.raw.atom_nbmphome_dudu, true);
    }

    /**
     * A sound that is already playing wins: a call made during playback is ignored, not queued. A
     * player that exists but has stopped or finished is released and replaced.
     */
    public static void playSound(Context context, int rawId, boolean isLoop) {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            checkSoundOccupation();
            setSoundData(context, rawId);
            play(isLoop);
        }
    }

    private static void checkSoundOccupation() {
        if (mMediaPlayer != null) {// 停止正在播放的铃声
            stopAndRelease();
        }
    }

    public static void playSound(Context context, Uri mediaUri, boolean isLoop) {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            checkSoundOccupation();
            setSoundData(context, mediaUri);
            play(isLoop);
        }
    }

    public static void stopAndRelease() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    /**
     * A fresh player is installed even if opening the resource fails. That player then has no
     * source, and the prepare call in play throws and is only logged.
     */
    private static void setSoundData(Context context, int rawId) {
        mMediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(rawId);
            if (file != null) {
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed as soon as setDataSource returns, because the
                // player keeps its own reference.
                file.close();
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    private static void setSoundData(Context context, Uri mediaUri) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, mediaUri);
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Stream type and looping are set before prepare. prepare is synchronous, so the caller waits
     * until the source is ready before start runs.
     */
    private static void play(boolean isLoop) {
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(isLoop);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Only one-shot sounds release themselves when they finish. A looping player never
            // completes, so it plays until stopAndRelease is called.
            if (!isLoop) {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopAndRelease();
                    }
                });
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    private static void doVibrate(Context context) {
        try {
            if (mVibrator == null) {
                mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (mVibrator.hasVibrator()) {
                mVibrator.cancel();
            }
            // The pattern is: wait 800 ms, vibrate 150 ms, wait 400 ms, vibrate 130 ms. Repeat
            // index 2 means that after the first pass it loops from the 400 ms wait, alternating
            // 400 ms off and 130 ms on.
            long[] pattern = {800, 150, 400, 130};
            mVibrator.vibrate(pattern, 2);
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    private static void wakeAndUnlock(Context context, boolean b) {
        PowerManager.WakeLock wl = null;
        if (b) {      //若为true，则表示屏幕“亮”了，否则屏幕“暗”了。
            //获取电源管理器对象
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
            pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright").acquire();  //点亮屏幕

        } else {
            wl.release();  //释放
        }
    }


}
