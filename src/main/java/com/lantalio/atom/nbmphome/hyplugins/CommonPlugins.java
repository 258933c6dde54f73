/*
 * Dispatches JavaScript bridge calls to native work by handler name. The work covers relaying a
 * payload back to all pages, clipboard copy and paste, microphone recording with an optional
 * upload, upgrade checks, key-value storage, hybrid package updates, and the SMS autofill and dial
 * flows. Every call first passes through the base class's behavior logging. The SMS and dial flows
 * park the caller's JSResponse in a static field and post a code to a main-looper handler, which
 * registers a receiver and later answers or drops that response. Recording start and stop run as
 * ThreadManager tasks that lock RecorderUtils.class, so their bodies never run at the same time.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.receivers.CallMonitor;
import com.lantalio.atom.nbmphome.receivers.SmsReceiver;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.PermissionUtils;
import com.lantalio.atom.nbmphome.utils.RecorderUtils;
import com.lantalio.atom.nbmphome.utils.ThreadManager;
import com.lantalio.atom.nbmphome.utils.UpgradeUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.patch.util.UCUtils;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonPlugins extends NBBasePlugin implements HyPlugin {

    /**
     * Message codes for mHandler, each selecting one case of its switch. SMS_RECEIVED and
     * CALL_OUT_END are not posted within this class; the handler is exposed through
     * getSmsAndPhoneHandler for that.
     */
    public static final int SMS_REG_RECEIVER = 0; //注册短信广播
    public static final int SMS_RECEIVED     = 1; //收到短信
    public static final int CALL_OUT_START = 2; //发起呼叫
    public static final int CALL_OUT_END = 3; //呼叫结束
    public static final int HAS_NO_RECORD_PERMISSION = 4; //录音没有权限

    /**
     * Pending response of the latest personalAgentCall request. CALL_OUT_START reads the call
     * parameters from it. A new call request overwrites it, and CALL_OUT_END clears it only when a
     * monitor was registered.
     */
    private static JSResponse globalJsResponse;
    // The autofill request waits for its SMS apart from the call's request, so a call started
    // meanwhile doesn't take its reply.
    private static JSResponse smsJsResponse;
    /**
     * At most one SMS receiver is registered at a time. It is set to null right after each
     * unregister, so the same instance is never unregistered twice.
     */
    private static SmsReceiver smsReceiver = null;
    /**
     * Single phone-state monitor, kept under the same rule as smsReceiver: the previous one is
     * unregistered before a new one is registered, and the field is nulled after every unregister.
     */
    private static CallMonitor callMonitor = null;

    /**
     * Runs every case on the main looper, so the handler's own reads and writes of the static
     * fields happen on one thread. Receiver registration, the dialer start and the permission
     * dialog also run there, even when the code is posted from a worker thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SMS_REG_RECEIVER:
                    // If the autofill request was already answered and cleared, no receiver is
                    // registered.
                    if (smsJsResponse != null) {
                        // The request's address array is turned into JSON text. That text is both
                        // persisted under sms_addresser and given to the new receiver.
                        JSONArray addressNo = smsJsResponse.getContextParam().data.getJSONArray("address");
                        Storage.newStorage(QApplication.getContext()).putString("sms_addresser", addressNo.toJSONString());
                        // Drops any receiver left from an earlier autofill request so two never
                        // listen at once.
                        if (smsReceiver != null) {
                            QApplication.getContext().unregisterReceiver(smsReceiver);
                            smsReceiver = null;
                        }
                        smsReceiver = new SmsReceiver(addressNo.toJSONString());
                        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                        // A high priority places this receiver ahead of lower-priority receivers
                        // in the ordered SMS broadcast.
                        filter.setPriority(999);
                        QApplication.getContext().registerReceiver(smsReceiver, filter);
                    }
                    break;
                case SMS_RECEIVED:
                    // The SMS text arrives in the message bundle under sms_content.
                    Bundle data = msg.getData();
                    String content = data.getString("sms_content");
                    // Answers the pending autofill request at most once and then clears it, so a
                    // second SMS can't answer it again. The receiver is dropped below whether or
                    // not a request was waiting.
                    if (smsJsResponse != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", content);
                        smsJsResponse.success(jsonObject);
                        smsJsResponse = null;
                    }
                    if (smsReceiver != null) {
                        QApplication.getContext().unregisterReceiver(smsReceiver);
                        smsReceiver = null;
                    }
                    break;
                case CALL_OUT_START:
                    // Does nothing if no call request is pending. The pending response is not
                    // answered here.
                    if (globalJsResponse != null) {
                        // Starts the dialer from the web view's context. FLAG_ACTIVITY_NEW_TASK
                        // lets the start work even when that context is not an activity.
                        Context context = globalJsResponse.getContextParam().hyView.getContext();
                        JSONObject jsonObject = globalJsResponse.getContextParam().data;
                        // taskNo, targetPhoneNo and transData from the request go to a new
                        // CallMonitor. It listens for phone-state changes and outgoing-call
                        // broadcasts.
                        String taskNo = jsonObject.getString("taskNo");
                        String targetPhoneNo = jsonObject.getString("targetPhoneNo");
                        JSONObject transData = jsonObject.getJSONObject("transData");
                        if (callMonitor != null){
                            QApplication.getContext().unregisterReceiver(callMonitor);
                            callMonitor = null;
                        }
                        callMonitor = new CallMonitor(taskNo,targetPhoneNo,transData);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
                        QApplication.getContext().registerReceiver(callMonitor,intentFilter);
                        // ACTION_DIAL only opens the dialer prefilled with tel:<number>; the user
                        // still places the call.
                        Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + targetPhoneNo));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dialIntent);
                    }
                    break;
                case CALL_OUT_END:
                    // Ends a call flow: the monitor is unregistered and the pending call response
                    // is dropped without an answer. If no monitor is registered, globalJsResponse
                    // is kept.
                    if (callMonitor!=null){
                        QApplication.getContext().unregisterReceiver(callMonitor);
                        callMonitor = null;
                        globalJsResponse = null;
                    }
                    break;
                case HAS_NO_RECORD_PERMISSION:
                    // Posted here from the voiceLock start task, which runs on a worker thread, so
                    // the dialog is shown on the main thread.
                    PermissionUtils.startPermissionDialog("麦克风权限设置", "取消", "去设置", "录音权限未开启，请在系统设置、权限管理和第三方安全软件中为应用打开录音（或麦克风）权限，并重启App");
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    /**
     * Exposes mHandler so code outside this class can post the message codes above.
     */
    public static Handler getSmsAndPhoneHandler() {
        return mHandler;
    }
    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }


    /**
     * The annotation lists each handler name this method serves, separated by |. Each of the 11
     * names has a branch below.
     */
    @Override
    @PluginAnnotation(name = "zyt.js2Native|insur.nativeLogout|insur.clearAndReload|insur.voiceLock|insur.checkUpgrade|insur.pasteboard|insur.autoFillMsg|insur.personalAgentCall|insur.localStorage|insur.checkAndDownloadQp|insur.debugSetOk")
    public void receiveJsMsg(JSResponse jsResponse, String handlerName) {
        // Logs the handler name and request data before dispatch.
        super.receiveJsMsg(jsResponse, handlerName);
        if ("zyt.js2Native".equals(handlerName)) {
            // Echoes the request data to every page of the current hybrid project as a
            // zyt.native2Js event. The caller's jsResponse itself gets no answer.
            Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
            project.getBridge().sendAll(project, "zyt.native2Js", jsResponse.getContextParam().data);
        } else if ("insur.debugSetOk".equals(handlerName)) {
            // Sends event code 3 through setStatus.
            setStatus(3);
        } else if ("insur.nativeLogout".equals(handlerName)) {
            // 退出登录的时候，需要把cookie都删除
            UCUtils.getInstance().removeCookie();
        } else if ("insur.clearAndReload".equals(handlerName)) {
            // 旧版插件中的实现：只保留首页，并重新加载
            new com.lantalio.atom.nbmphome.plugins.CommonPlugins().receiveJsMsg(jsResponse, handlerName);
        } else if ("insur.pasteboard".equals(handlerName)) {
            // Only the copy and paste actions are handled; any other action leaves the request
            // unanswered.
            Context context = jsResponse.getContextParam().hyView.getContext();
            JSONObject data = jsResponse.getContextParam().data;
            final String action = data.getString("action");
            //获取剪贴板管理器
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Puts the data string on the clipboard with no label and echoes it back. Any
            // throwable is answered with code -1 and the exception message.
            if ("copy".equals(action)) {
                try {
                    String content = data.getString("data");
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText(null, content);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("action", "copy");
                    resultObj.put("data", content);
                    jsResponse.success(resultObj);
                } catch (Throwable throwable) {
                    QLog.e(throwable);
                    jsResponse.error(-1, throwable.getMessage(), null);
                }
            } else if ("paste".equals(action)) {
                try {
                    // Reads only the first clip item. If that item has no text, toString throws,
                    // and the catch below answers -1.
                    if (cm.hasPrimaryClip()) {
                        String content = cm.getPrimaryClip().
                                getItemAt(0).getText().toString();
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("action", "paste");
                        resultObj.put("data", content);
                        jsResponse.success(resultObj);
                    } else {
                        // An empty clipboard is reported as an error, not as an empty string.
                        jsResponse.error(-1, "剪贴板中没有内容", null);
                    }
                } catch (Throwable throwable) {
                    QLog.e(throwable);
                    jsResponse.error(-1, throwable.getMessage(), null);
                }
            }
        } else if ("insur.voiceLock".equals(handlerName)) {
            // The application context is captured here; the stop task later hands it to
            // NetworkManager.
            final Context context = QApplication.getContext();
            final JSONObject data = jsResponse.getContextParam().data;
            final String action = data.getString("action");

            if ("start".equals(action)) {
                // Start work runs on a ThreadManager task. The RecorderUtils.class lock keeps it
                // from interleaving with a stop task.
                ThreadManager.getInstance().addTask(new ThreadManager.Task() {
                    @Override
                    public void run() {
                        synchronized (RecorderUtils.class) {
                            // Without microphone permission, the settings dialog is posted to the
                            // main thread and the request fails with code -1.
                            if (!RecorderUtils.hasAudioRecordPermission()) {
                                QLog.d("VoiceLock", "has no record permission ");
                                mHandler.sendEmptyMessage(HAS_NO_RECORD_PERMISSION);
                                jsResponse.error(-1, "录音权限未开启", null);
                            } else {
                                QLog.d("VoiceLock", "start record ");
                                // A false result from startMicRecord is answered as a start
                                // failure, with code -1.
                                boolean startResult = RecorderUtils.startMicRecord();
                                if (!startResult) {
                                    jsResponse.error(-1, "启动录音失败", null);
                                } else {
                                    QLog.d("VoiceLock", "start success");
                                    jsResponse.success(null);
                                }
                            }
                        }
                    }
                });
            } else if ("stop".equals(action)) {
                ThreadManager.getInstance().addTask(new ThreadManager.Task() {
                    @Override
                    public void run() {
                        synchronized (RecorderUtils.class) {
                            // The project is looked up once here so the upload callbacks can
                            // broadcast insur.onVoiceLockNotification to its pages.
                            final Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
                            final JSONObject errJsonObj = new JSONObject();
                            // 出错时附加一个错误的status
                            errJsonObj.put("status", "88888");
                            try {
                                // Sleeps 300 ms while holding the lock, so a start task queued
                                // meanwhile waits at least that long.
                                Thread.sleep(300);
                                QLog.d("VoiceLock", "stop record");
                                final String url = data.getString("url");
                                String filePath = RecorderUtils.stopMicRecord();
                                // An empty path from stopMicRecord means stopping failed, and the
                                // request fails with code -1.
                                if (TextUtils.isEmpty(filePath)) {
                                    QLog.d("VoiceLock", "stop record failed");
                                    jsResponse.error(-1, "停止录音失败", null);
                                } else {
                                    QLog.d("VoiceLock", "stop record success");
                                    final File file = new File(filePath);
                                    // With no upload url the recording is discarded. The file is
                                    // deleted, a failed delete is only logged, and the request
                                    // still succeeds with no data.
                                    if (TextUtils.isEmpty(url)) {
                                        try {
                                            if (file.delete()) {
                                                QLog.d("VoiceLock", "时间太短，录音作废，删除成功：" + file.getAbsoluteFile());
                                            } else {
                                                QLog.d("VoiceLock", "时间太短，录音作废，删除失败：" + file.getAbsoluteFile());
                                            }
                                        } catch (Throwable throwable) {
                                            QLog.e(throwable);
                                        }
                                        jsResponse.success(null);
                                    } else {
                                        // Builds a multipart form: the file under field upload
                                        // typed audio/wav, the current epoch milliseconds as
                                        // currentTime, and the file name as name.
                                        List<FormPart> formParts = new ArrayList<>(0);
                                        // 这里是文件参数；
                                        FormPart tmpFormPart = new FormPart("upload", file.getAbsolutePath(), "audio/wav");
                                        formParts.add(tmpFormPart);
                                        formParts.add(new FormPart("currentTime", String.valueOf(System.currentTimeMillis())));
                                        formParts.add(new FormPart("name", file.getName()));
                                        // Each outcome reaches both the caller and, as
                                        // insur.onVoiceLockNotification, every page. Error
                                        // outcomes send errJsonObj, which holds status 88888 plus
                                        // a message naming the failure.
                                        NBBaseTaskCallback nbBaseTaskCallback = new NBBaseTaskCallback() {


                                            @Override
                                            public void onMsgError(AbsConductor absConductor, boolean b) {
                                                super.onMsgError(absConductor, b);
                                                errJsonObj.put("message", "网络请求失败");
                                                BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "VoiceLock").add("target", "录音上传失败").add("value", "网络请求失败"));
                                                project.getBridge().sendAll(project, "insur.onVoiceLockNotification", errJsonObj);
                                                jsResponse.error(-1, "网络请求失败", errJsonObj);
                                            }

                                            @Override
                                            public void onMsgResult(AbsConductor absConductor, boolean b) {
                                                super.onMsgResult(absConductor, b);
                                                try {
                                                    // The response body is taken as bytes holding JSON
                                                    // and decoded with the platform default charset. A
                                                    // failed cast or parse falls into the catch below.
                                                    byte[] resultByte = (byte[]) absConductor.getResult();
                                                    String resultStr = new String(resultByte);
                                                    JSONObject jsonObject = JSON.parseObject(resultStr);
                                                    // The parsed server reply goes to the pages
                                                    // unchanged, while the caller gets success with no
                                                    // data.
                                                    project.getBridge().sendAll(project, "insur.onVoiceLockNotification", jsonObject);
                                                    jsResponse.success(null);
                                                } catch (Throwable throwable) {
                                                    QLog.e(throwable);
                                                    errJsonObj.put("message", "解析网络请求结果失败");
                                                    BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "VoiceLock").add("target", "录音上传失败").add("value", "解析网络请求结果失败"));
                                                    project.getBridge().sendAll(project, "insur.onVoiceLockNotification", errJsonObj);
                                                    jsResponse.error(-1, "解析网络请求结果失败", errJsonObj);
                                                }
                                            }

                                            // When the request ends, the local recording is
                                            // deleted if it still exists. A failed delete is only
                                            // logged.
                                            @Override
                                            public void onMsgEnd(AbsConductor absConductor, boolean b) {
                                                super.onMsgEnd(absConductor, b);
                                                // 发送完就删除本地录音
                                                if (file.exists()) {
                                                    if (file.delete()) {
                                                        QLog.d("VoiceLock", "删除成功" + file.getAbsoluteFile());
                                                    } else {
                                                        QLog.d("VoiceLock", "删除失败" + file.getAbsoluteFile());
                                                    }
                                                }
                                            }
                                        };
                                        NetworkManager.startRequest(context, url, formParts, nbBaseTaskCallback, null);
                                    }
                                }
                            } catch (Throwable throwable) {
                                // Any throwable in the stop path, including an interrupted sleep,
                                // answers -1 with its message.
                                QLog.e(throwable);
                                jsResponse.error(-1, throwable.getMessage(), null);
                            }
                        }
                    }
                });
            }
        }
        else if ("insur.checkUpgrade".equals(handlerName)) {
            // Both the no-update and the new-version outcomes succeed with the version map as
            // JSON, so the page must read the map to tell them apart. A failed check returns -1
            // with the map as data.
            UpgradeUtils.getInstance().checkUpgrade(new UpgradeUtils.UpgradePluginCallback() {
                @Override
                public void onCheckNoUpdate(Map vInfo) {
                    jsResponse.success(new JSONObject(vInfo));
                }

                @Override
                public void onCheckHasNewVersion(Map vInfo) {
                    jsResponse.success(new JSONObject(vInfo));
                }

                @Override
                public void onCheckFailed(Map vInfo) {
                    jsResponse.error(-1, "更新检查失败", new JSONObject(vInfo));
                }
            });
        } else if ("insur.autoFillMsg".equals(handlerName)) {
            // Parks the request until an SMS arrives. A second autofill request before then
            // replaces the first, which never gets an answer.
            smsJsResponse = jsResponse;
            getSmsAndPhoneHandler().sendEmptyMessage(SMS_REG_RECEIVER);
        } else if ("insur.personalAgentCall".equals(handlerName)) {
            // Parks the call request for CALL_OUT_START. It is replaced by any later call request
            // and is never answered with a result.
            globalJsResponse = jsResponse;
            getSmsAndPhoneHandler().sendEmptyMessage(CALL_OUT_START);
        } else if("insur.localStorage".equals(handlerName)){
            final Context context = jsResponse.getContextParam().hyView.getContext();
            JSONObject data = jsResponse.getContextParam().data;
            // A request without data fails with state fail in its result.
            if (data == null){
                JSONObject result = new JSONObject();
                result.put("state", "fail");
                jsResponse.error(-1,"data is null",result);
                return;
            }
            // Storage opened from the web view's context; values are read and written as strings.
            Storage storage = Storage.newStorage(context);
            // get puts the stored value under the key's own name. For example, key token holding
            // abc gives {action:get, state:success, token:abc}. A missing key yields an empty
            // string. An action other than get, save or remove leaves the request unanswered.
            if("get".equals(data.getString("action"))){
                String key = data.getString("key");
                String value = storage.getString(key, "");
                JSONObject result = new JSONObject();
                result.put("action", "get");
                result.put("state", "success");
                result.put(key,value);
                jsResponse.success(result);
            }else if("save".equals(data.getString("action"))){
                String key = data.getString("key");
                String value = data.getString("value");
                // putString's boolean decides the answer: true gives success with state success,
                // and false gives -1 with no data.
                boolean isSaved = storage.putString(key, value);
                JSONObject result = new JSONObject();
                result.put("action", "save");
                result.put("data", null);
                if (isSaved){
                    result.put("state", "success");
                    jsResponse.success(result);
                }else {
                    result.put("state", "fail");
                    jsResponse.error(-1,"storage put失败",null);
                }
            }else if("remove".equals(data.getString("action"))){
                String key = data.getString("key");
                // remove reports its outcome the same way as save, using the same error message.
                boolean isRemoved = storage.remove(key);
                JSONObject result = new JSONObject();
                result.put("action", "remove");
                result.put("data", null);
                if (isRemoved){
                    result.put("state", "success");
                    jsResponse.success(result);
                }else {
                    result.put("state", "fail");
                    jsResponse.error(-1,"storage put失败",null);
                }
            }
        }else if("insur.checkAndDownloadQp".equals(handlerName)){
            final JSONObject data = jsResponse.getContextParam().data;
            // Each listed hybrid id triggers one update request for its default HybridInfo. A
            // missing hybridIds array does nothing, and the request is never answered.
            JSONArray hybridIds = data.getJSONArray("hybridIds");
            if (hybridIds != null) {
                for (int i = 0; i < hybridIds.size(); i++) {
                    HybridInfo info = HybridManager.getInstance().getDefaultHybridInfo(hybridIds.getString(i));
                    // The application context is cast to Application, which
                    // HyResInitializer.getInstance takes.
                    HyResInitializer.getInstance((Application) QApplication.getContext()).sendSingleUpdateRequest(info);
                }
            }
        }


    }

    /**
     * Sets only callEvent on a new NBCcActionParam and hands it to HyUtils.sendCCActionToHy.
     */
    private void setStatus(int event) {
        NBCcActionParam param = new NBCcActionParam();
        param.callEvent = event;
        HyUtils.sendCCActionToHy(param);
    }
}
