/*
 * Full-screen call UI that shows customer details and call controls and turns button presses into
 * PhoneManager actions. It registers with PhoneManager for agent events and timer ticks, and
 * routes both through mHandler: ticks refresh the timer, agent events trigger a redraw, and a
 * disconnect closes the screen. On every resume it first draws from the CallTask cached in
 * CallTaskManager. For an incoming call it then requests customer info from the server, stores it
 * as a new task and builds the detail URL used on answer. onStop hangs up the call unless the user
 * answered, declined, hung up or minimized it, or the agent already reported a disconnect.
 */
package com.lantalio.atom.nbmphome.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.IAgentEventListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBCcGetCidParam;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.SoundUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.hy.ProjectManager;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.net.URLEncoder;

public class CallActivity extends QActivity implements View.OnClickListener, IAgentEventListener {
	/**
	 * Message code mHandler handles by stopping the ringtone and finishing; handleEvent sends it
	 * when the call disconnects.
	 */
	public static final int EXIT = 0x99;

	@From(R.id.atom_nbmphome_tv_age)
	TextView tvAge;
	@From(R.id.atom_nbmphome_tv_gender)
	TextView tvGender;
	@From(R.id.atom_nbmphome_tv_name)
	TextView tvName;
	@From(R.id.atom_nbmphome_tv_time)
	TextView tvTime;
	@From(R.id.atom_nbmphome_tv_remark)
	TextView tvRemark;
	@From(R.id.atom_nbmphome_tv_product_name)
	TextView tvProductName;
	@From(R.id.atom_nbmphome_iv_product_icon)
	SimpleDraweeView ivIcon;
	@From(R.id.atom_nbmphome_cid_info_container)
	ViewGroup vCidInfoContainer;

	@From(R.id.atom_nbmphome_btn_answer)
	View btnAnswer;
	@From(R.id.atom_nbmphome_btn_decline)
	View btnDecline;
	@From(R.id.atom_nbmphome_btn_minimize)
	ImageView btnMinimize;
	@From(R.id.atom_nbmphome_btn_mute)
	ImageView btnMute;
	@From(R.id.atom_nbmphome_btn_hangon)
	ImageView btnHangOn;
	@From(R.id.atom_nbmphome_btn_hangup)
	ImageView btnHangup;

	/**
	 * handleEvent and the network callback send messages here instead of touching views, so view
	 * updates run on the thread that created it in onCreate.
	 */
	Handler mHandler;
	/**
	 * Read from the launching intent. An incoming call triggers the customer-info request, while
	 * notification and outgoing-call launches only redraw. It stays null when the intent has no
	 * extras, and then neither happens.
	 */
	String mFromFlag;
	Intent mIntent;
	Bundle mBundle;
	private Object cidInfo;

