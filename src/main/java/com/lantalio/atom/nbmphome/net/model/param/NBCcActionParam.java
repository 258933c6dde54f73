/*
 * Request parameters for reporting a call event: call and IVR identifiers, an event code with its
 * description, and an error text, on top of the shared device info.
 */
package com.lantalio.atom.nbmphome.net.model.param;

public class NBCcActionParam extends NBBaseParam {

    public static final String TAG = "NBCcActionParam";

    public static final int CALL_TPYE_OUTGOING = 0; // 主叫
    public static final int CALL_TPYE_INCOMING = 1; // 被叫
    private static final long serialVersionUID = 1L;
    public int callEvent;
    public String eventDesc; // 操作描述
    public String callId;
    public String callTaskNo;
    public String ivrCallId;
    public String ivrTaskNo;
    public String errDesc;
    /**
     * Defaults to -1, which matches neither CALL_TPYE_OUTGOING (0) nor CALL_TPYE_INCOMING (1)
     * until a caller sets it.
     */
    public int callType = -1; // 这个字段代表呼出（对客户）还是呼入（接听前端），

}
