/*
 * Application object that, once per process, sets up image loading, the browser, crash reporting,
 * hybrid plugins, the floating call window, network timeouts and a connectivity receiver. Its
 * lifecycle listener keeps ActivityUtils' running-activity list in step with created and destroyed
 * screens. It also moves the floating call ball across background and foreground: a delayed check
 * on stop hides the ball and records this in mIsVisibleWhenBackground, and a delayed check on
 * resume brings it back. isFirstStart, set at the end of onCreate, lets the first resumed hybrid
 * main or web screen log one business-start timing mark.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lantalio.atom.browser.QBrowserInit;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;
import com.lantalio.atom.nbmphome.hyplugins.ContactsHyPlugin;
import com.lantalio.atom.nbmphome.hyplugins.PhonePlugins;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.receivers.ConnectivityChangeReceiver;
import com.lantalio.atom.nbmphome.utils.ActivityUtils;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.SystemUtils;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.core.basectx.application.ActivityLifecycleDispatcher;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.ProjectManager;
import com.lantalio.imagecache.ImageLoader;
import com.lantalio.network.NetRequestManager;
import com.lantalio.tools.log.QLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VPApp extends QApplication {

	private String mTopActivityClassName = "";
	/**
	 * True only while the ball is hidden because the app went to background; the next foreground
	 * resume reads it to decide whether to show the ball again.
	 */
	private boolean mIsVisibleWhenBackground = false; 
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance(this);
        QBrowserInit.init();
        
        //App collector
        initBugly();
        // Timing mark for the component start, stored under its own storageKey, separate from the
        // business-start mark logged on the first hybrid screen resume.
        BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action","adrTimePoint").add("target","组件mrvp启动")
        		.add("currentPage", VPApp.class.getName())
        		.add("value", String.valueOf(System.currentTimeMillis()))
        		.add("storageKey","adrTimePoint_AtomStarted"));
        
        initPlugins();
        // qlifeCallbacks is a field initialised when the object is constructed, so it already
        // exists when it is registered here.
        initActivityCallbacks();
        
        FloatWindowManager.getInstance().initManager();
        // All three timeouts get the same value, 30 * 1000 = 30000.
        NetRequestManager.getInstance().setTimeout(30 * 1000, 30 * 1000, 30 * 1000);
        
        
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);    
        ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();
        // The receiver is registered on the Application itself, so it stays registered for as long
        // as this Application object lives.
        registerReceiver(connectivityChangeReceiver, intentFilter);
        // Set last; the resume callbacks clear it the first time a matching hybrid screen appears,
        // so the business-start mark is logged once per process.
        isFirstStart = true;
    }
    
    /**
     * Created together with the object, so it posts to the Looper of the thread that constructs
     * the Application, the main thread on Android.
     */
    Handler mHandler = new Handler();
    
    /**
     * 初始化显示浮层的页面回调监听
     */
    private void initActivityCallbacks() {
        qRegisterActivityLifecycleCallbacks(qlifeCallbacks);
    }

    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getContext());
        strategy.setAppChannel(GlobalEnv.getInstance().getCid());  //设置渠道
        // At crash time this adds user number, IMEI and component version to the report. The three
        // puts share one try, so if one throws, the map keeps the entries added before it and is
        // still returned.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

                try {
                    map.put("userNo", HyUtils.getUserNo());    //插入用户信息
                    map.put("imei",AndroidUtils.getIMEI());
                    map.put("atom",String.valueOf(VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome")));
                } catch (Throwable e) {
                    QLog.e(e);
                }

                return map;
            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false,strategy);
        // The same fields are also attached as user data up front; only the version lookup is
        // wrapped, so if it fails the error is logged and only that field is skipped.
        CrashReport.putUserData(getContext(), "userNo",HyUtils.getUserNo());
        CrashReport.putUserData(getContext(), "imei",AndroidUtils.getIMEI());
        try {
            CrashReport.putUserData(getContext(), "atom",String.valueOf(VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome")));
        } catch (Throwable e) {
            QLog.e(e);
        }
    }


    private void initPlugins() {
        // The same three plugin class names are registered twice: globally, and on the project
        // returned for EnvUtils.getHybridId().
        List<String> plugins = new ArrayList<>();
        plugins.add(CommonPlugins.class.getName());
        plugins.add(ContactsHyPlugin.class.getName());
        plugins.add(PhonePlugins.class.getName());


        //公共类动态注入
        ProjectManager.getInstance().appendUserAgent(" qunarins");
        ProjectManager.getInstance().addGlobalPlugins(plugins);
        //私有类动态注入
        ProjectManager.getInstance().getProject(EnvUtils.getHybridId()).addPlugins(plugins);

    }
    private boolean isFirstStart;
    /**
     * Besides the floating-ball logic, forwards create, resume, stop and destroy to the private
     * helpers at the end of the class.
     */
    ActivityLifecycleDispatcher.QActivityLifecycleCallbacks qlifeCallbacks = new ActivityLifecycleDispatcher.QActivityLifecycleCallbacks() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			onActivityCreate(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(final Activity activity) {
			String act = activity.getClass().getName();
			QLog.d("LifeCycle_resumed",act);
			QLog.d("LifeCycle_resumed",activity.getClass().getName());
			// Runs 10 ms later and only if the app is in the foreground at that point. The ball
			// comes back only when it was hidden by the move to background, the call has not
			// reached PHONE_EVENT_DISCONNECT, and the resumed screen is not CallActivity, which
			// dismisses the ball in its own onResume.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(SystemUtils.isAppForeground()) {
						if(mIsVisibleWhenBackground && PhoneManager.getInstance().getPhoneEventState() != PhoneManager.PHONE_EVENT_DISCONNECT
								&& !activity.getClass().getName().equalsIgnoreCase("com.lantalio.atom.nbmphome.act.CallActivity")) {
							try {
								FloatWindowManager.getInstance().show();
							} catch (Throwable e) {
								QLog.e(e);
							}
						}
					}
				}
			}, 10);

			// onActivityResume checks the same flag for HyWebActivity, so whichever of the two
			// screens resumes first logs the mark and later resumes log nothing.
			if(!TextUtils.isEmpty(act) && act.contains("HyMainActivity") && isFirstStart){
			isFirstStart = false;
			BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action","adrTimePoint").add("target","业务首页开启")
			.add("currentPage", act)
			.add("value",String.valueOf(System.currentTimeMillis()))
			.add("storageKey", "adrTimePoint_BusinessIndexStarted"));
			}
			onActivityResume(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(final Activity activity) {
			QLog.d("LifeCycle_stopped",activity.getClass().getName());
			// After 300 ms the app may already have resumed another of its own screens. The ball
			// is hidden and the flag set only if the app is still not in the foreground and the
			// ball is up. Any other result resets the flag, so a ball that was not showing is not
			// restored later.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if(!SystemUtils.isAppForeground() && FloatWindowManager.getInstance().isFloatBallShowing()) {
							FloatWindowManager.getInstance().dismiss();
							mIsVisibleWhenBackground = true;
						} else {
							mIsVisibleWhenBackground = false;
						}
					} catch (Throwable e) {
						QLog.e(e);
					}
				}
			}, 300L);
			onActivityStop(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			onActivityDestroy(activity);
		}

		@Override
		public void onActivityFinished(Activity activity) {

		}
	};
    
    
    /**
     * Plain Android callbacks that forward the same four events to the helpers, without the
     * floating-ball or timing logic.
     */
    Application.ActivityLifecycleCallbacks atomLifeCallBacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        	onActivityCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            onActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            onActivityStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        	onActivityDestroy(activity);
        }
    };
    private void onActivityResume(Activity activity) {
    	String act = activity.getClass().getName();
		QLog.d("LifeCycle_resumed",act);
		if(!TextUtils.isEmpty(act) && act.contains("HyWebActivity") && isFirstStart){
			isFirstStart = false;
			BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action","adrTimePoint").add("target","业务首页开启")
					.add("currentPage", act)
				.add("value",String.valueOf(System.currentTimeMillis()))
				.add("storageKey","adrTimePoint_BusinessIndexStarted"));
		}
	}


    private void onActivityStop(Activity activity) {
    	QLog.d("LifeCycle_stopped",activity.getClass().getName());
        if (mTopActivityClassName.equals(activity.getClass().getName())) {
        }
    }

    /**
     * Each create adds the activity to ActivityUtils' running list and each destroy removes it, so
     * the list follows the live activities.
     */
    private void onActivityCreate(Activity activity) {
        ActivityUtils.addToRunningActivity(activity);
    }

    private void onActivityDestroy(Activity activity) {
        ActivityUtils.removeFromRunningActivity(activity);
    }
}
