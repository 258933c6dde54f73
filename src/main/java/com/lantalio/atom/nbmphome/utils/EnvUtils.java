/*
 * Picks the server base URL from the deploy type. Debug mode means any deploy type other than OPS
 * or PREPARE, and it selects the beta URL unless isForceRelease is set; otherwise the production
 * URL is used. getHost derives the host from that URL with a regular expression.
 */
package com.lantalio.atom.nbmphome.utils;

import com.lantalio.atomenv.DeployType;
import com.lantalio.atomenv.GlobalEnv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于获取通话请求的url
 */
public class EnvUtils {

    public static boolean isForceRelease = false;
    private static String customServerUrl;

    public static String getServerUrl() {
        if (isDebugMode() && !isForceRelease)
            return "https://b.beta.vendor.example/index?from=qunarins";
        return "https://b.vendor.example/index?from=qunarins";
    }

    public static String getHybridId() {
        return "nb_imall";
    }

    public static String getHost() {
        String url = getServerUrl();
        // The scheme contains no dot and cannot match, so the first dotted run of word characters,
        // which is the host, is returned. If no such run exists, host stays empty.
        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");//匹配host
        String host = "";
        Matcher matcher = p.matcher(url);
        if (matcher.find()) {
            host = matcher.group();
        }
        return host;
    }

    public static String getSchemeHead() {
        return "https://";
    }

    public static boolean isDebugMode() {
        return !GlobalEnv.getInstance().getDeployType().equals(DeployType.OPS)
                && !GlobalEnv.getInstance().getDeployType().equals(DeployType.PREPARE);
    }

    public static void setCustomServerUrl(String customServerUrl) {
        EnvUtils.customServerUrl = customServerUrl;
    }
}
