/*
 * Wraps a Checker so an update check runs with identifiers taken from the global environment.
 * build creates the Checker with the given beta flag and callback. checkUpgrade reads pid, cid and
 * vid and asks the Checker to check; results come back through the callback.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.upgrader.platform.Checker;
import com.lantalio.upgrader.platform.UpdateCallback;

public class Upgrader {

    private Context context;
    private Checker checker;
    private UpdateCallback updateCallback;
    private boolean isBeta = false;

    private Upgrader(boolean isBeta, Context context, UpdateCallback updateCallback) {
        this.context = context;
        // The Checker gets the callback directly, so check and download events reach it without
        // passing through this class. The stored copy is used only to report a check that fails to
        // start.
        this.checker = new Checker(isBeta, this.context, updateCallback);
        this.updateCallback = updateCallback;
        this.isBeta = isBeta;
    }

    public static Upgrader build(boolean isBeta, Context context, UpdateCallback updateCallback) {
        return new Upgrader(isBeta, context, updateCallback);
    }

    public void checkUpgrade() {
        String pid = GlobalEnv.getInstance().getPid();
        // 测试环境使用固定渠道号
        String cid = isBeta ? "C0000" : GlobalEnv.getInstance().getCid();
        String vid = GlobalEnv.getInstance().getVid();

        try {
            // On failure the exception message becomes the onCheckFail reason, so callers see the
            // same path as a failed check.
            checker.checkUpdate(pid, cid, vid);
        } catch (Exception e) {
            // A failure to start the check is reported like a failed check.
            updateCallback.onCheckFail(e.getMessage());
        }
    }

    /**
     * An empty implementation of every callback event; a subclass can override only the events it
     * needs.
     */
    public static class MyUpgradePluginCallback implements UpdateCallback {

        @Override
        public void onCheckNoUpdate() {

        }

        @Override
        public void onCheckResult(Checker checker, boolean force, String latestVersion, String updateNotes) {

        }

        @Override
        public void onCheckFail(String reason) {

        }

        @Override
        public void onDownloadComplete(Checker checker) {

        }

        @Override
        public void onDownloadError() {

        }

        @Override
        public void onDownloadProgressUpdate(long size, int progress) {

        }
    }
}
