package com.lantalio.atom.nbmphome;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.CallCenter;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** The SDK's log lines: written, rotated at 40 KiB, packed, uploaded by the keeper, deleted. */
public class SdkLogTest extends AppTestBase {

    @Test
    public void sdkLinesAreRotatedUploadedAndDeleted() {
        logInWeb("u1001");
        startPhoneService();
        // Once the keeper logged in, the agent takes a call; the SDK logs every further
        // customer's call it refuses (~53 bytes a line, at the configured level INFO): 800 pass 40 KiB.
        waitFor("the keeper's login", () -> CallCenter.dialIn("13800000001", "8001") != null);
        // A caller number of its own per run, so lines from earlier runs can't match. For a
        // positive nanoTime the suffix is 9 digits, 100000000 to 199999999.
        String caller = "139" + (System.nanoTime() % 100000000L + 100000000L);
        // 800 lines of about 53 bytes is about 42400 bytes, more than 40 KiB (40960).
        for (int i = 0; i < 800; i++) {
            CallCenter.dialIn(caller, "8001");
        }

        String line = "incoming call from " + caller + " callId=null refused\r\n";
        String[] uploaded = new String[1];
        waitFor("the packed log's upload", () -> {
            for (JSONObject log : received("/callcenter/nativeLog")) {
                if (log.getString("errMsg") != null && log.getString("errMsg").contains(line)) {
                    uploaded[0] = log.getString("errMsg");
                    return true;
                }
            }
            return false;
        });
        assertTrue(uploaded[0].length() > 40 * 1024);
        // The upload wraps the packed file's content between lines of '^'.
        assertTrue(uploaded[0].startsWith("\r\n^^^^^^^^^^^^^^^^^^^^^^^^^\r\n"));
        assertTrue(uploaded[0].trim().endsWith(line + "^^^^^^^^^^^^^^^^^^^^^^^^^"));

        File dir = new File(app().getFilesDir(), "CtripPhoneLogs");
        // Only one file is left once the packed one is deleted.
        waitFor("the packed file's deletion", () -> dir.list().length == 1);
        // What is left is the new file the later lines go to.
        assertTrue(Arrays.toString(dir.list()), dir.list()[0].endsWith(".log"));
    }
}
