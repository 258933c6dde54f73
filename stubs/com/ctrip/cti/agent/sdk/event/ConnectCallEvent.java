// Stand-in for the call-center softphone SDK (not served by any registry): the call is connected.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public class ConnectCallEvent extends CallEvent {
    public ConnectCallEvent(String callId, String calling, String called) {
        super(EventType.EVT_CONNECT_CALL, callId, calling, called);
    }
}
