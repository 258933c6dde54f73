// Stand-in for the host app's log tool (com.lantalio.tools.log, the maker's, not to be had): writes to android.util.Log.
package com.lantalio.tools.log;

import android.util.Log;

public class QLog {

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }

    /**
     * A message without a tag, as in QLog.d("text").
     */
    public static void d(String msg, Object... args) {
        d("QLog", msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }

    public static void e(Throwable throwable) {
        Log.e("QLog", String.valueOf(throwable), throwable);
    }
}
