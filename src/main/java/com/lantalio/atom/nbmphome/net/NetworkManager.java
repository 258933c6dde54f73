/*
 * Builds HTTP POST-style tasks and queues them on ChiefGuard with the given callback and features.
 * Most overloads read the web-view cookie stored for EnvUtils.getServerUrl() and send it as the
 * Cookie header, turning a null cookie into "". The overloads differ in where the URL comes from
 * (an NBServiceMap entry or a raw string), in the body (JSON from an NBBaseParam, a ready string,
 * form parts or gzip), and in whether a caller cookie is appended.
 */
package com.lantalio.atom.nbmphome.net;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.tools.log.QLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class NetworkManager
{

    /**
     * Delegates with an empty extra cookie, so only the synced cookie is sent.
     */
    public static void startRequest(Context context, NBServiceMap type, NBBaseParam param, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        startRequest(context, type, param, "", callback, features);
    }

    /**
     * The param is already-serialized text and is sent as its bytes in the default charset. A null
     * param throws NullPointerException.
     */
    public static void startRequest(final Context context, NBServiceMap type, String param, String cookie, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        // getCookie is called a second time when the first result is non-empty, and a null or
        // empty result becomes "".
        String tmpCookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String url = generateUrl(type);
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Content-Type", "application/json").setUrl(url).setContent(param.getBytes());
        // A caller cookie is appended directly after the synced one, with nothing inserted between
        // them. For example, "a=1" and "b=2" give "a=1b=2".
        if (!TextUtils.isEmpty(cookie))
        {
            tmpCookie += cookie;
        }
        builder.addHeader("Cookie", tmpCookie).create(callback);
        // Features may be null, as the annotation allows, and are passed to ChiefGuard as given.
        ChiefGuard.getInstance().addTask(context, builder.create(callback), features);
        // The log line is written after the task is queued and holds the full body text.
        QLog.d("NbmpNetRequest", "url=" + url + "\r\n" + "param=" + param);
    }

    /**
     * Same as the string-body overload, but with a raw URL and the param serialized through
     * JsonUtils.
     */
    public static void startRequest(Context context, String url, NBBaseParam param, String cookie, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        String tmpCookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String sparam = JsonUtils.toJsonString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Content-Type", "application/json").setUrl(url).setContent(sparam.getBytes());
        if (!TextUtils.isEmpty(cookie))
        {
            tmpCookie += cookie;
        }
        builder.addHeader("Cookie", tmpCookie).create(callback);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), features);
        QLog.d("NbmpNetRequest", "url=" + url + "\r\n" + "param=" + sparam);
    }

    /**
     * The main typed entry: the URL is built from the service entry and the body is the JsonUtils
     * serialization of param.
     */
    public static void startRequest(Context context, NBServiceMap type, NBBaseParam param, String cookie, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        String tmpCookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String url = generateUrl(type);
        String sparam = JsonUtils.toJsonString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Content-Type", "application/json").setUrl(url).setContent(sparam.getBytes());
        if (!TextUtils.isEmpty(cookie))
        {
            tmpCookie += cookie;
        }
        builder.addHeader("Cookie", tmpCookie).create(callback);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), features);
        QLog.d("NbmpNetRequest", "url=" + url + "\r\n" + "param=" + sparam);
    }

    /**
     * No JSON Content-Type is set here and no caller cookie is accepted. The form parts define the
     * body, and the log omits their contents.
     */
    public static void startRequest(Context context, String url, List<FormPart> formParts, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Cookie", cookie).setUrl(url).setFormParts(formParts);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), features);
        QLog.d("NbmpNetRequest", "url=" + url + "\r\n" + "multipart params");
    }

    public static void startRequest(Context context, String url, String param, String cookie, TaskCallback callback, @Nullable Ticket.RequestFeature features)
    {
        String tmpCookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Content-Type", "application/json").setUrl(url).setContent(param.getBytes());
        if (!TextUtils.isEmpty(cookie))
        {
            tmpCookie += cookie;
        }
        builder.addHeader("Cookie", tmpCookie).create(callback);
        // The single feature is wrapped in a one-element array, so a null feature becomes an array
        // holding null rather than a null array.
        ChiefGuard.getInstance().addTask(context, builder.create(callback), new Ticket.RequestFeature[]{features});
        QLog.d("NbmpNetRequest", "url=" + url + "\r\n" + "param=" + param);
    }

    public static void startGZipRequest(Context context, String url, String param, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        // The string's bytes are gzip-compressed here, as the Content-Encoding header declares. No
        // request is logged here.
        ByteArrayOutputStream gzipBytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(gzipBytes);
            gzip.write(param.getBytes());
            gzip.close();
        } catch (IOException e) {
            // If compression fails, the request is still sent with whatever bytes the buffer
            // already holds.
            QLog.e(e);
        }
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Cookie", cookie).addHeader("Content-Type", "application/json").addHeader("Content-Encoding", "gzip").setUrl(url).setContent(gzipBytes.toByteArray());
        ChiefGuard.getInstance().addTask(context, builder.create(callback), features);
    }

    /**
     * Resolves the service path to a full URL and reuses the multipart overload.
     */
    public static void startRequest(Context context, NBServiceMap type, List<FormPart> formParts, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        String url = generateUrl(type);
        startRequest(context, url, formParts, callback, features);
    }

    private static String generateUrl(NBServiceMap type)
    {
        String domain = EnvUtils.getSchemeHead() + EnvUtils.getHost();
        return domain + type.getUrl();
    }

    /**
     * Serializes with fastjson's JSON.toJSONString instead of JsonUtils. It takes no caller cookie
     * and writes no request log.
     */
    public static void startRequest(Context context, String url, NBBaseParam param, TaskCallback callback, @Nullable Ticket.RequestFeature[] features)
    {
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String jsonParams = JSON.toJSONString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Cookie", cookie).addHeader("Content-Type", "application/json").setUrl(url).setContent(jsonParams.getBytes());
        ChiefGuard.getInstance().addTask(context, builder.create(callback), features);
    }
}
