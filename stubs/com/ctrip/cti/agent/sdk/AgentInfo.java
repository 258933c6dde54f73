// Stand-in for the call-center softphone SDK (not served by any registry): the agent's account and servers.
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;

/**
 * Ip, port and registrar are only kept: the stand-in contacts no address.
 */
public class AgentInfo {
    private String agentID;
    private String deviceID;
    private String ip;
    private int port;
    private String registrar;
    private ProtocolVersion protocolVersion;
    String agentPassword;
    String sipPassword;
    AgentLogWriter agentLogWriter;

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public void setAgentPassword(String agentPassword) {
        this.agentPassword = agentPassword;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRegistrar() {
        return registrar;
    }

    public void setRegistrar(String registrar) {
        this.registrar = registrar;
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setAgentLogWriter(AgentLogWriter agentLogWriter) {
        this.agentLogWriter = agentLogWriter;
    }
}
