/*
 * Pins down the rules the phone code rests on, one test for each: the CCPhoneThread task queue,
 * the call time text on pad and ball, the sample taken from an SDK call dump, and the rotation of
 * the SDK log files. The queue test drives one thread through several phases. It uses gate tasks
 * that block at the head of the queue so later tasks are added while it is busy, and reads what
 * ran from the shared ran list. The other tests set private fields or post handler messages
 * directly, so they reach a single rule without placing a full call.
 */
package com.lantalio.atom.nbmphome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.phone.CCPhoneApiTask;
import com.lantalio.atom.nbmphome.phone.CCPhoneThread;
import com.lantalio.atom.nbmphome.phone.CtripSDKLogManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.view.kit.FloatView2;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the phone jobs rest on: the SDK task queue, the call timer text, the call dump, the SDK log files. */
public class PhoneRulesTest extends AppTestBase {

    /**
     * Names of the tasks in the order they ran; a copy-on-write list because the phone thread adds
     * while the test thread reads and clears it.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    /**
     * A task that only records its name, so which tasks the queue keeps and in what order shows up
     * in ran.
     */
    private CCPhoneApiTask task(int code, String name) {
        return new CCPhoneApiTask(code) {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    /** A task that stays running (at the head of the queue) until the gate opens. */
    private CCPhoneApiTask gate(CountDownLatch entered, CountDownLatch open) {
        // The volume code is used so that, while the gate runs, a second volume task finds its
        // code already running and is refused.
        return new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_VOLUME) {
            @Override
            public void run() {
                ran.add("gate");
                entered.countDown();
                try {
                    // Blocks the phone thread until the test opens the gate; an interrupt fails
                    // the test rather than letting the task end early.
                    open.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /**
     * Tasks run in order, so once this marker has run, every task queued before it has been
     * handled. Destroy is the marker because it runs whether or not the client is inited.
     */
    private void runUntil(CCPhoneThread thread, String last, int code) {
        thread.addApiTask(task(code, last));
        waitFor(last, () -> ran.contains(last));
    }

    @Test
    public void phoneThreadQueueRules() throws Exception {
        CCPhoneThread thread = new CCPhoneThread();
        // A task that killed the thread would show up in ran as a died entry and break the
        // expected lists.
        thread.setUncaughtExceptionHandler((t, e) -> ran.add("died: " + e));
        // Before the agent client is inited only init and destroy run; a second init waiting is refused.
        PhoneManager.getInstance().setIsAgentClientInited(false);
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_INIT, "init"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_INIT, "init again"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_CALL, "call"));
        // All three are queued before the thread starts, so the refusal rules meet them together.
        thread.start();
        runUntil(thread, "destroy", CCPhoneApiTask.API_TASK_CODE_DESTROY);
        assertEquals(Arrays.asList("init", "destroy"), ran);

        // Inited: a code already waiting (or running) is refused, except listener tasks.
        PhoneManager.getInstance().setIsAgentClientInited(true);
        ran.clear();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch open = new CountDownLatch(1);
        thread.addApiTask(gate(entered, open));
        // Waits until the gate runs, so every task below is added while the volume code is
        // running.
        entered.await();
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_VOLUME, "volume"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER, "listener1"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER, "listener2"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_HANGUP, "hangup1"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_HANGUP, "hangup2"));
        open.countDown();
        runUntil(thread, "end", CCPhoneApiTask.API_TASK_CODE_DESTROY);
        // volume is refused because the running gate has its code, both listener tasks are kept,
        // and of the hang-ups only the first.
        assertEquals(Arrays.asList("gate", "listener1", "listener2", "hangup1", "end"), ran);

        // clearTopAndAddTask drops every waiting task.
        ran.clear();
        CountDownLatch entered2 = new CountDownLatch(1);
        CountDownLatch open2 = new CountDownLatch(1);
        thread.addApiTask(gate(entered2, open2));
        entered2.await();
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_CALL, "call"));
        thread.addApiTask(task(CCPhoneApiTask.API_TASK_CODE_LOGIN, "login"));
        // The waiting call and login are dropped while the gate keeps running, and logout runs
        // right after it.
        thread.clearTopAndAddTask(task(CCPhoneApiTask.API_TASK_CODE_LOGOUT, "logout"));
        open2.countDown();
        runUntil(thread, "end", CCPhoneApiTask.API_TASK_CODE_DESTROY);
        assertEquals(Arrays.asList("gate", "logout", "end"), ran);

