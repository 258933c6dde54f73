// Stand-in for the call-center softphone SDK (not served by any registry): the SDK's log writer type.
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;

/**
 * Gets one line for each SDK action whose level is at or above this writer's level
 * (ERROR is the most severe, TRACE the least).
 */
public abstract class AgentLogWriter {
    private final PjsipLogLevel logLevel;

    /**
     * logDir is not used here: the stand-in keeps no log files of its own.
     */
    public AgentLogWriter(PjsipLogLevel level, String logDir) {
        this.logLevel = level;
    }

    public PjsipLogLevel getLogLevel() {
        return logLevel;
    }

    public abstract void writeLog(PjsipLogLevel level, String line);
}
