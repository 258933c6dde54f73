// Stand-in for the host app's upgrader (com.lantalio.upgrader, the maker's, not to be had): asks the update
// service (the backend stand-in, through the network setting), downloads the package and starts the installer.
package com.lantalio.upgrader.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Checker {

    private final String serviceUrl;
    private final Context context;
    private final UpdateCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String packageUrl;
    private File packageFile;
    private volatile boolean cancelled;

    public Checker(boolean isBeta, Context context, UpdateCallback callback) {
        this.serviceUrl = isBeta ? "https://upgrade.beta.vendor.example" : "https://upgrade.vendor.example";
        this.context = context;
        this.callback = callback;
    }

    /**
     * Calls back on the main thread: no update, the result (force, latest version, notes) or fail.
     */
    public void checkUpdate(String pid, String cid, String vid) {
        final String url = serviceUrl + "/upgrade/check?pid=" + Uri.encode(pid) + "&cid=" + Uri.encode(cid)
                + "&vid=" + Uri.encode(vid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try (InputStream in = new URL(ChiefGuard.route(url)).openStream()) {
                    answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    QLog.e(e);
                }
                final JSONObject result = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onCheckFail("request failed");
                        } else if (result.getIntValue("status") != 0) {
                            callback.onCheckFail(result.getString("message"));
                        } else if (!result.getBooleanValue("hasUpdate")) {
                            callback.onCheckNoUpdate();
                        } else {
                            packageUrl = serviceUrl + result.getString("url");
                            callback.onCheckResult(Checker.this, result.getBooleanValue("force"),
                                    result.getString("version"), result.getString("notes"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads the package found by checkUpdate, reporting progress, then complete or error.
     */
    public void startDownload(final Context context) {
        cancelled = false;
        packageFile = new File(context.getExternalCacheDir(), "upgrade.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(ChiefGuard.route(packageUrl)).openConnection();
                    final long size = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(packageFile)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            if (cancelled) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            final int progress = (int) (done * 100 / size);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadProgressUpdate(size, progress);
                                }
                            });
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(Checker.this);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Hands the downloaded package to the system installer.
     */
    public void startInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(packageFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void cancel() {
        cancelled = true;
    }
}
