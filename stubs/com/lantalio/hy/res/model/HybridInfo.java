// Stand-in for the host app's hybrid package record (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy.res.model;

public class HybridInfo {
    public String hybridId;
    /**
     * The package version on the device; "0" for the default one.
     */
    public String version;

    public HybridInfo(String hybridId, String version) {
        this.hybridId = hybridId;
        this.version = version;
    }
}
