// Stand-in for the host app's web cookie tool (com.lantalio.hy, the maker's): reads the WebView cookies.
package com.lantalio.hy.util;

import android.webkit.CookieManager;

public class HyWebSynCookieUtil {

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
