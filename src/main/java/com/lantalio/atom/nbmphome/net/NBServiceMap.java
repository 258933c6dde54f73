/*
 * Maps each backend endpoint to its path, its result class and the conductor class that carries
 * the request. NetworkManager.generateUrl adds the scheme and host in front of the path.
 */
package com.lantalio.atom.nbmphome.net;

import com.lantalio.atom.nbmphome.net.model.result.NBBaseResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcActionResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.patch.task.PatchNetHttpConductor;

public enum NBServiceMap
{
    //呼叫中心相关
    NB_CC_ACTION("/callcenter/api/ccAction", NBCcActionResult.class),

    //获取cid
    NB_CC_GET_CID("/callcenter/api/callin", NBCcGetCidResult.class),

    //获取座席信息
    NB_CC_GET_AGENT_INFO("/callcenter/api/ccCheckin", NBCcGetAgentInfoResult.class),

    //用户行为日志
    NB_BEHAVIOR("/iagent/behavior", NBBaseResult.class),

    //主动挂断
    NB_CALL_HANG_UP("/iagent/api/callHandUp", NBBaseResult.class),

    //上传通话记录
    NB_CALL_RECORD_UPLOAD("/iagent/api/recordUpload", NBBaseResult.class),

    //本地日志上传
    NB_NATIVE_LOG("/callcenter/nativeLog", NBBaseResult.class);

    /**
     * The result type that responses from this endpoint correspond to, always a subclass of
     * NBBaseResult.
     */
    private final Class<? extends NBBaseResult> mResultClazz;

    /**
     * The conductor type used to carry this endpoint's request.
     */
    private final Class<? extends AbsConductor> mTaskType;

    /**
     * Path only, beginning with "/", with no scheme or host.
     */
    private final String mUrl;

    /**
     * Every constant here uses this two-argument form, so each one gets PatchNetHttpConductor as
     * its task type.
     */
    NBServiceMap(String url, Class<? extends NBBaseResult> resultClazz)
    {
        this(url, resultClazz, PatchNetHttpConductor.class);
    }

    NBServiceMap(String url, Class<? extends NBBaseResult> resultClazz, Class<? extends AbsConductor> taskType)
    {
        this.mUrl = url;
        this.mResultClazz = resultClazz;
        this.mTaskType = taskType;
    }

    public Class<? extends NBBaseResult> getResultClazz()
    {
        return mResultClazz;
    }

    public Class<? extends AbsConductor> getTaskType()
    {
        return mTaskType;
    }

    public String getUrl()
    {
        return mUrl;
    }
}
