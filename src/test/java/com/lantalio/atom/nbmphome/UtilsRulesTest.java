/*
 * Unit-level checks of the helpers behind the app's jobs. These cover reading cookie values and
 * the user-number fallback, picking the server host by deploy type, computing CPU rates from two
 * /proc-style samples, sending a gzip request, running a shell command that floods its error
 * output, filling ping fields, building behaviour-log parameters and writing a 16 kHz mono WAV
 * from the microphone. The tests share state through static settings: EnvUtils.isForceRelease, the
 * atomenv system properties, the CookieManager singleton and HyUtils' stored user number. Each
 * test restores or overwrites the state it changes before making its assertions.
 */
package com.lantalio.atom.nbmphome;

import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBNetCheckHeartBeatParam;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.RecorderUtils;
import com.lantalio.atom.nbmphome.utils.SystemUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules under the jobs: cookies and the user number, hosts, CPU rates, ping fields, log params, the WAV file. */
public class UtilsRulesTest extends AppTestBase {

    @Test
    public void cookieValuesAndUserNoFallback() {
        CookieManager cookies = CookieManager.getInstance();
        // Starts with no cookies, so a missing key must read as an empty string.
        cookies.removeAllCookies(null);
        assertEquals("", HyUtils.getCookieByKey("SC103"));
        cookies.setCookie(EnvUtils.getServerUrl(), "a=1");
        cookies.setCookie(EnvUtils.getServerUrl(), "SC103=ab_9-x");
        // The value is cut at the first character outside letters, digits and underscore: "ab_9-x"
        // gives "ab_9".
        assertEquals("ab_9", HyUtils.getCookieByKey("SC103"));
        cookies.setCookie(EnvUtils.getServerUrl(), "SC103=");
        // A later cookie with the same name replaces the earlier one, and an empty value reads as
        // empty.
        assertEquals("", HyUtils.getCookieByKey("SC103"));

        logInWeb("u1001");
        HyUtils.setUserNo("m1001");
        // A number set directly wins over the web login's user number.
        assertEquals("m1001", HyUtils.getUserNo());
        HyUtils.clearUserNo();
        // Once the stored number is cleared, getUserNo falls back to the number from the web
        // login.
        assertEquals("u1001", HyUtils.getUserNo());
    }

    @Test
    public void serverHostByDeployType() {
        assertEquals("https://b.beta.vendor.example/index?from=qunarins", EnvUtils.getServerUrl());
        assertEquals("b.beta.vendor.example", EnvUtils.getHost());
        // Forcing release switches the host to the release one even though the deploy type is
        // unchanged.
        EnvUtils.isForceRelease = true;
        assertEquals("b.vendor.example", EnvUtils.getHost());
        // The flag is reset before the deploy-type checks so they show the property's effect
        // alone.
        EnvUtils.isForceRelease = false;
        System.setProperty("atomenv.deployType", "OPS");
        assertEquals("https://b.vendor.example/index?from=qunarins", EnvUtils.getServerUrl());
        System.setProperty("atomenv.deployType", "PREPARE");
        // Both OPS and PREPARE deploy types select the release host.
        assertEquals("b.vendor.example", EnvUtils.getHost());
    }

    @Test
    public void cpuRateBetweenTwoSamples() {
        // Process stat prefix up to the CPU-time fields; the four numbers appended after it are
        // the app's user, system and child times that are summed.
        String app = "7 (app) S 1 1 1 0 -1 0 0 0 0 0 ";
        // The first call only sets the baseline (it measures from boot or an earlier call).
        InfoUtils.parseCpuRate("cpu  100 5 50 800 10 0 35", app + "10 5 3 2");
        // total 1000 -> 1200, idle 800 -> 900, app time 20 -> 40
        String second = "cpu  130 15 90 900 20 5 40";
        // Over the 200-tick window: idle rose by 100, so cpu is 50%; user rose by 30 (15%), system
        // by 40 (20%), iowait by 10 (5%), and the app by 20 (10%).
        assertEquals("CPU使用率：cpu:50% app:10% [user:15% system:20% ioWait:5%]",
                InfoUtils.parseCpuRate(second, app + "20 10 6 4"));
        try {
            // Repeating the same samples leaves the total unchanged, so the integer division by
            // zero throws.
            InfoUtils.parseCpuRate(second, app + "20 10 6 4");
            fail("an unchanged total divides by zero");
        } catch (ArithmeticException expected) {
        }
    }

