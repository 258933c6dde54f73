// Stand-in for the call-center softphone SDK (not served by any registry): log levels, most severe first.
package com.ctrip.cti.agent.sdk.eunm;

public enum PjsipLogLevel {
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    TRACE(5);

    private final int value;

    PjsipLogLevel(int value) {
        this.value = value;
    }

    /**
     * The level with that number; numbers below 1 give ERROR and above 5 give TRACE.
     */
    public static PjsipLogLevel fromInt(int value) {
        for (PjsipLogLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return value < ERROR.value ? ERROR : TRACE;
    }
}
