// Stand-in for the call-center softphone SDK (not served by any registry): result codes of the client's commands.
package com.ctrip.cti.agent.sdk.eunm;

public enum ErrorCodeType {
    SUCCESS("success"),
    RSN_INVALID_PARAM("invalid parameter"),
    RSN_NOT_INIT("client not initialized"),
    RSN_EXIST_STATION_LOGIN("station already logged in"),
    RSN_LINK_NOT_UP("link not up: agent not logged in"),
    RSN_INVALID_STATE("not allowed in the current call state"),
    RSN_FUNCTION_TIMEOUT("function timeout");

    private final String description;

    ErrorCodeType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
