/*
 * Tests the debug panel of NbmpMainActivity. All ten controls show in a development launch and all
 * are gone when the deploy type is OPS. Each test launches the activity through launch, which sets
 * the build type property first. The test then clicks or touches one control and checks the
 * effect. The effects checked are the home URL built from the text field, the activities started,
 * and the floating call ball. Further checks cover behavior marks sent to /iagent/behavior, a WAV
 * file written while the record button is held, and call-center traffic from a scripted call.
 */
package com.lantalio.atom.nbmphome;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.act.TestPhoneActivity;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.view.kit.FloatView2;
import com.lantalio.hy.HyWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugPanelTest extends AppTestBase {

    /**
     * The panel's debug controls; each must be visible in the debug test and gone in the release
     * test.
     */
    private static final int[] CONTROLS = {R.id.atom_nbmphome_et_hytive, R.id.atom_nbmphome_chkb_is_force_release,
            R.id.atom_nbmphome_btn_hello_hytive, R.id.atom_nbmphome_btn_debug_setting, R.id.test_call_in,
            R.id.atom_nbmphome_btn_test_native_request, R.id.atom_nbmphome_btn_float_window,
            R.id.atom_nbmphome_btn_upload_native_log, R.id.atom_nbmphome_btn_hello_rn,
            R.id.atom_nbmphome_btn_hello_recorder};

    @Test
    public void debugPanelSwitchesServerReopensHomeAndOpensScreens() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        NbmpMainActivity main = launch();
        for (int id : CONTROLS) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        EditText url = main.findViewById(R.id.atom_nbmphome_et_hytive);
        // Checking the force-release box fills the URL field with the release home address.
        main.findViewById(R.id.atom_nbmphome_chkb_is_force_release).performClick();
        assertEquals("https://b.vendor.example/index?from=qunarins", url.getText().toString());

        // The edited URL is kept as typed, with hybridid=nb_imall and loadview=hold appended, when
        // the home button opens the page.
        url.setText("https://b.vendor.example/custom?x=1");
        main.findViewById(R.id.atom_nbmphome_btn_hello_hytive).performClick();
        // The started intent is fed to a real HyWebActivity so the URL its page loaded can be
        // read.
        Intent home = lastStarted();
        assertEquals("https://b.vendor.example/custom?x=1&hybridid=nb_imall&loadview=hold",
                shadowOf(Robolectric.buildActivity(HyWebActivity.class, home).setup().get().getPage()).getLastLoadedUrl());

        main.findViewById(R.id.atom_nbmphome_btn_debug_setting).performClick();
        assertEquals("http://debug.example/lm?pn=com.lantalio.atom.debugsetting", lastStarted().getDataString());
        main.findViewById(R.id.test_call_in).performClick();
        assertEquals(TestPhoneActivity.class.getName(), lastStarted().getComponent().getClassName());
        // The native request button should show the float ball in the 呼叫中 state; the overlay
        // permission granted at the top lets the ball appear.
        main.findViewById(R.id.atom_nbmphome_btn_test_native_request).performClick();
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
        assertEquals("呼叫中", ((TextView) getField(FloatView2.class, FloatWindowManager.getInstance().getFloatingView(),
                "mStateText")).getText().toString());
    }

    @Test
    public void releaseDeployTypeShowsNoDebugControl() {
        // The OPS deploy type must be set before launch for the controls to be hidden.
        System.setProperty("atomenv.deployType", "OPS");
        NbmpMainActivity main = launch();
        for (int id : CONTROLS) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void watcherButtonMarksEachPhoneManagerWatcherKey() throws Exception {
        Set<String> expected = new HashSet<>();
        // The expected keys are the values of every public field of PhoneManager.WATCHER_KEYS,
        // read statically, so a new key there also enters this test.
        for (Field key : PhoneManager.WATCHER_KEYS.class.getFields()) {
            expected.add((String) key.get(null));
        }
        int before = received("/iagent/behavior").size();
        launch().findViewById(R.id.atom_nbmphome_btn_float_window).performClick();
        // Waits until the collected keys equal the expected set exactly, so a missing key or an
        // extra one keeps the wait going.
        waitFor("a mark for each watcher key", () -> watcherKeys(before).equals(expected));
    }

    @Test
    public void recordButtonRecordsWhileHeldAndDiscardsOnRelease() {
        // The fake audio source sleeps 20 ms per read and reports the whole buffer filled, so
        // samples keep arriving without real hardware.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                sleep(20);
                return sizeInShorts;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(20);
                return sizeInBytes;
            }
        });
        View record = launch().findViewById(R.id.atom_nbmphome_btn_hello_recorder);
        // Files already in the external cache are noted, so only a new recording counts.
        List<File> old = Arrays.asList(app().getExternalCacheDir().listFiles());
        // A one-slot array lets the lambda hand back the file it found.
        File[] recording = new File[1];
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor("samples recorded while held", () -> {
            File[] files = app().getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".wav"));
            for (File file : files) {
                // A WAV longer than 44 bytes, the size of a standard WAV header, already holds
                // samples.
                if (!old.contains(file) && file.length() > 44) {
                    recording[0] = file;
                }
            }
            return recording[0] != null;
        });
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("the recording discarded (the button gives no upload url)", () -> !recording[0].exists());
    }

    @Test
    public void helloRnLogsInThenCallsAndHangsUpConcurrently() {
        // The phone service must run before the click; the counts taken here limit the searches to
        // marks and actions the click causes.
        startPhoneService();
        int marks = received("/iagent/behavior").size();
        int actions = received("/callcenter/api/ccAction").size();
        launch().findViewById(R.id.atom_nbmphome_btn_hello_rn).performClick();

        // Done once a hangUp() success mark and a ccAction with callEvent 2 have both arrived.
        waitFor("a call connected and hung up", () -> find(marks, "/iagent/behavior", "target", "hangUp()成功") != null
                && find(actions, "/callcenter/api/ccAction", "callEvent", "2") != null);
        assertTrue(find(marks, "/iagent/behavior", "target", "init()成功").getString("value").contains("850103-830103"));
        assertTrue(find(marks, "/iagent/behavior", "target", "login()成功") != null);
        // Waits until no thread runs a frame from a nested or anonymous class of NbmpMainActivity,
        // so call threads started by the button do not outlive the test.
        waitFor("the call threads to end", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(NbmpMainActivity.class.getName() + "$")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    private static NbmpMainActivity launch() {
        System.setProperty("atomenv.buildType", "DEV"); // no upgrade check left to fire in a later test
        return Robolectric.buildActivity(NbmpMainActivity.class).setup().get();
    }

    /** The activity started last. */
    private static Intent lastStarted() {
        // getNextStartedActivity removes the intent it returns, so a later call does not see the
        // same start again.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Set<String> watcherKeys(int before) {
        Set<String> keys = new HashSet<>();
        List<JSONObject> marks = received("/iagent/behavior");
        // Only marks after the given index with value 测试watcher用 count, and each contributes its
        // monitorKey.
        for (JSONObject mark : marks.subList(before, marks.size())) {
            if ("测试watcher用".equals(mark.getString("value"))) {
                keys.add(mark.getString("monitorKey"));
            }
        }
        return keys;
    }
}
