/*
 * Network heartbeat request. The constructor stamps the user number and the current time, and
 * callers add one PingResult per probed domain through setPingResult before sending.
 */
package com.lantalio.atom.nbmphome.net.model.param;

import com.lantalio.atom.nbmphome.utils.HyUtils;

import java.util.ArrayList;
import java.util.List;

public class NBNetCheckHeartBeatParam extends NBBaseParam {

    public String userNo;
    public String logTimestamp;
    public List<PingResult> ping;
    public String wifiStrength;
    /**
     * Separate from deviceInfo.netType, which the base class fills at construction.
     */
    public String netType;
    public int tcpPktLoss;
    public int tcpTimeDelay;

    public NBNetCheckHeartBeatParam() {
        userNo = HyUtils.getUserNo();
        logTimestamp = String.valueOf(System.currentTimeMillis());
        ping = new ArrayList<PingResult>();
    }

    /**
     * This method takes avg before max, while the PingResult constructor takes max before avg. The
     * call below reorders the arguments so each value lands in its named field.
     */
    public void setPingResult(String domain, String min, String avg, String max, String dev) {
        ping.add(new PingResult(domain, min, max, avg, dev));
    }

    public static class PingResult {
        public String domain;
        public String min;
        public String max;
        public String avg;
        public String dev;

        public PingResult() {

        }

        public PingResult(String domain, String min, String max, String avg, String dev) {
            this.domain = domain;
            this.min = min;
            this.max = max;
            this.avg = avg;
            this.dev = dev;
        }
    }
}
