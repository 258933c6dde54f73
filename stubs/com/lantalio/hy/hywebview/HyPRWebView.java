// Stand-in for the host app's hybrid page (com.lantalio.hy, the maker's, not to be had): a WebView of a project.
package com.lantalio.hy.hywebview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyPRWebView extends WebView {

    private final Project project;
    private final List<JSONObject> receivedMessages = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HyPRWebView(Context context, Project project) {
        super(context);
        this.project = project;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString(getSettings().getUserAgentString() + ProjectManager.getInstance().getUserAgent());
        addJavascriptInterface(this, "hyBridge");
    }

    /**
     * A message from the page's script: the plugin registered for the handler gets it, and an
     * unknown handler is answered with an error.
     */
    @JavascriptInterface
    public void postMessage(String handlerName, String jsonData) {
        ContextParam param = new ContextParam();
        param.handlerName = handlerName;
        param.data = JSON.parseObject(jsonData);
        param.hyView = this;
        JSResponse response = new JSResponse(param);
        HyPlugin plugin = project.findPlugin(handlerName);
        if (plugin == null) {
            response.error(-1, "no plugin for " + handlerName, null);
        } else {
            plugin.receiveJsMsg(response, handlerName);
        }
    }

    /**
     * A reply or an event for the page's script.
     */
    public void receive(final JSONObject message) {
        receivedMessages.add(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("window.hyBridge && hyBridge.onMessage(" + message.toJSONString() + ")", null);
            }
        });
    }

    public List<JSONObject> getReceivedMessages() {
        return receivedMessages;
    }
}
