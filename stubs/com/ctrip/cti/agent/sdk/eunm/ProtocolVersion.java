// Stand-in for the call-center softphone SDK (not served by any registry): protocol of the call-center link.
package com.ctrip.cti.agent.sdk.eunm;

public enum ProtocolVersion {
    BASE_SECURITY
}
