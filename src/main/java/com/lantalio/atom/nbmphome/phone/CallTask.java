/*
 * Holds the identifiers, tip page urls and caller info of one call. The nested Builder fills it
 * field by field, and CallTaskManager stores the result under a string key.
 */
package com.lantalio.atom.nbmphome.phone;

import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;

public class CallTask {

    public String callId;
    public String callTaskNo; // Task NO
    public String ivrCallId;
    public String ivrTaskNo;
    public String smartTipsUrl;
    public String productIntroUrl;
    public String qaUrl;

    public String dnis; //客人呼入的号码
    /**
     * Starts empty rather than null, and no Builder setter changes it.
     */
    public String clientUuid =  "";
    public NBCcGetCidResult.CidInfo cidInfo;
    public boolean isConsultation = false; //是否为会话转接，会话转接不上报行为日志

    // builder
    public static class Builder {

        /**
         * Created once; every setter writes into this same object, so build returns the same
         * instance each time and setter calls made after build still change it.
         */
        CallTask task;

        public Builder() {
            task = new CallTask();
        }

        public Builder setCallId(String callId) {
            task.callId = callId;
            return this;
        }

        /**
         * Writes all three urls at once, overwriting earlier values with the arguments, nulls
         * included.
         */
        public Builder setTipsUrl(String smartTipsUrl, String productIntroUrl, String qaUrl) {
            task.smartTipsUrl = smartTipsUrl;
            task.productIntroUrl = productIntroUrl;
            task.qaUrl = qaUrl;
            return this;
        }

        public Builder setCallTaskNo(String callTaskNo) {
            task.callTaskNo = callTaskNo;
            return this;
        }

        public Builder setIvrCallId(String ivrCallId) {
            task.ivrCallId = ivrCallId;
            return this;
        }


        public Builder setIvrTaskNo(String ivrTaskNo) {
            task.ivrTaskNo = ivrTaskNo;
            return this;
        }

        public Builder setDnis(String dnis) {
            task.dnis = dnis;
            return this;
        }

        public Builder setCidInfo(NBCcGetCidResult.CidInfo cidInfo) {
            task.cidInfo = cidInfo;
            return this;
        }

        public CallTask build() {
            return task;
        }

        public Builder setIsConsultation(boolean isConsultation) {
            task.isConsultation = isConsultation;
            return this;
        }
    }

}
