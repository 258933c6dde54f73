// Stand-in for the call-center softphone SDK (not served by any registry): a call for this device is ringing.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public class IncomingCallEvent extends CallEvent {
    public IncomingCallEvent(String callId, String calling, String called) {
        super(EventType.EVT_INCOMING_CALL, callId, calling, called);
    }
}
