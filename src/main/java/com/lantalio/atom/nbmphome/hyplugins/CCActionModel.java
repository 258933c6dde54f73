/*
 * Plain holder for one action record: a status, an event code, call and IVR call identifiers with
 * their task numbers, a message and an untyped payload.
 */
package com.lantalio.atom.nbmphome.hyplugins;

public class CCActionModel {
    int status = 0;
    int callEvent;
    String callId = "";
    String callTaskNo = "";
    String ivrCallId = "";
    String ivrCallTaskNo = "";
    String message = "";
    Object data = null;
}
