/*
 * Request parameters for a caller lookup by incoming phone number and call id, plus device info.
 */
package com.lantalio.atom.nbmphome.net.model.param;

public class NBCcGetCidParam extends NBBaseParam {

    public static final String TAG = "NBCcGetCidParam";
    private static final long serialVersionUID = 1L;
    public String callInPhone;
    public String callId; //ccsdk返回的callId


}
