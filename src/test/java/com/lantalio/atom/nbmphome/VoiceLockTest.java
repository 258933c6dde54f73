/*
 * Covers the insur.voiceLock bridge action. A start message records microphone audio to a WAV file
 * in the external cache directory. A stop message with a url uploads the file and pushes the
 * outcome to the page as insur.onVoiceLockNotification. A stop without a url discards the file.
 * The tests replace the microphone with microphone(), where 0 ms gives reads that return nothing,
 * which leads to the permission dialog. startRecording assumes exactly one WAV exists after a
 * start, so each recording must be deleted before the next one begins.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** insur.voiceLock records a WAV, uploads it on stop and pushes the result to the page. */
public class VoiceLockTest extends AppTestBase {

    /**
     * Action the page posts with "start" or "stop"; each message gets a reply under the same name.
     */
    private static final String VOICE_LOCK = "insur.voiceLock";
    /**
     * Name under which the upload outcome is pushed to the page, separately from the stop's own
     * reply.
     */
    private static final String RESULT = "insur.onVoiceLockNotification";

    @Test
    public void stopUploadsTheWavAndPushesTheResult() throws Exception {
        microphone(20);
        HyPRWebView page = openPage(PAGE_URL);
        File wav = startRecording(page);
        // 44 bytes is the bare WAV header, so a larger file holds recorded samples before the stop
        // is sent.
        waitFor("some audio recorded", () -> wav.length() > 44);
        page.postMessage(VOICE_LOCK, "{\"action\":\"stop\",\"url\":\"" + backend.baseUrl() + "/voice/upload\"}");
        waitFor("the upload's result", () -> !messages(page, RESULT).isEmpty());

        JSONObject result = messages(page, RESULT).get(0).getJSONObject("data");
        assertEquals(0, result.getIntValue("status"));
        // The upload result echoes the file's name, which ties the pushed result to the recording.
        assertEquals(wav.getName(), result.getJSONObject("data").getString("name"));
        assertTrue(result.getJSONObject("data").getDoubleValue("duration") > 0);
        List<JSONObject> replies = messages(page, VOICE_LOCK);
        assertEquals(0, replies.get(replies.size() - 1).getIntValue("code"));

        // The local file is removed after the upload, which happens asynchronously, hence the
        // wait.
        waitFor("the local recording deleted", () -> !wav.exists());
    }

    @Test
    public void withoutUrlTheRecordingIsDiscardedAndAFailedUploadIsPushed() {
        microphone(20);
        HyPRWebView page = openPage(PAGE_URL);
        // Uploads counted here must not grow, since neither stop below reaches the upload path.
        int uploads = received("/voice/upload").size();
        File wav = startRecording(page);
        int replies = messages(page, VOICE_LOCK).size();
        page.postMessage(VOICE_LOCK, "{\"action\":\"stop\"}");
        // A stop without a url still answers with success, and the file is gone by the time that
        // reply exists.
        assertEquals(0, reply(page, VOICE_LOCK, replies + 1).getIntValue("code"));
        assertFalse(wav.exists());

        // This start only works because the first file was already deleted; startRecording
        // requires a single WAV.
        File second = startRecording(page);
        page.postMessage(VOICE_LOCK, "{\"action\":\"stop\",\"url\":\"" + backend.baseUrl() + "/voice/none\"}");
        waitFor("the failure pushed", () -> !messages(page, RESULT).isEmpty());
        List<JSONObject> events = messages(page, RESULT);
        assertEquals(1, events.size());
        // A failed upload to a path the backend does not serve is reported with status 88888 and a
        // network-failure message.
        assertEquals("88888", events.get(0).getJSONObject("data").getString("status"));
        assertEquals("网络请求失败", events.get(0).getJSONObject("data").getString("message"));
        assertEquals(uploads, received("/voice/upload").size());
        // A recording whose upload failed is deleted too.
        waitFor("the failed recording deleted", () -> !second.exists());
    }

    @Test
    public void withoutMicrophoneThePermissionDialogShows() {
        // Reads that return nothing are treated as a missing microphone permission.
        microphone(0);
        HyPRWebView page = openPage(PAGE_URL);
        Activity activity = (Activity) page.getContext();
        // The dialog attaches to the top Activity, so the page's Activity is put on top first.
        setTopActivity(activity);
        page.postMessage(VOICE_LOCK, "{\"action\":\"start\"}");
        waitFor("the permission dialog", () -> ShadowDialog.getLatestDialog() instanceof RoundCornerAlertDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("麦克风权限设置", ((TextView) dialog.findViewById(R.id.spider_upgrader_dialog_title)).getText().toString());
        // The start request itself fails with code -1 while the dialog is shown.
        assertEquals(-1, reply(page, VOICE_LOCK, 1).getIntValue("code"));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming opens the system settings screen and dismisses the dialog.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    /** Starts a recording from the page and returns its file once the start is answered. */
    private static File startRecording(HyPRWebView page) {
        int replies = messages(page, VOICE_LOCK).size();
        page.postMessage(VOICE_LOCK, "{\"action\":\"start\"}");
        waitFor("the start answered", () -> messages(page, VOICE_LOCK).size() > replies);
        // The reply at index replies is the first one after this start, so its code belongs to
        // this request.
        assertEquals(0, messages(page, VOICE_LOCK).get(replies).getIntValue("code"));
        File[] wavs = app().getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(1, wavs.length);
        return wavs[0];
    }

    /**
     * A microphone whose reads take 20 ms and fill the buffer; with 0 ms every read returns
     * nothing (no microphone).
     */
    private static void microphone(long readMillis) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                sleep(readMillis);
                // Any positive delay reports the full requested size; 0 reports no data, as a
                // denied microphone would.
                return readMillis > 0 ? size : 0;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                sleep(readMillis);
                return readMillis > 0 ? size : 0;
            }
        });
    }
}