        // A task that throws is dropped, so the task behind it runs.
        ran.clear();
        // Uses the init code while the client is inited; the throw must not stop the thread, or
        // end would never run.
        thread.addApiTask(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_INIT) {
            @Override
            public void run() {
                ran.add("throws");
                throw new IllegalStateException("the SDK call failed");
            }
        });
        runUntil(thread, "end", CCPhoneApiTask.API_TASK_CODE_DESTROY);
        assertEquals(Arrays.asList("throws", "end"), ran);

        // cancel() while a task runs: the task ends and so does the loop, without an exception.
        ran.clear();
        CountDownLatch entered3 = new CountDownLatch(1);
        CountDownLatch open3 = new CountDownLatch(1);
        // Spins rather than waiting on a latch, so the task keeps running until open3 opens
        // whatever cancel does to the thread.
        thread.addApiTask(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_DESTROY) {
            @Override
            public void run() {
                entered3.countDown();
                while (open3.getCount() > 0) {
                    Thread.onSpinWait();
                }
                ran.add("destroy");
            }
        });
        entered3.await();
        thread.cancel();
        open3.countDown();
        // Waits up to five seconds for the loop to end after the running task, with nothing else
        // run.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(Collections.singletonList("destroy"), ran);
    }

    @Test
    public void callTimeTextOnPadAndBall() throws Exception {
        // The ball's timer view, reached through a private field, must show the same text as
        // getTickInFromat.
        TextView ballTimer = (TextView) getField(FloatView2.class, FloatWindowManager.getInstance().getFloatingView(), "mStateTimer");
        // Seconds and the expected text: under an hour it is mm:ss, so 710 s is 11:50; from an
        // hour it is h:mm:ss with the hour unpadded, so 3725 s is 1:02:05.
        Object[][] cases = {{5L, "00:05"}, {710L, "11:50"}, {3725L, "1:02:05"}};
        try {
            for (Object[] c : cases) {
                setField(PhoneManager.class, "mCallingTime", c[0]);
                assertEquals(c[1], PhoneManager.getInstance().getTickInFromat());
                FloatWindowManager.getInstance().updateTick((Long) c[0]);
                assertEquals(c[1], ballTimer.getText().toString());
            }
        } finally {
            // Reset to 0 even when a case fails, so no calling time carries over to later tests.
            setField(PhoneManager.class, "mCallingTime", 0L);
        }
    }

    /** The once-a-second sample of a call: loss percent without '%', the second jitter number (avg). */
    @Test
    public void callDumpSample() {
        logInWeb("u1001");
        startPhoneService();
        PhoneManager phone = PhoneManager.getInstance();
        waitFor("the SDK login", phone::isSdkLogined);
        // An outbound call with only the number and a task number; a sample needs a call in
        // progress.
        phone.call("13800000001", "", "T1", null, null, null, null, null);
        String[] callId = new String[1];
        waitFor("a first sample of the connected call", () -> {
            callId[0] = phone.getAgentClient().getCurrentCallInfo() == null ? null
                    : phone.getAgentClient().getCurrentCallInfo().getCallID();
            // Waits both for a current call id and for the first sample stored under it.
            return callId[0] != null && phone.getDumpInfo(callId[0]) != null;
        });
        // On hold the call's statistics stop changing, so the next samples are of this very dump.
        phone.hold();
        waitFor("the hold", phone::isHolded);
        String dump = phone.getAgentClient().getCallDump(callId[0]);
        // The loss percent is captured from inside the parentheses after pkt loss, without the
        // percent sign.
        Matcher loss = Pattern.compile("pkt loss=\\d+ \\(([0-9.]+)%\\)").matcher(dump);
        // Skips the first whitespace-separated value after the jitter colon and captures the
        // second.
        Matcher jitter = Pattern.compile("jitter +: +\\S+ +(\\S+)").matcher(dump);
        assertTrue(dump, loss.find() && jitter.find());
        Pair<String, String> expected = new Pair<>(loss.group(1), jitter.group(1));
        // The wait's name holds the expected pair and the dump, so a timeout shows both.
        waitFor("a sample of the held call " + expected + " in " + dump, () -> expected.equals(phone.getDumpInfo(callId[0])));
    }

    /** A jitter line without numbers gives no sample instead of an exception on the main looper. */
    @Test
    public void callDumpWithoutJitterIsNoSample() throws Exception {
        // The sample is posted straight to the handler with the keys it reads, skipping the dump
        // parsing.
        Handler netStatus = (Handler) getField(PhoneManager.class, PhoneManager.getInstance(), "netStatusHandler");
        Message sample = netStatus.obtainMessage(PhoneManager.UI_GET_NET_STATUS);
        Bundle values = new Bundle();
        values.putString("jitter", "");
        values.putString("pkgLoss", "1.5");
        values.putString("callId", "C1");
        sample.setData(values);
        sample.sendToTarget();
        // Runs the posted message on the main looper now; an exception there would fail the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PhoneManager.getInstance().getDumpInfo("C1"));
    }

    @Test
    public void sdkLogRotation() throws Exception {
        // The leftover file is written before getInstance, so the test can see what the manager
        // does with it.
        File dir = new File(app().getFilesDir(), "CtripPhoneLogs");
        assertTrue(dir.mkdirs());
        try (FileWriter leftover = new FileWriter(new File(dir, "old.log"))) {
            leftover.write("from the previous run\r\n");
        }
        CtripSDKLogManager logs = CtripSDKLogManager.getInstance();
        // The file from the earlier run is packed, not reused, and exactly one unpacked file is
        // open for writing.
        assertTrue(new File(dir, "old.log.packed").exists());
        File current = unpacked(dir);

        logs.writeLog("small line\r\n");
        // The write is awaited by file size; the same file must still be the one being written to
        // afterwards.
        waitFor("the small line", () -> current.length() > 40);
        assertEquals(current, unpacked(dir));

        // 40 KiB of x in a single write, more than the rotation size.
        char[] big = new char[40 * 1024];
        Arrays.fill(big, 'x');
        logs.writeLog(new String(big));
        File packed = new File(dir, current.getName() + ".packed");
        // Three files: the earlier run's packed file, the full file now packed, and a new unpacked
        // one.
        waitFor("the full file packed and a new one", () -> packed.exists() && dir.list().length == 3);
        assertTrue(packed.length() > 40 * 1024);
        // The new file is under 40 bytes, so the big write went wholly into the packed file.
        assertTrue(unpacked(dir).length() < 40);
    }

    /** The one file being written to. */
    private static File unpacked(File dir) {
        // Every name not ending in .packed counts; exactly one is expected, and the failure
        // message lists them if not.
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".packed"));
        assertEquals(Arrays.toString(files), 1, files.length);
        return files[0];
    }
}