	NBCcGetCidResult mCidResult = null;
	NBCcGetCidResult.CidInfo mCidInfo = null;
	/**
	 * Starts as the server URL and is replaced by the URL from a successful customer-info
	 * response; answering opens whatever value it holds at that moment.
	 */
	String mDetailUrl = EnvUtils.getServerUrl();
	/**
	 * Together with isHanguped, tells onStop that the call has already been dealt with, so leaving
	 * the screen does not hang it up.
	 */
	private boolean isAnswered = false;
	private boolean isHanguped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atom_nbmphome_activity_call);
		Injector.inject(this);
		PhoneManager.getInstance().addEventListener(this);
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
					case PhoneManager.PHONE_TICKING:
						tvTime.setText(PhoneManager.getInstance().getTickInFromat());
						break;
					case PhoneManager.PHONE_UPDATE_VIEW:
						updateView();
						break;
					case EXIT:
						SoundUtils.stopAndRelease();
						finish();
						break;
				}

				// Returning false lets Handler.handleMessage run after this callback as well.
				return false;
			}
		});

		mIntent = getIntent();
		if(mIntent != null && mIntent.getExtras() != null) {
			mFromFlag = mIntent.getExtras().getString("into_call_act_from_flag");
		}

		// Removed again in onDestroy. The agent event listener added above is removed earlier, in
		// onStop.
		PhoneManager.getInstance().addTickListener(mHandler);
		btnAnswer.setOnClickListener(new QOnClickListener(this));
		btnDecline.setOnClickListener(new QOnClickListener(this));
		btnMute.setOnClickListener(new QOnClickListener(this));
		btnHangOn.setOnClickListener(new QOnClickListener(this));
		btnHangup.setOnClickListener(new QOnClickListener(this));
		btnMinimize.setOnClickListener(new QOnClickListener(this));

		PhoneManager.getInstance().doCountMark("NATIVE_PAGE_VISIT", CallActivity.class.getName(), "adr_ctrip_phone_page_visit_callactivity");
	}

	private void initView() {
	}

	public void getCidInfoAndUpdate() {
		if("into_call_act_from_incoming_call".equals(mFromFlag)) {
			// mIntent and its extras are present here, because mFromFlag can only hold this value
			// when they existed.
			String callInPhoneNumber = mIntent.getExtras().getString("call_in_phone_number");
			final String callInCallId = mIntent.getExtras().getString("call_in_call_id");
			NBCcGetCidParam param = new NBCcGetCidParam();
			param.callId = callInCallId;
			param.callInPhone = callInPhoneNumber;
			NetworkManager.startRequest(this, NBServiceMap.NB_CC_GET_CID, param, new NBBaseTaskCallback() {
				@Override
				public void onMsgEnd(AbsConductor conductor, boolean isSuccess) {
					super.onMsgEnd(conductor, isSuccess);
					super.onMsgResult(conductor, isSuccess);
					NBCcGetCidResult result = null;

					try {
						// If decoding or parsing throws, result stays null, so no task is stored
						// and no redraw is sent.
						String json = new String((byte[]) conductor.getResult());
						result = JSON.parseObject(json, NBCcGetCidResult.class);
					} catch (Throwable e) {
						QLog.e(e);
					}

				// 缓存来电信息
				final JSONObject jsonObject = HyUtils.getCurrentCallInfoFromLocalStorage();
				// The task is keyed by the callId stored locally as the current call; the call id
				// from the intent goes only into the request.
				String currentCallId = "";
				if (jsonObject != null) {
					currentCallId = jsonObject.getString("callId");
				}
				CallTask.Builder builder = new CallTask.Builder().setCallId(currentCallId);

					// Status 0 is the only case handled; any other response leaves the cached task
					// and mDetailUrl unchanged.
					if(result != null && result.status == 0) {

						builder.setCallTaskNo(result.data.callTaskNo);
						builder.setIsConsultation(false);//是否为后管来电
						builder.setCidInfo(result.data.CID);
						CallTaskManager.getInstance().addTask(currentCallId, builder.build());

						mDetailUrl = result.data.url;
						// Adds "?" when missing so the later "&" parameters attach: "/d" becomes
						// "/d?&hybridid=X", while "/d?a=1" becomes "/d?a=1&hybridid=X".
						mDetailUrl += mDetailUrl.contains("?")?"":"?";
						//当没有打开过HYWeb页面时（ProjectManager中HyIWebViews.size()等于0），新开详情页面增加参数backHome=true;
						if (ProjectManager.getInstance().getProject(EnvUtils.getHybridId()).getHyIWebViews().size() == 0) {
							mDetailUrl += "&backHome=true";
						}
						mDetailUrl += "&hybridid=" + EnvUtils.getHybridId();
						// The redraw picks up the task just stored, because updateView reads it
						// back from CallTaskManager.
						mHandler.sendEmptyMessage(PhoneManager.PHONE_UPDATE_VIEW);
					}
				}
			}, null);
		} else if("into_call_act_from_notification".equals(mFromFlag)
				|| "into_call_act_from_outgoing_call".equals(mFromFlag)) {
			updateView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cached data is drawn at once; the request below may redraw again when its answer
		// arrives.
		updateView();
		getCidInfoAndUpdate();

		// While this screen is up the ball is hidden. VPApp skips re-showing it when CallActivity
		// resumes.
		if(FloatWindowManager.getInstance().isFloatBallShowing()) {
			FloatWindowManager.getInstance().dismiss();
		}

		// 来电铃声播放
		if (PhoneManager.getInstance().getPhoneEventState() == PhoneManager.PHONE_EVENT_INCOMING) {
			// The ringtone plays only while the call is ringing; onStop, the volume keys and every
			// button that closes the screen stop it.
			SoundUtils.playComingPhoneAlert(this);
		}
	}

	private void updateCidData(NBCcGetCidResult.CidInfo cidInfo) {
		if (cidInfo != null) {
			tvName.setText(cidInfo.customerName);

			// Gender shows only when it equals one of the two accepted values; anything else,
			// including null, hides the label.
			if ("男".equals(cidInfo.gender) || "女".equals(cidInfo.gender)) {
				tvGender.setText(cidInfo.gender);
				tvGender.setVisibility(View.VISIBLE);
			} else {
				tvGender.setVisibility(View.GONE);
			}

			// An age of 0 is treated as unknown and hides the label; for example, 35 is shown as
			// 35 followed by the age suffix.
			if (cidInfo.age != 0) {
				tvAge.setText(String.valueOf(cidInfo.age) + "岁");
				tvAge.setVisibility(View.VISIBLE);
			} else {
				tvAge.setVisibility(View.GONE);
			}

			// Without a logo URL the app launcher icon is shown instead.
			if (TextUtils.isEmpty(cidInfo.logoUrl)) {
				ivIcon.setImageResource(R.drawable.atom_nbmphome_ic_launcher);
			} else {
				ivIcon.setImageUrl(cidInfo.logoUrl);
			}

			tvProductName.setText(cidInfo.productName);
			tvRemark.setText("备注：" + cidInfo.recentRemark);
		}
	}

	private void updateView() {
		final JSONObject jsonObject = HyUtils.getCurrentCallInfoFromLocalStorage();
		String currentCallId = "";
		if (jsonObject != null) {
			currentCallId = jsonObject.getString("callId");
		}
		// Customer data is drawn only when a task with cidInfo exists for the current callId;
		// otherwise the labels keep whatever they showed before.
		CallTask task = CallTaskManager.getInstance().getTask(currentCallId);
		if (task != null ) {
			if (task.cidInfo != null){
				mCidInfo =  task.cidInfo;
				updateCidData(mCidInfo);
			}
		}


		// A ringing call shows answer and decline; any other state shows the timer and the in-call
		// controls.
		boolean isRinging = PhoneManager.getInstance().getPhoneEventState() == PhoneManager.PHONE_EVENT_INCOMING;
		findViewById(R.id.atom_nbmphome_container_console_notification).setVisibility(isRinging ? View.GONE : View.VISIBLE);
		findViewById(R.id.atom_nbmphome_container_time).setVisibility(isRinging ? View.GONE : View.VISIBLE);
		findViewById(R.id.atom_nbmphome_container_console_incoming).setVisibility(isRinging ? View.VISIBLE : View.GONE);

		btnMinimize.setVisibility(isRinging ? View.INVISIBLE : View.VISIBLE);

		// Full opacity marks an active toggle and 0.4 a dimmed, inactive one; hold uses the same
		// rule.
		if(PhoneManager.getInstance().isMuted()) {
			btnMute.setAlpha(1.f);
		} else {
			btnMute.setAlpha(.4f);
		}

		if(PhoneManager.getInstance().isHolded()) {
			btnHangOn.setAlpha(1.f);
		} else {
			btnHangOn.setAlpha(.4f);
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.atom_nbmphome_btn_minimize:
				//隐藏，转换为浮层小球
				FloatWindowManager.getInstance().show();
				// The call goes on in the ball, so onStop must not hang it up.
				isAnswered = true;
				finish();
				break;
			case R.id.atom_nbmphome_btn_answer:
				//接听
				isAnswered = true;
				// isAnswered is set before finish(), so the onStop that follows does not hang up
				// the call just answered.
				PhoneManager.getInstance().answer(null);

				//跳转到详情页面
				try  {
					// The detail URL is encoded as one query value of the scheme. If encoding or
					// dispatch throws, the error is logged and the screen still stops the ringtone
					// and closes.
					String result_url = "nbmpaphone://hy/url?url=" + URLEncoder.encode(mDetailUrl, "utf-8")
							+ "&type=navibar-normal&name=nb_imall_index";
					SchemeDispatcher.sendScheme(this, result_url, Intent.FLAG_ACTIVITY_NEW_TASK);

				} catch (Throwable e) {
					// URLEncoder.encode可能抛出异常
					QLog.e(e);
				}


				SoundUtils.stopAndRelease();
				finish();
				break;
			case R.id.atom_nbmphome_btn_decline:
				//拒接
				isHanguped = true;
				// isHanguped is set before finish(), so the onStop that follows does not call
				// hangUp a second time.
				PhoneManager.getInstance().hangUp();
				SoundUtils.stopAndRelease();
				finish();
				break;
			case R.id.atom_nbmphome_btn_mute:
				//静音开关
				if(PhoneManager.getInstance().isHolded()) {
					// Mute and hold exclude each other: mute is refused while on hold, and hold is
					// refused while muted.
					ToastUtils.showToast("保持时无法静音");
					break;
				}

				PhoneManager.getInstance().toggleMute();
				updateView();
				break;
			case R.id.atom_nbmphome_btn_hangup:
				//挂断
				PhoneManager.getInstance().hangUp();
				isHanguped = true;
				finish();
				break;
			case R.id.atom_nbmphome_btn_hangon:
				//保持开关
				if(PhoneManager.getInstance().isMuted()) {
					ToastUtils.showToast("静音时无法保持");
					break;
				}

				// Unlike mute, no redraw follows here; the hold button's look is refreshed by the
				// next updateView, for example after an agent event.
				PhoneManager.getInstance().toggleHold();
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//关闭响铃
		SoundUtils.stopAndRelease();

		// Leaving the screen any other way, such as going home while the call rings, hangs the
		// call up.
		if(!isAnswered && !isHanguped) {
			PhoneManager.getInstance().hangUp();
		}

		PhoneManager.getInstance().removeEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate; the manager outlives this screen.
		PhoneManager.getInstance().removeTickListener(mHandler);
	}

	@Override
	public void handleEvent(IAgentEvent agentEvent) {
		// Both disconnect events set isHanguped so onStop skips its own hangUp, and close the
		// screen through mHandler; every other event only triggers a redraw.
		switch(agentEvent.getEventId()) {
			case EVT_CONNECTION_DISCONNECT:
			case EVT_DISCONNECT_CALL:
				isHanguped = true;
				mHandler.sendEmptyMessage(EXIT);
				break;
			default:
				mHandler.sendEmptyMessage(PhoneManager.PHONE_UPDATE_VIEW);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ToastUtils.showDebugToast("back");
				break;
			case KeyEvent.KEYCODE_HOME:
				ToastUtils.showDebugToast("home");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys silence the ringtone and are still passed on, so the default volume
				// handling runs too.
				SoundUtils.stopAndRelease();
				break;
		}

		// Every key, including Back, reaches the default handling; a Back press that closes the
		// screen makes onStop hang up an unanswered call.
		return super.onKeyDown(keyCode, event);
	}
}
