/*
 * Receives SMS broadcasts and passes on only text from senders in the allowed list given as JSON
 * at construction. The parts from allowed senders are joined in arrival order and posted to
 * CommonPlugins' handler as SMS_RECEIVED, with the text in the Message's Bundle under
 * "sms_content". A broadcast with no allowed part posts nothing.
 */
package com.lantalio.atom.nbmphome.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;
import com.lantalio.tools.log.QLog;

import java.util.List;

/**
 * 短信监听：收到指定号码发来的短信时，把内容交给CommonPlugins的handler（SMS_RECEIVED），
 * 由它回给页面（insur.autoFillMsg）。
 */
public class SmsReceiver extends BroadcastReceiver {

    private final List<String> mAddresses;

    /**
     * @param addressesJson 允许的发件号码，JSON数组，如 ["10690000","95555"]
     */
    public SmsReceiver(String addressesJson) {
        // The list is parsed once; isAddresser treats a null list as no allowed sender.
        mAddresses = JSON.parseArray(addressesJson, String.class);
    }

    /**
     * One broadcast carries the parts of one message; the parts from an allowed sender are joined
     * in order, so a long message arrives whole.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        StringBuilder content = new StringBuilder();
        // This is kept as a flag rather than a check on content's length, so a message from an
        // allowed sender with an empty body is still posted.
        boolean isFromAddresser = false;
        for (SmsMessage message : messages) {
            // Parts from other senders in the same broadcast are left out of the joined text.
            if (message != null && isAddresser(message.getOriginatingAddress())) {
                isFromAddresser = true;
                content.append(message.getMessageBody());
            }
        }
        if (!isFromAddresser) {
            return;
        }
        QLog.d(SmsReceiver.class.getSimpleName(), "收到指定号码短信");
        // Message.obtain binds the message to the handler, and sendToTarget delivers it on that
        // handler's thread.
        Message msg = Message.obtain(CommonPlugins.getSmsAndPhoneHandler(), CommonPlugins.SMS_RECEIVED);
        Bundle data = new Bundle();
        data.putString("sms_content", content.toString());
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Compared as phone numbers (PhoneNumberUtils.compare), so spaces or dashes in either do not
     * matter.
     */
    private boolean isAddresser(String address) {
        if (mAddresses == null || address == null) {
            return false;
        }
        // The first match returns, so repeated entries in the list make no difference.
        for (String allowed : mAddresses) {
            if (PhoneNumberUtils.compare(address, allowed)) {
                return true;
            }
        }
        return false;
    }
}
