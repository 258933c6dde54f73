// Stand-in for the call-center softphone SDK (not served by any registry): the kinds of agent events.
package com.ctrip.cti.agent.sdk.eunm;

public enum EventType {
    EVT_ORIGINATED_CALL,
    EVT_ALERTING,
    EVT_CONNECT_CALL,
    EVT_DISCONNECT_CALL,
    EVT_CONNECTION_DISCONNECT,
    EVT_HOLD_CALL,
    EVT_RETRIEVE_CALL,
    EVT_INCOMING_CALL,
    EVT_SYS_COMUNICATION
}
