// Stand-in for the call-center softphone SDK (not served by any registry): the answer to one client command.
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;

public interface IAgentRespond {
    /** The command's name, e.g. "call". */
    String getCommand();

    ErrorCodeType getErrorCode();
}
