/*
 * Picks the server base URL by environment.
 */
package com.lantalio.atom.nbmphome.utils;

public class DebugUtils {
    public static String getServerUrl(boolean isRc_Pro) {
        // 测试环境
        String base = "http://app-beta.example";
        // True swaps in the production host.
        if(isRc_Pro) {
            base = "http://app.example";
        }
        return base;
    }
}
