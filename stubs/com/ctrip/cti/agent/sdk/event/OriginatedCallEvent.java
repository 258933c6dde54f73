// Stand-in for the call-center softphone SDK (not served by any registry): a call placed by this device was started.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public class OriginatedCallEvent extends CallEvent {
    public OriginatedCallEvent(String callId, String calling, String called) {
        super(EventType.EVT_ORIGINATED_CALL, callId, calling, called);
    }
}
