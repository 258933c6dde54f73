/*
 * Exposes call-center phone actions to a hybrid web page: receiveJsMsg picks a branch by handler
 * name and answers the page through the given JSResponse. Most branches start an asynchronous
 * PhoneManager operation and turn its IPluginCallback outcome into jsResponse.success or
 * jsResponse.error. Login chains two steps, requestConfigAndInit then login, and tears the manager
 * down if the first step fails. Logout runs the other way, logout then destroy, and answers only
 * after both succeed. Call-out and IVR read their arguments from the page's JSON data before
 * calling PhoneManager, with call-out going through doCall.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.tools.log.QLog;

public class PhonePlugins extends NBBasePlugin implements HyPlugin
{
    @Override
    public void onCreate()
    {
    }

    @Override
    public void onDestory()
    {
    }

    @Override
    @PluginAnnotation(name = "insur.callCenterLogin|insur.callCenterLogout|insur.callCenterCallOut|insur.callCenterIVR|insur.callCenterAnswer|insur.reqFloatPermission")
    public void receiveJsMsg(final JSResponse jsResponse, String handlerName)
    {
        // The base class gets every message before this class dispatches on the handler name.
        super.receiveJsMsg(jsResponse, handlerName);
        // The context comes from the web view hosting the page, and the float-permission branch
        // reuses it.
        Context context = jsResponse.getContextParam().hyView.getContext();
        // Without a context no branch runs, and the page gets code -1 with an empty JSON object.
        if (context == null)
        {
            jsResponse.error(-1, "context is null", new JSONObject());
            return;
        }

        if ("insur.callCenterLogin".equals(handlerName))
        {
            //初始化并登录
            PhoneManager.getInstance().requestConfigAndInit(new PhoneManager.IPluginCallback()
            {
                @Override
                public void onSuccess()
                {
                    // Login is attempted only after configuration and init have succeeded. A login
                    // failure is passed straight to the page without tearing anything down.
                    PhoneManager.getInstance().login(new PhoneManager.IPluginCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            jsResponse.success(null);
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg)
                        {
                            jsResponse.error(errCode, errMsg, null);
                        }
                    });
                }

                @Override
                public void onFailed(int errCode, String errMsg)
                {
                    // If config or init fails, the manager is destroyed with no callback of its
                    // own before the original error code and message go back to the page.
                    PhoneManager.getInstance().destroy(true, null);
                    jsResponse.error(errCode, errMsg, null);
                }
            });
        } else if ("insur.callCenterLogout".equals(handlerName))
        {
            //登出
            HyUtils.clearUserNo();

            // The stored user number is already cleared before logout starts, so it stays cleared
            // even if logout later fails.
            PhoneManager.getInstance().logout(new PhoneManager.IPluginCallback()
            {
                @Override
                public void onSuccess()
                {
                    // Destroy runs only after a successful logout, so the page's success waits for
                    // both steps to finish.
                    PhoneManager.getInstance().destroy(true, new PhoneManager.IPluginCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            jsResponse.success(null);
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg)
                        {
                            jsResponse.error(errCode, errMsg, null);
                        }
                    });
                }

                @Override
                public void onFailed(int errCode, String errMsg)
                {
                    jsResponse.error(errCode, errMsg, null);
                }
            });

            // The debug toast shows as soon as the requests are started, before any callback has
            // fired.
            ToastUtils.showDebugToast(handlerName);
        } else if ("insur.callCenterCallOut".equals(handlerName))
        {
            //拨出
            NBCcGetCidResult.CidInfo cid = new NBCcGetCidResult.CidInfo();
            // Any key missing from data yields null from getString, and those nulls are passed on
            // to doCall as they are.
            JSONObject data = jsResponse.getContextParam().data;
            String callTaskNo = data.getString("callTaskNo");
            String dnis = data.getString("dnis");
            String uui = data.getString("uui");
            String prdIntroUrl = data.getString("productIntro");
            String qaUrl = data.getString("questions");
            String smartTipUrl = data.getString("smartSpeech");
            // The caller-ID details sit under the upper-case key "CID".
            JSONObject cidObject = data.getJSONObject("CID");
            // A missing CID object, or a missing or non-numeric age, throws here and is only
            // logged. The call still goes ahead with an empty CidInfo, or one without the age. The
            // age is read last, so the other fields keep their values.
            try
            {
                cid.productName = cidObject.getString("productName");
                cid.customerName = cidObject.getString("customerName");
                cid.gender = cidObject.getString("gender");
                cid.taskNo = cidObject.getString("taskNo");
                cid.recentRemark = cidObject.getString("recentRemark");
                cid.logoUrl = cidObject.getString("logoUrl");
                // For example, "age":"35" sets age to 35, while "35y" or a missing age throws
                // NumberFormatException and is caught below.
                cid.age = Integer.valueOf(cidObject.getString("age"));
            } catch (Throwable e)
            {
                QLog.e(e);
            }
            // uui is defaulted inside doCall, but dnis and the URLs go through unchanged.
            doCall(dnis, uui, callTaskNo, cid, smartTipUrl, prdIntroUrl, qaUrl, jsResponse);
            ToastUtils.showDebugToast("insur.callCenterCallout");
        } else if ("insur.callCenterIVR".equals(handlerName))
        {
            JSONObject data = jsResponse.getContextParam().data;
            String dnis = data.getString("dnis");
            String uui = jsResponse.getContextParam().data.getString("uui");
            // The forward number is the current time in milliseconds as a decimal string, such as
            // "1234567890123", so calls made in different milliseconds get different values.
            String forwardNo = String.valueOf(System.currentTimeMillis());
            // Only uui is defaulted to an empty string, and dnis may stay null.
            if (TextUtils.isEmpty(uui))
            {
                uui = "";
            }
            PhoneManager.getInstance().ivrPay(dnis, uui, forwardNo, new PhoneManager.IPluginCallback()
            {
                @Override
                public void onSuccess()
                {
                    // IVR success returns an empty JSON object, while login, logout and answer
                    // pass null.
                    jsResponse.success(new JSONObject());
                }

                @Override
                public void onFailed(int errCode, String errMsg)
                {
                    jsResponse.error(errCode, errMsg, null);
                }
            });
            ToastUtils.showDebugToast(handlerName);
        } else if ("insur.callCenterAnswer".equals(handlerName))
        {
            //接听
            PhoneManager.getInstance().answer(new PhoneManager.IPluginCallback()
            {
                @Override
                public void onSuccess()
                {
                    jsResponse.success(null);
                }

                @Override
                public void onFailed(int errCode, String errMsg)
                {
                    jsResponse.error(errCode, errMsg, null);
                }
            });
            ToastUtils.showDebugToast(handlerName);
        } else if ("insur.reqFloatPermission".equals(handlerName))
        {
            // The web view's context must be an Activity, or this cast throws ClassCastException.
            FloatWindowManager.getInstance().askForFloatPermission((Activity) jsResponse.getContextParam().hyView.getContext(), new FloatWindowManager.AfterPermissionAction()
            {
                @Override
                public void doAfterIgnore()
                {
                }

                @Override
                public void doAsHavePermission()
                {
                }
            });
        }
    }

    /**
     * Turns a null or empty uui into "", hands the rest to PhoneManager.call, and maps the outcome
     * to the page. Its error reply carries an empty JSON object rather than null.
     */
    private void doCall(String dnis, String uui, String callTaskNo, NBCcGetCidResult.CidInfo cid, String smartTipsUrl, String productIntroUrl, String qaUrl, final JSResponse jsResponse)
    {
        if (TextUtils.isEmpty(uui))
        {
            uui = "";
        }
        PhoneManager.getInstance().call(dnis, uui, callTaskNo, cid, smartTipsUrl, productIntroUrl, qaUrl, new PhoneManager.IPluginCallback()
        {
            @Override
            public void onSuccess()
            {
                jsResponse.success(new JSONObject());
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                jsResponse.error(errCode, errMsg, new JSONObject());
            }
        });
    }
}
