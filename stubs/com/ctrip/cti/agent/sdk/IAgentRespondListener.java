// Stand-in for the call-center softphone SDK (not served by any registry): receives one respond per command.
package com.ctrip.cti.agent.sdk;

public interface IAgentRespondListener {
    void handleRespond(IAgentRespond respond);
}
