/*
 * Creates PowerManager wake locks for a caller-supplied level and flag combination.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 电源管理，是否按亮工具类
 */
public class PowerUtils {
    /**
     * 创建wakelock
     */
    public static PowerManager.WakeLock buildWakeLock(Context context, int levelAndFlags) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The tag is the decimal text of levelAndFlags, so identical combinations share a tag.
        return pm.newWakeLock(
                levelAndFlags,
                String.valueOf(levelAndFlags));
    }

}
