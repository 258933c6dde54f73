/*
 * Request parameters carrying a dump text tagged with user number, log timestamp and call task
 * number, plus device info.
 */
package com.lantalio.atom.nbmphome.net.model.param;

public class NBNetCheckDumpInfoParam extends NBBaseParam {

    private static final long serialVersionUID = 1L;

    public String userNo;
    public String logTimestamp;
    public String callTaskNo;
    public String dumpInfo;
}
