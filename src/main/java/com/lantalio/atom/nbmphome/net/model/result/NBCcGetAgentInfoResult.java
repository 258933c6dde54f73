/*
 * Response carrying an agent's credentials and SIP and CC server addresses, plus a free-form
 * string map of extra parameters read through getExtParamValue.
 */
package com.lantalio.atom.nbmphome.net.model.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NBCcGetAgentInfoResult extends NBBaseResult {

    public static final String TAG = "NBCcGetAgentInfoResult";
    private static final long serialVersionUID = 1L;
    public AgentInfoData data;

    public static class AgentInfoData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String agentId;
        public String agentPassword;
        public String deviceId;
        public String devicePassword;
        public String sipServerIp;
        public int sipServerPort;
        public String ccServerIp;
        public int ccServerPort;
        public String mallUserId; // 美团用户id
        public boolean isCtripCall;  //true  请求携程号码
        public Map<String, String> extParam = new HashMap<String, String>();

        /**
         * Returns null both when the key is absent and when extParam is null, for example after a
         * deserializer wrote null over the default empty map. Callers cannot tell these two cases
         * apart.
         */
        public String getExtParamValue(String key) {
            String result = null; // 默认值.
            if (extParam != null)
                result = extParam.get(key);
            return result;
        }
    }

}
