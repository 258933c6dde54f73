// Stand-in for the call-center softphone SDK (not served by any registry): audio direction for setVolume.
package com.ctrip.cti.agent.sdk.eunm;

public enum MediaType {
    INPUT,
    OUTPUT
}
