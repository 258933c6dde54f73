// Stand-in for the host app's reply to a page message (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;

public class JSResponse {

    private final ContextParam contextParam;

    public JSResponse(ContextParam contextParam) {
        this.contextParam = contextParam;
    }

    public ContextParam getContextParam() {
        return contextParam;
    }

    public void success(JSONObject data) {
        reply(0, "", data);
    }

    public void error(int code, String message, JSONObject data) {
        reply(code, message, data);
    }

    /**
     * A message that came from no page (hyView null) has nobody to answer.
     */
    private void reply(int code, String message, JSONObject data) {
        if (contextParam.hyView != null) {
            JSONObject reply = new JSONObject();
            reply.put("type", "response");
            reply.put("handlerName", contextParam.handlerName);
            reply.put("code", code);
            reply.put("message", message);
            reply.put("data", data);
            contextParam.hyView.receive(reply);
        }
    }
}
