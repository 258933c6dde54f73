// Stand-in for the call-center softphone SDK (not served by any registry): one call of the agent's device.
package com.ctrip.cti.agent.sdk;

public class AgentCallInfo {
    private final String callID;
    private final String ext;
    private final boolean uac;
    private final String calling;
    private final String called;
    // Set when other parties join the call (conference, invite): the agent's own leg in it.
    volatile String clientUUID = "";

    AgentCallInfo(String callID, String ext, boolean uac, String calling, String called) {
        this.callID = callID;
        this.ext = ext;
        this.uac = uac;
        this.calling = calling;
        this.called = called;
    }

    public String getCallID() {
        return callID;
    }

    /** "" for a call that has no agent's leg of its own (no other party joined). */
    public String getClientUUID() {
        return clientUUID;
    }

    /** The ext given to call/consultation; "" for incoming calls. */
    public String getExt() {
        return ext;
    }

    /** True for calls this device placed, false for incoming ones. */
    public boolean isUAC() {
        return uac;
    }

    public String getCalled() {
        return called;
    }

    public String getCalling() {
        return calling;
    }
}