    /** The request sent gzip-encoded arrives as the JSON it was given. */
    @Test
    public void gzipRequestBodyIsCompressed() {
        int before = received("/callcenter/nativeLog").size();
        NetworkManager.startGZipRequest(app(), "https://b.beta.vendor.example/callcenter/nativeLog",
                "{\"logFileName\":\"gz.log\"}", new NBBaseTaskCallback() {
                }, null);
        // Arrival of an entry with the given logFileName shows that the compressed body decoded
        // back to the same JSON.
        waitFor("the request", () -> find(before, "/callcenter/nativeLog", "logFileName", "gz.log") != null);
    }

    /** A command that writes much to its error output still ends, its output read. */
    @Test
    public void commandWithLongErrorOutputEnds() throws Exception {
        StringBuilder command = new StringBuilder("ls");
        // 2000 missing paths produce a large amount of error output from ls.
        for (int i = 0; i < 2000; i++) {
            command.append(" /no/such/file").append(i);
        }
        FutureTask<String> run = new FutureTask<>(() -> SystemUtils.execCommand(command.toString()));
        Thread thread = new Thread(run);
        // A daemon thread with a 20-second get means that a command that never ends fails the test
        // without keeping the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The last path's message is present, so the output was read to its end.
        assertTrue(run.get(20, TimeUnit.SECONDS).contains("/no/such/file1999"));
    }

    @Test
    public void pingResultFields() {
        NBNetCheckHeartBeatParam param = new NBNetCheckHeartBeatParam();
        // The arguments are taken in the order domain, min, avg, max, dev and appended as one
        // entry.
        param.setPingResult("127.0.0.1", "0.035", "0.043", "0.052", "0.007");
        NBNetCheckHeartBeatParam.PingResult ping = param.ping.get(0);
        assertEquals(Arrays.asList("127.0.0.1", "0.035", "0.043", "0.052", "0.007"),
                Arrays.asList(ping.domain, ping.min, ping.avg, ping.max, ping.dev));
    }

    @Test
    public void logBuilderParams() {
        BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder().add("action", "A").add("logtime", 5L);
        String params = builder.getLogParamStr();
        // Every pair is written as key=value followed by a comma, including the last one.
        assertTrue(params, params.endsWith(","));
        // Compared as sets because the order of pairs is not fixed; split drops the trailing empty
        // piece.
        assertEquals(new HashSet<>(Arrays.asList("action=A", "logtime=5")), new HashSet<>(Arrays.asList(params.split(","))));

        long before = System.currentTimeMillis();
        JSONObject built = JSON.parseObject(builder.build());
        long timeStamp = Long.parseLong(built.getString("timeStamp"));
        // The timestamp is taken inside build(), so it falls between the two clock reads.
        assertTrue(timeStamp >= before && timeStamp <= System.currentTimeMillis());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz").format(new Date(timeStamp)), built.getString("formatTime"));
        assertNotNull(built.getJSONObject("cParam"));
        assertEquals("A", built.getString("action"));
    }

    @Test
    public void micRecordingIsA16kMonoWav() throws Exception {
        // Each read takes 20 ms and reports the whole buffer as filled, so samples keep arriving.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(20);
                return sizeInBytes;
            }
        });
        assertTrue(RecorderUtils.startMicRecord());
        waitFor("some samples", () -> {
            File[] files = app().getExternalCacheDir().listFiles((d, name) -> name.endsWith(".wav"));
            // 44 bytes is the size of the WAV header alone, so a larger file holds samples.
            return files.length == 1 && files[0].length() > 44;
        });
        String path = RecorderUtils.stopMicRecord();
        assertNotNull(path);
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF chunk size is the file length minus the 8 bytes of the RIFF id and size.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        // Format 1 is PCM, followed by channel count 1.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Byte rate 32000 = 16000 samples/s × 1 channel × 2 bytes, matching the 16 bits per sample
        // checked next.
        assertEquals(32000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // The data chunk size is everything after the 44-byte header.
        assertEquals(bytes.length - 44, header.getInt(40));
    }
}
