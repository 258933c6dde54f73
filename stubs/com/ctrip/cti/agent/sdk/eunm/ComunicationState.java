// Stand-in for the call-center softphone SDK (not served by any registry): states of the link to the call center.
package com.ctrip.cti.agent.sdk.eunm;

public enum ComunicationState {
    RECONNECT,
    REINIT,
    FAILED,
    CONNECTTED
}
