/*
 * Connects native call-center state with the hybrid web layer. Call-center actions are converted
 * to JSON, tagged as callCenter notifications and broadcast through the bridge of the project
 * found by the hybrid id. Current-call details and the user number are kept as strings in app
 * Storage, and login state and the user-number fallback are read from the cookies held for the
 * server URL. updateCurrentCallToLocalStorage writes the currentCallInfo JSON that
 * getCurrentCallInfoFromLocalStorage parses and resetCurrentCallLocalStroage overwrites with an
 * empty object.
 */
package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.AgentCallInfo;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HyUtils {


    public static final String CALL_STATE_TAG = "callState";
    /**
     * 当前电话状态
     */
    public static final String CALL_STATE_IN_CALLING = "0";

    /**
     * sdk已经就绪
     */
    public static final String CALL_STATE_READY = "1";

    /**
     * sdk尚未就绪
     */
    public static final String CALL_STATE_SDK_NOT_READY = "2";


    public static void sendCCActionToHy(NBCcActionParam model) {
        try {
            JSONObject jsonObject = (JSONObject) JSON.toJSON(model);
            jsonObject.put("notificationType", "callCenter");
            // Any exception from conversion, project lookup or sending is caught and logged, so
            // callers never see a failure.
            Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
            project.getBridge().sendAll(project, "insur.onNotification", jsonObject);
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    public static void saveToLocalStorage(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            Storage.newStorage(QApplication.getContext()).putString(key, value);
        }
    }

    /**
     * An empty key returns "" rather than defaultValue; only a non-empty key reaches Storage.
     */
    public static String getFromLocalStorage(String key, String defaultValue) {
        String result = "";
        if (!TextUtils.isEmpty(key)) {
            result = Storage.newStorage(QApplication.getContext()).getString(key, defaultValue);
        }
        return result;
    }


    public static final String CURRENT_CALL_INFO = "currentCallInfo";

    public static void updateCurrentCallToLocalStorage(AgentCallInfo callInfo) {
        try {
            JSONObject jObjCallInfo = new JSONObject();

            // A null callInfo writes nothing, so any earlier stored call stays in place.
            if (callInfo != null) {
                String customerPhone;
                String tsrPhone;
                // For an outgoing (UAC) call the customer is the called party and the agent phone
                // the calling one; for an incoming call the roles swap.
                if (callInfo.isUAC()) {
                    customerPhone = callInfo.getCalled();
                    tsrPhone = callInfo.getCalling();
                } else {
                    customerPhone = callInfo.getCalling();
                    tsrPhone = callInfo.getCalled();
                }
                jObjCallInfo.put("currentCustomerPhone", customerPhone);
                jObjCallInfo.put("currentTsrPhone", tsrPhone);

                jObjCallInfo.put("callId", callInfo.getCallID());

                // The task number is looked up by call id in CallTaskManager at the moment of
                // saving.
                jObjCallInfo.put("callTaskNo", CallTaskManager.getInstance().getCallTaskNo(callInfo.getCallID()));

                jObjCallInfo.put("callType", callInfo.isUAC() ? NBCcActionParam.CALL_TPYE_OUTGOING : NBCcActionParam.CALL_TPYE_INCOMING);

                jObjCallInfo.put("agentId", PhoneManager.getInstance().getAgentInfo().getAgentID());

                saveToLocalStorage(CURRENT_CALL_INFO, jObjCallInfo.toJSONString());
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    public static JSONObject getCurrentCallInfoFromLocalStorage() {
        JSONObject jsObjCallInfo =  null;
        String callInfoStr = null;
        try {
            callInfoStr = getFromLocalStorage(CURRENT_CALL_INFO, null);
            // Parse errors are logged and null is returned; after a reset the stored "{}" parses
            // to an object with no fields.
            jsObjCallInfo = JSON.parseObject(callInfoStr);
        } catch (Throwable e) {
            QLog.e(e);
        }

        return jsObjCallInfo;
    }

    public static void resetCurrentCallLocalStroage() {
        // Writes an empty JSON object instead of removing the key, so later reads parse to an
        // empty object.
        Storage.newStorage(QApplication.getContext()).putString(CURRENT_CALL_INFO, "{}");
    }

    public static boolean isHyLogined() {
        String cookies = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        // Login is judged only by whether the cookie string for the server URL contains the text
        // SC8 anywhere.
        if (TextUtils.isEmpty(cookies) || !cookies.contains("SC8")) {
            return false;
        } else {
            return true;
        }
    }

    public static void removeFromLocalStorage(String key) {
        if (!TextUtils.isEmpty(key)) {
            Storage.newStorage(QApplication.getContext()).remove(key);
        }
    }

    public static String getCookieByKey(String key) {
        String result = "";

        String allCookies = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        if (TextUtils.isEmpty(allCookies)) {
            return result;
        } else {
            // The key goes into the regex as given and the value spans word characters only; with
            // cookies "a=1; SC103=abc; b=2" and key SC103 the match is "SC103=abc" and "abc" is
            // returned. No match or an empty value returns "".
            Pattern pattern = Pattern.compile("\\b" + key + "=\\w*\\b");
            Matcher matcher = pattern.matcher(allCookies);
            if (matcher.find()) {
                String targetStr = matcher.group();
                if (!TextUtils.isEmpty(targetStr)) {
                    String[] tmpArray = targetStr.split("=");
                    if (tmpArray.length > 1 && !TextUtils.isEmpty(tmpArray[1])) {
                        result = tmpArray[1];
                    }
                }

            }
        }
        return result;
    }

    private static final String STORAGE_KEY_USER_NO = "storage_key_user_no";
    public static void setUserNo(String userNo) {
        Storage.newStorage(QApplication.getContext()).putString(STORAGE_KEY_USER_NO, userNo);
        mUserNo = userNo;
    }

    public static void clearUserNo() {
        setUserNo("");
    }

    private static String mUserNo = "";



    public static String getUserNo() {
        // Storage takes priority; when it holds an empty value, as after clearUserNo, the SC103
        // cookie value is used instead.
        String userNoInStorage = Storage.newStorage(QApplication.getContext()).getString(STORAGE_KEY_USER_NO, "");
        if (TextUtils.isEmpty(userNoInStorage)) {
            userNoInStorage = getCookieByKey("SC103");
        }
        return userNoInStorage;
    }
}
