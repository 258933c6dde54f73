// Stand-in for the host app's hybrid package updater (com.lantalio.hy, the maker's, not to be had): asks
// the package service (the backend stand-in, through the network setting) for a package's update.
package com.lantalio.hy.res;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

public class HyResInitializer {

    static final String UPDATE_URL = "https://hy.vendor.example/hybrid/update";
    private static HyResInitializer sInstance;
    private final Application application;

    private HyResInitializer(Application application) {
        this.application = application;
    }

    public static synchronized HyResInitializer getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new HyResInitializer(application);
        }
        return sInstance;
    }

    /**
     * On an answer that the package needs an update, the record takes the latest version.
     */
    public void sendSingleUpdateRequest(final HybridInfo info) {
        JSONObject request = new JSONObject();
        request.put("hybridId", info.hybridId);
        request.put("version", info.version);
        CrossConductor conductor = new CrossConductor.Builder().setUrl(UPDATE_URL)
                .addHeader("Content-Type", "application/json")
                .setContent(request.toJSONString().getBytes())
                .create(new TaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor conductor, boolean multiTask) {
                        JSONObject answer = JSON.parseObject(new String((byte[]) conductor.getResult()));
                        if (answer.getIntValue("status") == 0 && answer.getBooleanValue("needUpdate")) {
                            info.version = answer.getString("version");
                        }
                        QLog.d("HyResInitializer", info.hybridId + " " + answer.toJSONString());
                    }

                    @Override
                    public void onMsgError(AbsConductor conductor, boolean multiTask) {
                        QLog.d("HyResInitializer", info.hybridId + " update request failed");
                    }

                    @Override
                    public void onMsgRequest(AbsConductor conductor, boolean multiTask) {
                    }

                    @Override
                    public void onMsgStart(AbsConductor conductor, boolean multiTask) {
                    }

                    @Override
                    public void onMsgProgress(AbsConductor conductor, boolean multiTask) {
                    }

                    @Override
                    public void onMsgEnd(AbsConductor conductor, boolean multiTask) {
                    }

                    @Override
                    public void onMsgCancel(AbsConductor conductor, boolean multiTask) {
                    }

                    @Override
                    public void onMsgCacheHit(AbsConductor conductor, boolean multiTask) {
                    }
                });
        ChiefGuard.getInstance().addTask(application, conductor);
    }
}
