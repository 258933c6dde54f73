/*
 * Drives the common page plugins end to end. Each test opens a hybrid page with openPage and posts
 * a handler name with a JSON payload through postMessage. It then reads back the messages that
 * handler sent to the page through messages. Each reply carries a code field (0 on success, -1 or
 * 1 on the failures tested here) and a data object to inspect. Some tests also check effects
 * outside the page: web cookies, the system clipboard, the project's page list, what the shadowed
 * WebView loaded, and update requests sent to the server.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common page plugins, driven by page messages. */
public class CommonPluginsTest extends AppTestBase {

    @Test
    public void js2NativeEchoesTheDataToThePages() {
        HyPRWebView page = openPage(PAGE_URL);
        // The echo is expected as the data object of exactly one zyt.native2Js event, so a second
        // event or a reshaped payload fails the size check.
        page.postMessage("zyt.js2Native", "{\"k\":\"v\"}");
        List<JSONObject> events = messages(page, "zyt.native2Js");
        assertEquals(1, events.size());
        assertEquals("v", events.get(0).getJSONObject("data").getString("k"));
    }

    @Test
    public void debugSetOkNotifiesCallEvent3() {
        HyPRWebView page = openPage(PAGE_URL);
        page.postMessage("insur.debugSetOk", "{}");
        // Only the newest onNotification message is read, so any earlier notifications on this
        // page do not matter.
        JSONObject data = last(messages(page, "insur.onNotification")).getJSONObject("data");
        assertEquals(3, data.getIntValue("callEvent"));
        assertEquals("callCenter", data.getString("notificationType"));
    }

    @Test
    public void nativeLogoutRemovesTheWebCookies() {
        // Logging in puts a cookie on the server URL; the not-null check before the message proves
        // the later null comes from the logout.
        logInWeb("u1001");
        HyPRWebView page = openPage(PAGE_URL);
        assertNotNull(CookieManager.getInstance().getCookie(EnvUtils.getServerUrl()));
        page.postMessage("insur.nativeLogout", "{}");
        assertNull(CookieManager.getInstance().getCookie(EnvUtils.getServerUrl()));
    }

    @Test
    public void clearAndReloadKeepsTheFirstPageAndLoadsTheUrl() {
        HyPRWebView first = openPage(PAGE_URL);
        // The second page gets its own query parameter so the two pages of the same project are
        // told apart.
        HyPRWebView second = openPage(PAGE_URL + "&p=2");
        second.postMessage("insur.clearAndReload", "{\"url\":\"https://b.beta.vendor.example/index?r=1\"}");
        // Posted from the second page, so the reply reports isFirstPage as false.
        assertFalse(reply(second, "insur.clearAndReload").getJSONObject("data").getBooleanValue("isFirstPage"));
        // Afterwards the nb_imall project lists only the first page, the second page's activity is
        // finishing, and the first page has loaded the given url.
        assertEquals(Arrays.asList(first), ProjectManager.getInstance().getProject("nb_imall").getHyPRWebViewList());
        assertTrue(((Activity) second.getContext()).isFinishing());
        assertEquals("https://b.beta.vendor.example/index?r=1", shadowOf(first).getLastLoadedUrl());
    }

    @Test
    public void clearAndReloadWithoutUrlReloadsAndAFirstPageStays() {
        HyPRWebView first = openPage(PAGE_URL);
        // With no url and only one page, the reply says isFirstPage true and nothing is reloaded,
        // so the count stays 0.
        first.postMessage("insur.clearAndReload", "{}");
        assertTrue(reply(first, "insur.clearAndReload").getJSONObject("data").getBooleanValue("isFirstPage"));
        assertEquals(0, shadowOf(first).getReloadInvocations());

        // From a second page with no url, the first page is reloaded once, and its last loaded URL
        // stays PAGE_URL because no new one was given.
        openPage(PAGE_URL + "&p=2").postMessage("insur.clearAndReload", "{}");
        assertEquals(1, shadowOf(first).getReloadInvocations());
        assertEquals(PAGE_URL, shadowOf(first).getLastLoadedUrl());

        // The literal payload null, not an object, gives a reply with code 1; it is read with last
        // because reply would assert code 0.
        first.postMessage("insur.clearAndReload", "null");
        assertEquals(1, last(messages(first, "insur.clearAndReload")).getIntValue("code"));
    }

