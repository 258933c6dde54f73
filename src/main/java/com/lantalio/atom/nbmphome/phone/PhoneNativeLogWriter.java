package com.lantalio.atom.nbmphome.phone;

import com.ctrip.cti.agent.sdk.AgentLogWriter;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;

/**
 * SDK日志输出：SDK把达到本级别的每一行日志交给这里，由CtripSDKLogManager写入本地文件、打包并上传
 */
public class PhoneNativeLogWriter extends AgentLogWriter {

    public PhoneNativeLogWriter(PjsipLogLevel level, String dir) {
        super(level, dir);
    }

    /**
     * Called on the SDK's threads; the manager does the writing on its own thread. Each line ends
     * with "\r\n" in the file, like the separators the manager writes.
     */
    @Override
    public void writeLog(PjsipLogLevel level, String line) {
        // A line that already ends in "\n" is passed on unchanged. Any other line gets "\r\n", so
        // every entry ends its own line in the file.
        CtripSDKLogManager.getInstance().writeLog(line.endsWith("\n") ? line : line + "\r\n");
    }
}
