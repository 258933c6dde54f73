// Stand-in for the call-center softphone SDK (not served by any registry): the called party is ringing.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public class AlertingEvent extends CallEvent {
    public AlertingEvent(String callId, String calling, String called) {
        super(EventType.EVT_ALERTING, callId, calling, called);
    }
}
