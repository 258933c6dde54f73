/*
 * Response whose data.useRn tells the client whether to load the rn bundle or the native answer
 * page.
 */
package com.lantalio.atom.nbmphome.net.model.result;

/**
 * 语音云打探RN版接听话语词
 */
public class NBRnToggleResult extends NBBaseResult {

    public static final String TAG = "NBRnToggleResult";
    private static final long serialVersionUID = 1L;
    public NBRnToggleData data;

    public static class NBRnToggleData implements NBBaseData {

        private static final long serialVersionUID = 1L;

        public boolean useRn;//true返回rn bundle,false返回原生接听页面

    }


}
