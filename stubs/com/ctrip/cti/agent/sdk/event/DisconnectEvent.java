// Stand-in for the call-center softphone SDK (not served by any registry): the call ended.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public class DisconnectEvent extends CallEvent {
    public DisconnectEvent(String callId, String calling, String called) {
        super(EventType.EVT_DISCONNECT_CALL, callId, calling, called);
    }
}
