// Stand-in for the host app's hybrid plugin type (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy.plugin;

public interface HyPlugin {

    void onCreate();

    void onDestory();

    void receiveJsMsg(JSResponse jsResponse, String handlerName);
}
