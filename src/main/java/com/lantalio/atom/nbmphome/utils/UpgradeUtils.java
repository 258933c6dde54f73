/*
 * Checks for a newer app version, reports the outcome to a caller as a map of version facts, and
 * drives an upgrade dialog through download and install. checkUpgrade builds an Upgrader whose
 * callback fills the map. isLatest is "true", "false" or "unKnown", and latestVersionCode is
 * "none" unless a new version was found. When a new version is found, startUpgraderDialog opens a
 * dialog on the top activity, and the download callbacks later update or dismiss that same dialog
 * field. On a forced update, declining or cancelling quits the app.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.lantalio.atom.nbmphome.VPApp;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.upgrader.platform.Checker;
import com.lantalio.upgrader.platform.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

public class UpgradeUtils {
    private static UpgradeUtils singleInstance;
    /**
     * The dialog for the latest offer. The download callbacks and the dialog's own buttons all
     * reach it through this field.
     */
    private RoundCornerAlertDialog upgraderDialog;


    public static UpgradeUtils getInstance() {
        if (singleInstance == null) {
            synchronized (UpgradeUtils.class) {
                if (singleInstance == null) {
                    singleInstance = new UpgradeUtils();
                }
            }
        }
        return singleInstance;
    }

    public void checkUpgrade(final UpgradePluginCallback callback) {
        // Beta mode is on whenever the environment is not a release build; in that case Upgrader
        // uses a fixed channel.
        Upgrader upg = Upgrader.build(!GlobalEnv.getInstance().isRelease(), QApplication.getContext(), new UpdateCallback() {
            @Override
            public void onCheckNoUpdate() {
                if (callback != null) {
                    Map vInfo = new HashMap(4);
                    // Every value in this map is a string, so isLatest holds "true", not a
                    // Boolean.
                    vInfo.put("isLatest", String.valueOf(true));
                    vInfo.put("curVersionName", getVersionName());
                    vInfo.put("curVersionCode", String.valueOf(getVersionCode()));
                    vInfo.put("latestVersionCode", "none");
                    callback.onCheckNoUpdate(vInfo);
                }
            }

            @Override
            public void onCheckResult(final Checker checker, final boolean force, final String latestVersionCode, final String updateNotes) {
                // The caller learns about the new version first, and then the dialog is shown. The
                // dialog appears even when callback is null.
                if (callback != null) {
                    Map vInfo = new HashMap(4);
                    vInfo.put("isLatest", String.valueOf(false));
                    vInfo.put("curVersionName", getVersionName());
                    vInfo.put("curVersionCode", String.valueOf(getVersionCode()));
                    vInfo.put("latestVersionCode", latestVersionCode);
                    callback.onCheckHasNewVersion(vInfo);
                }
                startUpgraderDialog(checker, force, latestVersionCode, updateNotes);
            }

            @Override
            public void onCheckFail(String failed) {
                if (callback != null) {
                    Map vInfo = new HashMap(4);
                    vInfo.put("isLatest", "unKnown");
                    vInfo.put("curVersionName", getVersionName());
                    vInfo.put("curVersionCode", String.valueOf(getVersionCode()));
                    vInfo.put("latestVersionCode", "none");
                    callback.onCheckFailed(vInfo);
                }

            }

            @Override
            public void onDownloadComplete(Checker checker) {
                // The dialog closes and then installation of the finished download starts.
                upgraderDialog.dismiss();
                checker.startInstall();
            }

            @Override
            public void onDownloadError() {
                upgraderDialog.dismiss();
                ToastUtils.showToast("更新下载失败！");
            }

            @Override
            public void onDownloadProgressUpdate(long size, int progress) {
                // Size is shown in whole megabytes using integer division. For example, 5,500,000
                // bytes shows as 5MB, and anything under 1,048,576 bytes shows as 0MB.
                upgraderDialog.setContent("更新大小：" + String.valueOf(size / (1024 * 1024)) + "MB，" + String.valueOf(progress) + "% 已完成");
            }
        });
        upg.checkUpgrade();
    }

    /**
     * 启动升级对话框
     */
    private void startUpgraderDialog(final Checker checker, final boolean force, String nversion,
                                     String updateNotes) {
        // Without a top activity no dialog is created, so the update is not offered.
        Context context = ActivityUtils.getTopActivity();
        if (context != null) {
            // setCancelable(false) means back presses and outside taps cannot close the dialog;
            // only its buttons can.
            upgraderDialog = new RoundCornerAlertDialog.Builder(context).
                    setTitle("升级").
                    setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType, "现在更新", new View.OnClickListener() {

                        // Accepting turns the dialog into a download view: a single cancel button,
                        // the other two buttons hidden, and placeholder text until progress
                        // callbacks arrive.
                        @Override
                        public void onClick(View v) {
                            // 开始下载
                            checker.startDownload(context);
                            // 显示下载信息
                            upgraderDialog.setBtnState(RoundCornerAlertDialog.ButtonType.SingleBtnType, "取消更新", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 取消下载
                                    checker.cancel();
                                    // The checker's download is cancelled before the dialog
                                    // closes.
                                    upgraderDialog.dismiss();
                                    // 强制更新时取消直接退出
                                    if (force) {
                                        HomeUtils.quitApp();
                                    }
                                }
                            }, View.VISIBLE).
                                    setBtnState(RoundCornerAlertDialog.ButtonType.LeftBtnType, null, null, View.GONE).
                                    setBtnState(RoundCornerAlertDialog.ButtonType.RightBtnType, null, null, View.GONE).
                                    setContent("准备下载更新...");
                            ToastUtils.showToast("开始更新");
                        }
                    }, View.VISIBLE).
                    setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType, "以后再说", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining closes the dialog without starting any download.
                            upgraderDialog.dismiss();
                            // 强制更新时，以后再说直接退出
                            if (force) {
                                HomeUtils.quitApp();
                            }
                        }
                    }, View.VISIBLE).
                    setContent(updateNotes).
                    setCancelable(false).
                    create();
            upgraderDialog.show();
        }
    }

    /**
     * Reads the versionName of this app's own package from the package manager.
     */
    public String getVersionName() {
        PackageInfo packinfo = null;
        PackageManager manager = VPApp.getContext().getPackageManager();
        try {
            packinfo = manager.getPackageInfo(VPApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packinfo.versionName;
    }

    /**
     * Does the same lookup as getVersionName but returns the integer versionCode.
     */
    public int getVersionCode() {
        PackageInfo packinfo = null;
        PackageManager manager = VPApp.getContext().getPackageManager();
        try {
            packinfo = manager.getPackageInfo(VPApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packinfo.versionCode;
    }

    /**
     * Each map passed to these methods carries the keys isLatest, curVersionName, curVersionCode
     * and latestVersionCode.
     */
    public interface UpgradePluginCallback {
        void onCheckHasNewVersion(final Map vInfo);

        void onCheckNoUpdate(final Map vInfo);

        void onCheckFailed(final Map vInfo);
    }
}
