// Stand-in for the call-center softphone SDK (not served by any registry): argument of setMute.
package com.ctrip.cti.agent.sdk.eunm;

public enum MuteType {
    MUTE,
    NOT_MUTE
}
