/*
 * String keys and values shared between components: a from-flag key with three values for
 * notification, outgoing call and incoming call, plus keys for an incoming number and call id.
 */
package com.lantalio.atom.nbmphome.utils;

public class NBConstants {
    public static final String FLAG_INTO_CALL_ACT_FROM = "into_call_act_from_flag";

    public static final String FROM_NOTIFICATION = "into_call_act_from_notification";

    public static final String FROM_OUTGOING_CALL = "into_call_act_from_outgoing_call";

    public static final String FROM_INCOMING_CALL = "into_call_act_from_incoming_call";

    public static final String CALLIN_PHONE_NUMBER = "call_in_phone_number";

    public static final String CALLIN_CALL_ID = "call_in_call_id";
}
