// Stand-in for the call-center softphone SDK (not served by any registry): the device's connection to the call was lost.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public class ConnectDisconnectEvent extends CallEvent {
    public ConnectDisconnectEvent(String callId, String calling, String called) {
        super(EventType.EVT_CONNECTION_DISCONNECT, callId, calling, called);
    }
}
