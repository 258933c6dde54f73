// Stand-in for the host app's hybrid package updater (com.lantalio.hy, the maker's, not to be had): asks
// the package service (the backend stand-in, through the network setting) for a package's update.
package com.lantalio.hy.res;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.tools.log.QLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HyResInitializer {

    static final String UPDATE_URL = "https://hy.vendor.example/hybrid/update";
    private static HyResInitializer sInstance;

    public static synchronized HyResInitializer getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new HyResInitializer();
        }
        return sInstance;
    }

    /**
     * Off the main thread; on an answer that the package needs an update, the record takes the
     * latest version.
     */
    public void sendSingleUpdateRequest(final HybridInfo info) {
        final JSONObject request = new JSONObject();
        request.put("hybridId", info.hybridId);
        request.put("version", info.version);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ChiefGuard.route(UPDATE_URL)).openConnection();
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                    try (InputStream in = connection.getInputStream()) {
                        JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        if (answer.getIntValue("status") == 0 && answer.getBooleanValue("needUpdate")) {
                            info.version = answer.getString("version");
                        }
                        QLog.d("HyResInitializer", info.hybridId + " " + answer.toJSONString());
                    }
                } catch (Exception e) {
                    QLog.e(e);
                }
            }
        }).start();
    }
}
