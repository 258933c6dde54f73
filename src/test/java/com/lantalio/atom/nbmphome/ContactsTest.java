/*
 * Tests the insur.getContacts handler against PhoneBook, a fake contacts provider registered under
 * ContactsContract.AUTHORITY. PhoneBook answers the contacts URI with id and name rows. It answers
 * any other URI with phone rows of contact id, number, type and label. In denied mode it throws
 * SecurityException for every query. The handler is expected to group each contact's numbers under
 * a type label and to leave out numbers whose contact id matches no contact. It is also expected
 * to turn read failures into error replies with their own messages.
 */
package com.lantalio.atom.nbmphome;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** insur.getContacts returns the phone's contacts, name and numbers by type. */
public class ContactsTest extends AppTestBase {

    private static final String GET_CONTACTS = "insur.getContacts";

    /**
     * Runs in the zh-rCN locale, so the phone type labels come out as the Chinese keys asserted
     * below.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void contactsWithTheirNumbersByTypeGoToThePage() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(false));
        JSONObject reply = getContacts();
        assertEquals(0, reply.getIntValue("code"));
        JSONArray contacts = reply.getJSONObject("data").getJSONArray("contacts");
        // Only two contacts come back: the number for contact id 9 has no matching contact and is
        // dropped.
        assertEquals(2, contacts.size());
        assertEquals("张三", contacts.getJSONObject(0).getString("name"));
        JSONObject phones = contacts.getJSONObject(0).getJSONObject("phone");
        // Contact 1 has two phone rows, mobile and home, so its phone object has two keys.
        assertEquals(2, phones.size());
        assertEquals("13800000001", phones.getString("手机"));
        assertEquals("010-12345678", phones.getString("住宅"));
        assertEquals("李四", contacts.getJSONObject(1).getString("name"));
        // A TYPE_CUSTOM row is keyed by its own label column rather than a standard type name.
        assertEquals("{\"工作室\":\"13800000002\"}", contacts.getJSONObject(1).getJSONObject("phone").toJSONString());
    }

    @Test
    public void unreadableContactsAreAnError() {
        // With no provider registered, the reply carries a different message from the
        // SecurityException case below.
        assertEquals("读取联系人失败", getContacts().getString("message"));
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(true));
        JSONObject reply = getContacts();
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("没有读取联系人权限", reply.getString("message"));
    }

    private static JSONObject getContacts() {
        HyPRWebView page = openPage(PAGE_URL);
        page.postMessage(GET_CONTACTS, "{}");
        List<JSONObject> replies = messages(page, GET_CONTACTS);
        // Exactly one reply per request is required.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    /** The contacts provider: two contacts, and a number whose contact is gone; or no permission. */
    private static class PhoneBook extends ContentProvider {
        /**
         * When true, every query throws SecurityException.
         */
        private final boolean denied;

        PhoneBook(boolean denied) {
            this.denied = denied;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (denied) {
                throw new SecurityException("Permission Denial: READ_CONTACTS");
            }
            // The cursor takes the caller's projection as its columns, and addRow fails if a row's
            // length differs from that projection's length. Values are placed by position: id and
            // name for contacts; contact id, number, type and label for phones.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (ContactsContract.Contacts.CONTENT_URI.equals(uri)) {
                cursor.addRow(new Object[]{1L, "张三"});
                cursor.addRow(new Object[]{2L, "李四"});
            } else {
                cursor.addRow(new Object[]{1L, "13800000001", Phone.TYPE_MOBILE, null});
                cursor.addRow(new Object[]{2L, "13800000002", Phone.TYPE_CUSTOM, "工作室"});
                cursor.addRow(new Object[]{9L, "13900000009", Phone.TYPE_MOBILE, null});
                cursor.addRow(new Object[]{1L, "010-12345678", Phone.TYPE_HOME, null});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
