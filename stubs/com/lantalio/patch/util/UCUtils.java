// Stand-in for the host app's cookie tool (com.lantalio.patch, the maker's): removes the web cookies.
package com.lantalio.patch.util;

import android.webkit.CookieManager;

public class UCUtils {

    private static final UCUtils sInstance = new UCUtils();

    public static UCUtils getInstance() {
        return sInstance;
    }

    public void removeCookie() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
