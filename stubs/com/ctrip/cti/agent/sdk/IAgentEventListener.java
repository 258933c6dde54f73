// Stand-in for the call-center softphone SDK (not served by any registry): receives events on the SDK's event thread.
package com.ctrip.cti.agent.sdk;

public interface IAgentEventListener {
    void handleEvent(IAgentEvent event);
}
