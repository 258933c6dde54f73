/*
 * Response for the caller lookup. Its data holds a tips page url, the call task number and a
 * CidInfo describing the customer, and CallTask keeps that same CidInfo type for the call.
 */
package com.lantalio.atom.nbmphome.net.model.result;

import java.io.Serializable;

public class NBCcGetCidResult extends NBBaseResult {

    public static final String TAG = "NBCcGetCidResult";
    private static final long serialVersionUID = 1L;
    public NBCcActionData data;


    public static class CidInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String customerName;
        public String productName;
        public String taskNo;
        public String gender;
        /**
         * A primitive, so a missing age reads as 0 rather than null.
         */
        public int age;
        public String recentRemark;
        public String logoUrl;

    }

    public static class NBCcActionData implements NBBaseData {

        private static final long serialVersionUID = 1L;
        public String url;// Ivr tips地址
        public String callTaskNo;
        public CidInfo CID;

    }


}
