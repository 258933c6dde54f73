/*
 * Checks the behaviour marks the app posts to /iagent/behavior on the loopback backend: a
 * load-time mark derived from two cached time points, and log-file uploads whose outcome decides
 * whether the file is kept. Both tests read only what the backend recorded, polling with waitFor
 * because the marks are sent from background work. The upload test points the backend address at a
 * path that fails, then restores it in finally so the retry and later tests reach the real server.
 */
package com.lantalio.atom.nbmphome;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.libtask.ChiefGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Behaviour marks: sent with the device info, storage keys cached, log files uploaded. */
public class BehaviorLogTest extends AppTestBase {

    @Test
    public void launcherMarksItsLoadTimeFromTheCachedTimePoint() {
        // The start is set 1234 ms in the past and passed as a string extra, the form the launcher
        // reads.
        long spiderStart = System.currentTimeMillis() - 1234;
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("adrTimePoint_SpiderStart", String.valueOf(spiderStart));
        Robolectric.buildActivity(NbmpMainActivity.class, launch).setup();

        // The load time is the cached time point of the "opening the home page" mark minus the start.
        JSONObject[] loadTime = new JSONObject[1];
        // The backend also receives the home-page time point with its storageKey, so the expected
        // mark is computed from it: a point of start+1500 means a mark with value 1500. The
        // one-element array carries the match out of the lambda.
        waitFor("the load time mark", () -> {
            for (JSONObject point : received("/iagent/behavior")) {
                if ("adrTimePoint_StartingBusinessIndex".equals(point.getString("storageKey"))) {
                    // Every received body is scanned, whatever its order relative to the point.
                    for (JSONObject mark : received("/iagent/behavior")) {
                        if ("adrLoadTime".equals(mark.getString("action"))
                                && mark.getLongValue("value") == point.getLongValue("value") - spiderStart) {
                            loadTime[0] = mark;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        assertEquals("adr_start_to_hy_load_time", loadTime[0].getString("monitorKey"));
        // cParam is the device info sent along with the mark.
        JSONObject device = loadTime[0].getJSONObject("cParam");
        assertEquals("android", device.getString("platform"));
        assertEquals("160", device.getString("appVID"));
        assertEquals("C1001", device.getString("cid"));
        // Both time points are cleared once used.
        assertEquals("", BehaviorLog.getCachedValue("adrTimePoint_StartingBusinessIndex"));
        assertEquals("", BehaviorLog.getCachedValue("adrTimePoint_SpiderStart"));
    }

    @Test
    public void logFileIsUploadedAndDeletedOnlyOnSuccess() throws Exception {
        // nanoTime keeps the name unique, so marks from earlier runs cannot match this
        // logFileName.
        File file = new File(app().getFilesDir(), "native" + System.nanoTime() + ".log");
        // The content holds a tab; the expected value "line one" below shows it is sent as a
        // space.
        Files.write(file.toPath(), "line\tone".getBytes(StandardCharsets.UTF_8));
        String base = backend.baseUrl();
        try {
            // A path the backend does not serve, so the upload post fails.
            System.setProperty(ChiefGuard.BACKEND_PROPERTY, base + "/gone");
            BehaviorLog.doMarkByLogFile(file);
            // The failure shows only as a toast naming the file; the file must survive it.
            waitFor("the failed upload", () -> ShadowToast.showedToast(file.getName() + "上传失败"));
        } finally {
            System.setProperty(ChiefGuard.BACKEND_PROPERTY, base);
        }
        assertTrue(file.exists());

        BehaviorLog.doMarkByLogFile(file);
        // Success is seen as the file's deletion, not as a toast.
        waitFor("the upload", () -> !file.exists());
        JSONObject upload = null;
        // If several bodies name the file, the last one is kept.
        for (JSONObject mark : received("/iagent/behavior")) {
            if (file.getName().equals(mark.getString("logFileName"))) {
                upload = mark;
            }
        }
        assertEquals("NativeLogUpload", upload.getString("action"));
        assertEquals("line one", upload.getString("value"));
        assertEquals("android", upload.getJSONObject("cParam").getString("platform"));
    }
}
