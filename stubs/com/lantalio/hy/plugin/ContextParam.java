// Stand-in for the host app's page message (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.hywebview.HyPRWebView;

public class ContextParam {
    public String handlerName;
    public JSONObject data;
    /**
     * The page that sent the message; its reply goes back there.
     */
    public HyPRWebView hyView;
}
