// Stand-in for the host app's page bridge (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.hywebview.HyPRWebView;

public class HyBridge {

    /**
     * Delivers the event to every page of the project.
     */
    public void sendAll(Project project, String name, JSONObject data) {
        for (HyPRWebView page : project.getHyPRWebViewList()) {
            JSONObject event = new JSONObject();
            event.put("type", "event");
            event.put("name", name);
            event.put("data", data);
            page.receive(event);
        }
    }
}
