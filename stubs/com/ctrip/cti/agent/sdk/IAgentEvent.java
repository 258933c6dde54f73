// Stand-in for the call-center softphone SDK (not served by any registry): an event from the call center.
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.EventType;

public interface IAgentEvent {
    EventType getEventId();

    /** The call the event is about; "" for events that concern no call. */
    String getCallID();
}
