// Stand-in for the host app's network settings (com.lantalio.network, the maker's, not to be had).
package com.lantalio.network;

public class NetRequestManager {

    private static final NetRequestManager sInstance = new NetRequestManager();

    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;

    public static NetRequestManager getInstance() {
        return sInstance;
    }

    /**
     * Milliseconds; the third, the write timeout, has no separate setting in HttpURLConnection.
     */
    public void setTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
