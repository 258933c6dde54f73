/*
 * Answers the page's "insur.getContacts" call with the phone's contacts. readContacts makes two
 * passes over the contacts provider: the first reads every contact's id and name in name order,
 * and the second reads all phone rows and attaches each number to its contact by id. receiveJsMsg
 * then builds the contacts in that order and returns them under "contacts". A query that yields no
 * cursor, or a missing contacts permission, is answered with error code -1 instead.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.plugins.model.ContactInfo;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通讯录插件：把手机联系人（姓名、按类型区分的号码）回给页面，
 * e.g. {"contacts":[{"name":"张三","phone":{"手机":"13800000000","住宅":"010-12345678"}}]}.
 */
public class ContactsHyPlugin extends NBBasePlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "insur.getContacts")
    public void receiveJsMsg(JSResponse jsResponse, String handlerName) {
        super.receiveJsMsg(jsResponse, handlerName);
        // Only this handler name is answered here; any other name gets no reply from this method.
        if ("insur.getContacts".equals(handlerName)) {
            try {
                // The provider queries run on the calling thread, and they throw SecurityException
                // when contacts permission is not granted, which the catch below turns into an
                // error reply.
                Map<Long, ContactInfo.Builder> contacts = readContacts(QApplication.getContext());
                if (contacts == null) {
                    jsResponse.error(-1, "读取联系人失败", null);
                    return;
                }
                ArrayList<ContactInfo> list = new ArrayList<>();
                // The LinkedHashMap keeps the first query's display-name order. A contact with no
                // phone rows is still listed, with only its name.
                for (ContactInfo.Builder builder : contacts.values()) {
                    list.add(builder.build());
                }
                JSONObject result = new JSONObject();
                result.put("contacts", list);
                jsResponse.success(result);
            } catch (SecurityException e) {
                QLog.e(e);
                jsResponse.error(-1, "没有读取联系人权限", null);
            }
        }
    }

    /**
     * One Builder per contact, in display-name order, with each of its numbers under the type's
     * label ("手机", "住宅"... or the custom label). Null when the contacts cannot be queried.
     */
    private Map<Long, ContactInfo.Builder> readContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Keyed by contact _ID so that the phone pass can find each contact's builder by the
        // CONTACT_ID of its rows.
        Map<Long, ContactInfo.Builder> contacts = new LinkedHashMap<>();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                contacts.put(cursor.getLong(0), new ContactInfo.Builder().setName(cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }

        // Reads every phone row unfiltered; rows whose contact id did not appear in the first pass
        // are skipped below.
        cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL},
                null, null, null);
        if (cursor == null) {
            // The names already read are dropped, and the page gets the error reply.
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                ContactInfo.Builder builder = contacts.get(cursor.getLong(0));
                if (builder != null) {
                    // For a standard type such as mobile, getTypeLabel gives the localized label
                    // for that type; only a custom type uses the row's LABEL column.
                    CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            context.getResources(), cursor.getInt(2), cursor.getString(3));
                    builder.addPhone(String.valueOf(typeLabel), cursor.getString(1));
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
