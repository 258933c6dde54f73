// Plain stand-in for the host app's web engine (com.lantalio.atom.browser, the maker's): the platform WebView needs no set-up.
package com.lantalio.atom.browser;

public class QBrowserInit {

    public static void init() {
    }
}
