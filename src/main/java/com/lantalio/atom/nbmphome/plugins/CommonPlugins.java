/*
 * Bridges four named H5 messages to native behaviour through one entry point, receiveJsMsg, which
 * branches on the handler name. One branch relays a JS payload through the current project's
 * bridge, one removes cookies, and one trims the project's web view stack with clearAndReload_v1
 * or clearAndReload_v2 and reports whether the first page was on top. The last one starts or stops
 * microphone recording. On stop, the recorded file is uploaded as a multipart form, the parsed
 * server reply is broadcast through the bridge before the caller is answered, and the file is
 * deleted afterwards.
 */
package com.lantalio.atom.nbmphome.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.PermissionUtils;
import com.lantalio.atom.nbmphome.utils.RecorderUtils;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.hywebview.HyPRWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.patch.util.UCUtils;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields, so each message is handled only from its JSResponse and a project looked up by
 * EnvUtils.getHybridId at call time; the lifecycle hooks do nothing.
 */
public class CommonPlugins implements HyPlugin {

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestory() {

	}

	/**
	 * 处理来自 H5 的消息
	 *
	 * @param jsResponse  JS 回调
	 * @param handlerName 消息名称
	 */
	@PluginAnnotation(name = "zyt.js2Native|insur.nativeLogout|insur.clearAndReload|insur.voiceLock")
	public void receiveJsMsg(JSResponse jsResponse, String handlerName) {
		// A handler name that matches none of these branches gets no reply.
		if ("zyt.js2Native".equals(handlerName)) {
			Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
			// Resends the incoming data unchanged under the event name zyt.native2Js, so one page
			// can reach others through native.
			project.getBridge().sendAll(project, "zyt.native2Js", jsResponse.getContextParam().data);
		} else if ("insur.nativeLogout".equals(handlerName)) {
			UCUtils.getInstance().removeCookie();
		} else if ("insur.clearAndReload".equals(handlerName)) {
			try {
				// Any exception in this branch, such as data being null, becomes error code 1 with
				// the original data attached.
				String url = jsResponse.getContextParam().data.getString("url");
				// 版本控制
				boolean isV1 = true;
				JSONObject result = null;
				if (!isV1) {
					result = clearAndReload_v2(url);
				} else {
					result = clearAndReload_v1(url);
				}
				jsResponse.success(result);
			} catch (Exception e) {
				jsResponse.error(1, "clearAndReload throw exception", jsResponse.getContextParam().data);
			}
		} else if ("insur.voiceLock".equals(handlerName)) {
			final Context context = jsResponse.getContextParam().hyView.getContext();
			JSONObject data = jsResponse.getContextParam().data;
			// Null data is answered with code -1 and a result whose state is fail.
			if (data == null) {
				JSONObject result = new JSONObject();
				result.put("state", "fail");
				jsResponse.error(-1, "data is null", result);
			} else {
				String action = data.getString("action");
				if ("start".equals(action)) {
					// Without record permission a settings dialog is shown and the call fails
					// without trying to record.
					if (!RecorderUtils.hasAudioRecordPermission()) {
						PermissionUtils.startPermissionDialog("麦克风权限设置", "取消", "去设置",
								"在“设置-应用-示例应用-权限”中，为应用打开“录音”权限");
						jsResponse.error(-1, "录音权限未开启", null);
					} else if (!RecorderUtils.startMicRecord()) {
						jsResponse.error(-1, "启动录音失败", null);
					} else {
						jsResponse.success(null);
					}
				} else if ("stop".equals(action)) {
					// The project and errJsonObj are final because both callbacks below capture
					// them; errJsonObj is shared, so its message is set by whichever failure path
					// runs.
					final Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());

					final JSONObject errJsonObj = new JSONObject();
					errJsonObj.put("status", "88888");

					try {
						String url = data.getString("url");
						String filePath = RecorderUtils.stopMicRecord();

						// An empty path from stopMicRecord is reported as a failure to stop
						// recording.
						if (!TextUtils.isEmpty(filePath)) {
							final File file = new File(filePath);
							if (file.exists()) {
								// With no recognition URL the recording is discarded and the call
								// still succeeds.
								if (TextUtils.isEmpty(url)) {
									// 没有配置录音识别的网关地址，录音作废
									try {
										if (file.delete()) {
											QLog.d("AudioLock", "时间太短，录音作废，删除成功："
													+ file.getAbsoluteFile());
										} else {
											QLog.d("AudioLock", "时间太短，录音作废，删除失败："
													+ file.getAbsoluteFile());
										}
									} catch (Throwable throwable) {
										QLog.e(throwable);
									}
									jsResponse.success(null);
								} else {
                                    // Three parts are sent: the WAV file under upload, the current
                                    // time in milliseconds as text, and the file name.
                                    List<FormPart> formParts = new ArrayList<>(0);

                                    FormPart tmpFormPart = new FormPart("upload", file.getAbsolutePath(),"audio/wav");
                                    formParts.add(tmpFormPart);
                                    formParts.add(new FormPart("currentTime", String.valueOf(System.currentTimeMillis())));
                                    formParts.add(new FormPart("name", file.getName()));

									// Each outcome is both broadcast as
									// insur.onVoiceLockNotification and answered on jsResponse, so
									// page listeners and the caller both see it.
									NBBaseTaskCallback nbBaseTaskCallback = new NBBaseTaskCallback() {
										@Override
										public void onMsgError(final AbsConductor conductor, boolean isInterrupt) {
											super.onMsgError(conductor, isInterrupt);

											errJsonObj.put("message", "网络请求失败");
											project.getBridge().sendAll(project, "insur.onVoiceLockNotification", errJsonObj);
											jsResponse.error(-1, "网络请求失败", errJsonObj);
										}

										@Override
										public void onMsgResult(AbsConductor conductor, boolean isInterrupt) {
											super.onMsgResult(conductor, isInterrupt);
											try {
												// The result is cast to a byte array and decoded
												// with the platform default charset; a failed cast,
												// decode or parse goes to the catch and is reported
												// as a parse error.
												byte[] resultByte = (byte[]) conductor.getResult();
												String resultStr = new String(resultByte);
												JSONObject jsonObject = JSON.parseObject(resultStr);

												project.getBridge().sendAll(project, "insur.onVoiceLockNotification", jsonObject);

												jsResponse.success(null);
											} catch (Throwable e) {
												QLog.e(e);

												errJsonObj.put("message", "解析网络请求结果失败");
												project.getBridge().sendAll(project, "insur.onVoiceLockNotification", errJsonObj);
												jsResponse.error(-1, "解析网络请求结果失败", errJsonObj);
											}
										}

										@Override
										public void onMsgEnd(final AbsConductor conductor, boolean isInterrupt) {
											// Deletes the uploaded file; the exists check skips
											// the delete when the file is already gone.
											super.onMsgEnd(conductor, isInterrupt);

											if (file.exists()) {
												if (file.delete()) {
													QLog.d("AudioLock", "删除成功" + file.getAbsoluteFile());
												} else {
													QLog.d("AudioLock", "删除失败" + file.getAbsoluteFile());
												}
											}
										}
									};
									NetworkManager.startRequest(context, url, formParts, nbBaseTaskCallback, null);
								}
							}
						} else {
							jsResponse.error(-1, "停止录音失败", null);
						}
					} catch (Throwable throwable) {
						// Catches anything thrown before the request starts and passes on its
						// message.
						QLog.e(throwable);
						jsResponse.error(-1, throwable.getMessage(), null);
					}
				}
			}
		}
	}

	/**
	 * 1.0版的清理和刷新：只保留首页，并重新加载首页
	 *
	 * @param reloadUrl 要加载的地址，为空时刷新首页
	 */
	private JSONObject clearAndReload_v1(String reloadUrl) {
		JSONObject result = new JSONObject();
		Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
		List<HyPRWebView> webViewList = project.getHyPRWebViewList();
		// A null list yields an empty result with no isFirstPage key.
		if (webViewList != null) {
			if (webViewList.size() > 1) {
				result.put("isFirstPage", false);
				// Removes from the end until only index 0 is left; with three pages, index 2 then
				// index 1 go. The loop relies on removeHyPRWebView shrinking this same list.
				while (webViewList.size() > 1) {
					project.removeHyPRWebView(webViewList.get(webViewList.size() - 1));
				}
				HyPRWebView webView = webViewList.get(0);
				if (!TextUtils.isEmpty(reloadUrl)) {
					webView.loadUrl(reloadUrl);
				} else {
					webView.reload();
				}

			} else {
				// A single page is left as it is, neither removed nor reloaded.
				result.put("isFirstPage", true);
			}
		}
		return result;
	}

	/**
	 * 2.0版的清理：只保留最后一个页面
	 *
	 * @param reloadUrl 未使用
	 */
	private JSONObject clearAndReload_v2(String reloadUrl) {
		JSONObject result = new JSONObject();
		Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
		List<HyPRWebView> webViewList = project.getHyPRWebViewList();
		if (webViewList != null) {
			// Removes from the front, so the newest page survives; with three pages, index 0 is
			// removed twice. isFirstPage is true whether or not anything was removed.
			while (webViewList.size() > 1) {
				project.removeHyPRWebView(webViewList.get(0));
			}
			result.put("isFirstPage", true);
		}
		return result;
	}

}