    @Test
    public void pasteboardCopiesAndPastes() {
        HyPRWebView page = openPage(PAGE_URL);
        page.postMessage("insur.pasteboard", "{\"action\":\"copy\",\"data\":\"保单 P001\"}");
        assertEquals("保单 P001", reply(page, "insur.pasteboard").getJSONObject("data").getString("data"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy echoes the text in data.data and also puts it on the system clipboard as the first
        // item of the primary clip.
        assertEquals("保单 P001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Paste sends no text and reads the clip written by the copy above, so these steps must
        // stay in this order.
        page.postMessage("insur.pasteboard", "{\"action\":\"paste\"}");
        JSONObject data = reply(page, "insur.pasteboard").getJSONObject("data");
        assertEquals("paste", data.getString("action"));
        assertEquals("保单 P001", data.getString("data"));
    }

    @Test
    public void pasteFromAnEmptyClipboardIsAnError() {
        HyPRWebView page = openPage(PAGE_URL);
        // Nothing was copied in this test, so paste fails with code -1 and a message; last is used
        // because reply would assert code 0.
        page.postMessage("insur.pasteboard", "{\"action\":\"paste\"}");
        JSONObject reply = last(messages(page, "insur.pasteboard"));
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("剪贴板中没有内容", reply.getString("message"));
    }

    @Test
    public void localStorageSavesGetsAndRemoves() {
        HyPRWebView page = openPage(PAGE_URL);
        // Save replies with state success; get returns the value under a field named after the
        // key; remove echoes its action; a get after remove gives an empty string, not an error.
        page.postMessage("insur.localStorage", "{\"action\":\"save\",\"key\":\"draft\",\"value\":\"v1\"}");
        assertEquals("success", reply(page, "insur.localStorage").getJSONObject("data").getString("state"));
        page.postMessage("insur.localStorage", "{\"action\":\"get\",\"key\":\"draft\"}");
        assertEquals("v1", reply(page, "insur.localStorage").getJSONObject("data").getString("draft"));
        page.postMessage("insur.localStorage", "{\"action\":\"remove\",\"key\":\"draft\"}");
        assertEquals("remove", reply(page, "insur.localStorage").getJSONObject("data").getString("action"));
        page.postMessage("insur.localStorage", "{\"action\":\"get\",\"key\":\"draft\"}");
        assertEquals("", reply(page, "insur.localStorage").getJSONObject("data").getString("draft"));
    }

    @Test
    public void localStorageWithoutDataOrAMissingKeyIsAnError() {
        HyPRWebView page = openPage(PAGE_URL);
        // A null payload replies with code -1 and state fail; removing a key that was never saved
        // is also code -1, unlike a get of a removed key.
        page.postMessage("insur.localStorage", "null");
        JSONObject reply = last(messages(page, "insur.localStorage"));
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("fail", reply.getJSONObject("data").getString("state"));

        page.postMessage("insur.localStorage", "{\"action\":\"remove\",\"key\":\"never-saved\"}");
        assertEquals(-1, last(messages(page, "insur.localStorage")).getIntValue("code"));
    }

    @Test
    public void checkAndDownloadQpAsksForEachPackage() {
        // Update requests already received are counted first, so only those this message causes
        // are read; the two may arrive in either order, hence the set comparison.
        int before = received("/hybrid/update").size();
        openPage(PAGE_URL).postMessage("insur.checkAndDownloadQp", "{\"hybridIds\":[\"nb_imall\",\"nb_tips\"]}");
        waitFor("two update requests", () -> received("/hybrid/update").size() >= before + 2);
        Set<String> asked = received("/hybrid/update").subList(before, before + 2).stream()
                .map(body -> body.getString("hybridId")).collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList("nb_imall", "nb_tips")), asked);
    }

    /** The last message, which must be a successful reply. */
    private static JSONObject reply(HyPRWebView page, String handler) {
        JSONObject reply = last(messages(page, handler));
        // The reply's JSON text is the assertion message, so a non-zero code shows the whole
        // reply.
        assertEquals(reply.toJSONString(), 0, reply.getIntValue("code"));
        return reply;
    }

    private static JSONObject last(List<JSONObject> messages) {
        // Fails with "no message" instead of an index error when the handler sent nothing.
        assertFalse("no message", messages.isEmpty());
        return messages.get(messages.size() - 1);
    }
}
