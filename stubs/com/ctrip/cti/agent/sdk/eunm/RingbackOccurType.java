// Stand-in for the call-center softphone SDK (not served by any registry): when a local ringback tone plays.
package com.ctrip.cti.agent.sdk.eunm;

public enum RingbackOccurType {
    RINGBACK_ALERTING,
    RINGBACK_OUTCALL
}
