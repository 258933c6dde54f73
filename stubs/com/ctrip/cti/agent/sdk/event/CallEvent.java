// Stand-in for the call-center softphone SDK (not served by any registry): an event about one call.
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.eunm.EventType;

/**
 * Used as is for EVT_HOLD_CALL and EVT_RETRIEVE_CALL; the other call events have their own class.
 */
public class CallEvent implements IAgentEvent {
    private final EventType eventId;
    private final String callId;
    private final String calling;
    private final String called;

    public CallEvent(EventType eventId, String callId, String calling, String called) {
        this.eventId = eventId;
        this.callId = callId;
        this.calling = calling;
        this.called = called;
    }

    @Override
    public EventType getEventId() {
        return eventId;
    }

    @Override
    public String getCallID() {
        return callId;
    }

    public String getCalling() {
        return calling;
    }

    public String getCalled() {
        return called;
    }
}
