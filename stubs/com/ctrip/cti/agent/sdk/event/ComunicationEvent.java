// Stand-in for the call-center softphone SDK (not served by any registry): the link to the call center changed state.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.eunm.ComunicationState;
import com.ctrip.cti.agent.sdk.eunm.EventType;

public class ComunicationEvent implements IAgentEvent {
    private final ComunicationState state;

    public ComunicationEvent(ComunicationState state) {
        this.state = state;
    }

    @Override
    public EventType getEventId() {
        return EventType.EVT_SYS_COMUNICATION;
    }

    /** Always "": the event concerns the link, not a call. */
    @Override
    public String getCallID() {
        return "";
    }

    public ComunicationState getState() {
        return state;
    }
}
