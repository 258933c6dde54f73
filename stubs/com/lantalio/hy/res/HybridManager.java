// Stand-in for the host app's hybrid package registry (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy.res;

import com.lantalio.hy.res.model.HybridInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HybridManager {

    private static final HybridManager sInstance = new HybridManager();
    private final Map<String, HybridInfo> infos = new ConcurrentHashMap<>();

    public static HybridManager getInstance() {
        return sInstance;
    }

    public HybridInfo getDefaultHybridInfo(String hybridId) {
        return infos.computeIfAbsent(hybridId, id -> new HybridInfo(id, "0"));
    }
}
