/*
 * Checks the insur.checkUpgrade bridge action and the upgrade dialog it may show. The version the
 * app reports comes from the atomenv.vid system property, and the build type from
 * atomenv.buildType. The javadoc above gives which vid values mean a new version, a forced update
 * or the latest. check() posts the request with the page's Activity on top, so any dialog attaches
 * to it, and returns the newest reply. The tests then read the dialog through ShadowDialog and
 * content(), and check any installer or quit intent the application started.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.utils.HomeUtils;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** insur.checkUpgrade and the upgrade dialog (vid 160: new version, 100: forced, 200: latest). */
public class UpgradeTest extends AppTestBase {

    private static final String CHECK = "insur.checkUpgrade";

    @Test
    public void updateNowDownloadsWithProgressThenInstalls() {
        HyPRWebView page = openPage(PAGE_URL);
        JSONObject reply = check(page);
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("false", reply.getJSONObject("data").getString("isLatest"));
        assertEquals("200", reply.getJSONObject("data").getString("latestVersionCode"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1. 来电信息显示优化\n2. 修复已知问题", content(dialog));

        // Confirming switches the dialog into download mode: one cancel button instead of confirm
        // and later, and a progress text.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        TextView cancel = dialog.findViewById(R.id.dialog_btn_single);
        assertEquals("取消更新", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_confirm).getVisibility());
        assertEquals("准备下载更新...", content(dialog));
        // The download runs in the background, so the test polls until the installer is started.
        waitFor("the installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 3145728 bytes is 3 × 1024 × 1024, the 3MB shown in the final progress text.
        assertEquals(3145728, new File(install.getData().getPath()).length());
        assertEquals("更新大小：3MB，100% 已完成", content(dialog));
        // The dialog closes once the installer is started, and the toast reports that the update
        // has begun.
        assertFalse(dialog.isShowing());
        assertEquals("开始更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterDismissesButQuitsTheAppOnAForcedUpdate() {
        HyPRWebView page = openPage(PAGE_URL);
        check(page);
        Dialog later = ShadowDialog.getLatestDialog();
        // Choosing later on an optional update only dismisses the dialog; nothing is started.
        later.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(later.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // vid 100 makes the same offer forced, so a new dialog appears and later now quits the
        // app.
        System.setProperty("atomenv.vid", "100");
        check(page);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced != later && forced.isShowing());
        forced.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(forced.isShowing());
        Intent quit = shadowOf(app()).getNextStartedActivity();
        assertEquals(NbmpMainActivity.class.getName(), quit.getComponent().getClassName());
        // Quitting goes through the launcher with the terminate action rather than finishing the
        // page directly.
        assertEquals(HomeUtils.ACTION_TERMINATE, quit.getStringExtra(HomeUtils.HOME_ACTION));
    }

    @Test
    public void latestVersionAndAFailedCheckAreAnsweredWithoutDialog() {
        HyPRWebView page = openPage(PAGE_URL);
        // vid 200 is already the newest version, so the reply says latest, with no version code
        // and no dialog.
        System.setProperty("atomenv.vid", "200");
        JSONObject latest = check(page);
        assertEquals(0, latest.getIntValue("code"));
        assertEquals("true", latest.getJSONObject("data").getString("isLatest"));
        assertEquals("none", latest.getJSONObject("data").getString("latestVersionCode"));
        // The cid sent in the check query follows the build type: C0000 here under the default.
        assertEquals("C0000", lastQuery().getString("cid"));

        // A vid that is not a number makes the check fail; RELEASE changes the cid sent to C1001.
        System.setProperty("atomenv.vid", "x");
        System.setProperty("atomenv.buildType", "RELEASE");
        JSONObject failed = check(page);
        assertEquals(-1, failed.getIntValue("code"));
        assertEquals("更新检查失败", failed.getString("message"));
        assertEquals("unKnown", failed.getJSONObject("data").getString("isLatest"));
        assertEquals("C1001", lastQuery().getString("cid"));
        // Neither the latest case nor the failed case showed any dialog during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Sends the check from the page, with the page's screen on top, and returns its reply. */
    private static JSONObject check(HyPRWebView page) {
        // Dialogs are shown over the top Activity, so the page's Activity must be on top before
        // posting.
        setTopActivity((Activity) page.getContext());
        int before = messages(page, CHECK).size();
        page.postMessage(CHECK, "{}");
        // Waits for the reply count to grow rather than for a first reply, because check is called
        // more than once per page.
        waitFor("the check's reply", () -> messages(page, CHECK).size() > before);
        List<JSONObject> replies = messages(page, CHECK);
        return replies.get(replies.size() - 1);
    }

    private static JSONObject lastQuery() {
        List<JSONObject> queries = received("/upgrade/check");
        return queries.get(queries.size() - 1);
    }

    private static String content(Dialog dialog) {
        // Fails early if the latest dialog is not the upgrade dialog whose content view is read
        // below.
        assertTrue(dialog instanceof RoundCornerAlertDialog);
        return ((TextView) dialog.findViewById(R.id.spider_upgrader_dialog_content)).getText().toString();
    }
}
