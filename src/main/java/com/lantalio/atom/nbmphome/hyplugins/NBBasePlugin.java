/*
 * Base plugin whose receiveJsMsg records a behavior mark for each bridge call: the handler name
 * plus the request data as JSON text. Subclasses that call super first get this before their own
 * handling; the lifecycle hooks do nothing.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.tools.log.QLog;

/**
 * 插件基类，统计各个插件的调用行为
 */
public class NBBasePlugin implements HyPlugin {

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String handlerName) {
        // 行为统计
        try {
            BehaviorLog.doMark(
                    new BehaviorLog.LogBuilder().add("action", "call plugin")
                            .add("target", handlerName)
                            .add("value", (jsResponse.getContextParam().data.toJSONString())));
        } catch (Throwable e) {
            // A logging failure, such as null request data, is only logged, so a subclass calling
            // super still goes on to its own handling.
            QLog.e(e);
        }
    }
}
