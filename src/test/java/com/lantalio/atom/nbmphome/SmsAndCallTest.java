/*
 * Drives the SMS auto-fill and personal-call bridges end to end under Robolectric. A page posts a
 * request, and the test then broadcasts system intents: SMS_RECEIVED built from hand-made GSM
 * PDUs, or an outgoing call followed by phone-state changes. It then checks what reaches the page
 * or the backend's record upload. The registered() helper confirms that each receiver stays
 * registered while a broadcast does not match and is gone after the first one that does. idle()
 * must run after each broadcast so the main looper delivers it before anything is asserted.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.receivers.CallMonitor;
import com.lantalio.atom.nbmphome.receivers.SmsReceiver;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** insur.autoFillMsg (SmsReceiver) and insur.personalAgentCall (CallMonitor). */
public class SmsAndCallTest extends AppTestBase {

    /**
     * Bridge action the page posts to ask for the next SMS from listed senders; replies to the
     * page come back under the same name.
     */
    private static final String AUTO_FILL = "insur.autoFillMsg";
    /**
     * Backend path that receives call records; records() filters it by task number.
     */
    private static final String RECORDS = "/iagent/api/recordUpload";

    @Test
    public void theNextSmsFromAListedSenderGoesToThePage() {
        HyPRWebView page = openPage(PAGE_URL);
        page.postMessage(AUTO_FILL, "{\"address\":[\"10690000\"]}");
        idle();
        app().sendBroadcast(sms(pdu("10690000", "验证码 123456")));
        // Delivery happens off the test's direct call, so the reply is polled for rather than
        // asserted right after idle().
        waitFor("the code", () -> !messages(page, AUTO_FILL).isEmpty());
        JSONObject reply = messages(page, AUTO_FILL).get(0);
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("验证码 123456", reply.getJSONObject("data").getString("content"));
    }

    @Test
    public void otherSendersAreIgnoredAndThePartsJoinedOnce() {
        HyPRWebView page = openPage(PAGE_URL);
        page.postMessage(AUTO_FILL, "{\"address\":[\"95555\",\"10690000\"]}");
        idle();
        // 10086 is not in the listed senders, so no reply arrives and the receiver stays
        // registered for a later message.
        app().sendBroadcast(sms(pdu("10086", "广告")));
        idle();
        assertTrue(messages(page, AUTO_FILL).isEmpty());

        assertEquals(1, registered(SmsReceiver.class));

        // Two PDUs in one broadcast form one multipart message, so a single reply must carry both
        // texts joined in PDU order.
        app().sendBroadcast(sms(pdu("95555", "您的验证码"), pdu("95555", "是654321")));
        idle();
        List<JSONObject> replies = messages(page, AUTO_FILL);
        assertEquals(1, replies.size());
        assertEquals("您的验证码是654321", replies.get(0).getJSONObject("data").getString("content"));
        // After its one delivery the receiver unregisters itself, which is why the second reply
        // never comes.
        assertEquals(0, registered(SmsReceiver.class));
    }

    @Test
    public void personalCallDialsAndReportsTheRecordWhenItEnds() {
        HyPRWebView page = openPage(PAGE_URL);
        Intent dial = startPersonalCall(page, "PC-1");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // Only an outgoing call to the target number followed by OFFHOOK and then IDLE produces
        // the record.
        call("13800000001");
        waitFor("the call record", () -> !records("PC-1").isEmpty());
        JSONObject record = records("PC-1").get(0);
        assertEquals("13800000001", record.getString("targetPhoneNo"));
        assertEquals("page", record.getJSONObject("transData").getString("src"));
        assertTrue(record.getLongValue("endTime") >= record.getLongValue("startTime"));
        // Duration is whole seconds, truncated: an end 2500 ms after the start gives 2.
        assertEquals((record.getLongValue("endTime") - record.getLongValue("startTime")) / 1000,
                record.getLongValue("duration"));
    }

    @Test
    public void onlyTheCallDialledToTheTargetIsReported() {
        HyPRWebView page = openPage(PAGE_URL);
        startPersonalCall(page, "PC-2");
        // Phone-state changes with no outgoing-call broadcast before them belong to no dialled
        // call and are not reported.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // A call to a different number is also skipped, so the monitor must still be registered
        // afterwards.
        call("13900000009");
        assertEquals(1, registered(CallMonitor.class));

        // The number is dialled with spaces, yet it still matches the target 13800000001 and ends
        // the monitoring.
        call("138 0000 0001");
        assertEquals(0, registered(CallMonitor.class));
        waitFor("the call record", () -> !records("PC-2").isEmpty());
        assertEquals(1, records("PC-2").size());
    }

    private static Intent startPersonalCall(HyPRWebView page, String taskNo) {
        page.postMessage("insur.personalAgentCall", "{\"taskNo\":\"" + taskNo
                + "\",\"targetPhoneNo\":\"13800000001\",\"transData\":{\"src\":\"page\"}}");
        idle();
        // The dial screen is started from the page's own Activity, so its shadow, not the
        // application's, holds the intent.
        return shadowOf((Activity) page.getContext()).getNextStartedActivity();
    }

    /** An outgoing call to the number, answered and hung up. */
    private static void call(String number) {
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    private static void phoneState(String state) {
        // Each state change is delivered at once, so the order of calls here is the order the
        // monitor sees.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    private static long registered(Class<?> receiverType) {
        // Counts registered receivers of the type, not receivers that fired, so 0 means the
        // receiver has unregistered.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(wrapper -> receiverType.isInstance(wrapper.broadcastReceiver)).count();
    }

    private static List<JSONObject> records(String taskNo) {
        return received(RECORDS).stream().filter(r -> taskNo.equals(r.getString("taskNo"))).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including pending broadcast deliveries and
        // posted bridge replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent sms(byte[]... pdus) {
        // The varargs array is cast to Object[] so each PDU becomes its own element of the pdus
        // extra; the 3gpp format makes it parse as GSM.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp");
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) from the sender, text in UCS-2. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        // Counts digits, not octets: "95555" writes 5 even though it packs into 3 octets.
        out.write(sender.length()); // address length in digits
        out.write(0x81); // unknown type of number, ISDN numbering plan
        // Semi-octets are filled in pairs, so an odd-length number is padded with F.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is swapped into one octet, low nibble first: "10690000" becomes 0x01 0x96
            // 0x00 0x00, and "95555F" becomes 0x59 0x55 0xF5.
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00); // protocol identifier
        out.write(0x08); // data coding: UCS-2
        out.write(new byte[]{0x52, 0x10, 0x70, 0x21, 0x43, 0x65, 0x00}, 0, 7); // 25-01-07 12:34:56
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is a single octet counted in bytes of UCS-2: "验证码 123456" is 10
        // characters, so 20.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
