/*
 * Launcher activity that opens the hybrid home page as a scheme URL built from the server URL in
 * the edit box, and schedules an upgrade check, both on create and on each new intent.
 * Injector.inject fills the @From view fields, so it has to run before showDebugOrNot, the
 * force-release checkbox and startHytiveNBMP touch them. Debug mode shows developer buttons whose
 * clicks go through onClick to actions such as opening debug settings, showing the phone float
 * window or driving the phone SDK. A startup time taken from the launch intent is cached in
 * BehaviorLog and turned into a duration when the home page is launched. When the home page
 * returns, builds other than dev and beta finish this activity.
 */
package com.lantalio.atom.nbmphome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.AgentInfo;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;
import com.lantalio.atom.nbmphome.act.TestPhoneActivity;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.phone.PhoneNativeLogWriter;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.atom.nbmphome.utils.UpgradeUtils;
import com.lantalio.atomenv.BuildType;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NbmpMainActivity extends QActivity implements View.OnClickListener {

    /**
     * Request codes for the hybrid and React Native home pages; onActivityResult treats both
     * alike.
     */
    private static final int REQUEST_CODE_HY_MAIN = 0;
    private static final int REQUEST_CODE_RN_MAIN = 1;

    public NbmpMainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //打mark spider 启动到业务启动耗时(spider获得adrTimePoint_SpiderStart时间)
        try {
            //记录启动时间
            String adrTimePoint_SpiderStart = getIntent().getExtras().getString("adrTimePoint_SpiderStart");
            // getExtras() is null when the activity starts without extras; the
            // NullPointerException is caught and only logged, so a missing start time just leaves
            // nothing cached.
            BehaviorLog.setCachedValue("adrTimePoint_SpiderStart", adrTimePoint_SpiderStart);
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }

        // Injector.inject fills the @From view fields from this layout, so it must come after
        // setContentView and before any use of those fields below.
        setContentView(R.layout.atom_nbmphome_activity_nbmp_main);
        Injector.inject(this);

        storage = Storage.newStorage(this);

        // Outside debug mode the developer controls keep the visibility the layout gives them and
        // get no listeners.
        showDebugOrNot(EnvUtils.isDebugMode());
        findViewById(R.id.test_call_in).setOnClickListener(this);
        startCCPhoneService();

        // The static flag is set from the checkbox before the server URL is read into the edit
        // box, the same order the checkbox listener follows when toggled.
        EnvUtils.isForceRelease = chkbIsForceRelease.isChecked();
        etHytive.setText(EnvUtils.getServerUrl());

        // startHytiveNBMP reads the edit box, so it has to run after the text is set above.
        startHytiveNBMP();
        checkUpgrade();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A bundle carrying go_home_action=terminate closes this activity without reopening the
        // home page; any other intent relaunches the hybrid page and schedules another upgrade
        // check.
        Bundle bundle = intent.getExtras();
        if(null != bundle){
            String action = intent.getExtras().getString("go_home_action");
            if("terminate".equals(action)){
                finish();
                return;
            }
        }

        startHytiveNBMP();
        checkUpgrade();
    }

    /**
     * Dev builds skip the upgrade check. Other builds run it five seconds later on a fresh Timer
     * thread, off the main thread; each call starts its own Timer, which ends after the check.
     */
    private void checkUpgrade(){
        // 检查更新五秒之后进行
        if(!GlobalEnv.getInstance().isDev()){
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    UpgradeUtils.getInstance().checkUpgrade(null);
                    timer.cancel();
                }
            };

            timer.schedule(timerTask,5000);
        }
    }

    /**
     * Shared plugin instance that the record button's touch handler sends voice-lock start and
     * stop messages to.
     */
    CommonPlugins plugins = new CommonPlugins();

    /**
     * Returns at once outside debug mode. Otherwise it routes the developer buttons to onClick,
     * shows them, and adds the force-release toggle and the press-to-record handling.
     */
    private void showDebugOrNot(boolean isDebugMode){
        if(!isDebugMode){
            return;
        }

        btnHelloHytive.setOnClickListener(this);
        btnDebugSettings.setOnClickListener(this);
        btnShowFloatWindow.setOnClickListener(this);
        btnTestNativeRequest.setOnClickListener(this);
        btnTestFloatPermission.setOnClickListener(this);
        btnHelloRn.setOnClickListener(this);

        btnHelloHytive.setVisibility(View.VISIBLE);
        etHytive.setVisibility(View.VISIBLE);
        btnDebugSettings.setVisibility(View.VISIBLE);
        chkbIsForceRelease.setVisibility(View.VISIBLE);
        btnShowFloatWindow.setVisibility(View.VISIBLE);
        btnTestNativeRequest.setVisibility(View.VISIBLE);
        btnTestFloatPermission.setVisibility(View.VISIBLE);
        findViewById(R.id.test_call_in).setVisibility(View.VISIBLE);
        btnHelloRn.setVisibility(View.VISIBLE);

        // 是否用FR
        chkbIsForceRelease.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-reading the server URL into the edit box means the next startHytiveNBMP uses
                // the URL for the newly chosen mode.
                EnvUtils.isForceRelease = isChecked;
                etHytive.setText(EnvUtils.getServerUrl());
            }
        });

        // 录音
        btnRecord.setVisibility(View.VISIBLE);
        // Pressing sends action start and releasing sends action stop to insur.voiceLock. Only
        // ACTION_DOWN and ACTION_UP are handled, so a cancelled gesture sends no stop message.
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ContextParam start = new ContextParam();
                        start.data = new JSONObject();
                        start.data.put("action","start");
                        plugins.receiveJsMsg(new JSResponse(start),"insur.voiceLock");
                        break;
                    case MotionEvent.ACTION_UP:
                        ContextParam stop = new ContextParam();
                        stop.data = new JSONObject();
                        stop.data.put("action","stop");
                        plugins.receiveJsMsg(new JSResponse(stop),"insur.voiceLock");
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The version lookup is wrapped so that any failure is only logged and never interrupts
        // resume.
        try {
            // 展示当前atom版本号
            ToastUtils.showDebugToast("atom=" + VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome"));
        }catch (Throwable throwable){
            QLog.e(throwable);
        }
    }

    private final String HYTIVE_URL_KEY="hytive_key";

    /**
     * Builds a nested scheme URL for the hybrid home page, opens it for a result, then logs a
     * launch mark and the time from startup to this launch.
     */
    private void startHytiveNBMP(){
        try {
            JSONObject navigation = new JSONObject();

            JSONObject leftNavigation = new JSONObject();
            leftNavigation.put("style","text");
            leftNavigation.put("text","");

            JSONObject colorNavigation = new JSONObject();
            colorNavigation.put("backgroundColor","#F0F3F5");

            navigation.put("left",leftNavigation);
            navigation.put("color",colorNavigation);


            String hytiveUrl = etHytive.getText().toString();

            // The raw edit-box text is stored as the custom server URL before the query parameters
            // are appended to it.
            EnvUtils.setCustomServerUrl(hytiveUrl);

            if (!hytiveUrl.contains("?")) {
                hytiveUrl += "?";
            }
            hytiveUrl += "&hybridid=" + EnvUtils.getHybridId();
            hytiveUrl += "&loadview=hold";

            // The navigation JSON and the whole hytive URL are each URL-encoded, so their own '?',
            // '&' and '=' stay inside the url and navigation values of the outer scheme URL
            // instead of splitting it.
            String urlEncodedNavigationJson = URLEncoder.encode(navigation.toString(), "utf-8");
            String urlEncodedUrl = URLEncoder.encode(hytiveUrl, "utf-8");

            String resultUrl = "nbmpaphone://hy/url?url=" + urlEncodedUrl
                    + "&type=navibar-normal"
                    + "&navigation=" + urlEncodedNavigationJson
                    + "&name=nb_imall_index";
            // Started for result with REQUEST_CODE_HY_MAIN, so its return reaches
            // onActivityResult, which may finish this activity.
            SchemeDispatcher.sendSchemeForResult(this,resultUrl,REQUEST_CODE_HY_MAIN);

            //打mark 记录开始打开业务首页的时间点
            BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                    .add("action","adrTimePoint")
                    .add("target", "组件mrvp路由页面启动，开始打开业务首页")
                    .add("currentPage", NbmpMainActivity.class.getName())
                    .add("value", String.valueOf(System.currentTimeMillis()))
                    .add("storageKey","adrTimePoint_StartingBusinessIndex"));

            //打mark spider 启动到业务启动耗时(spider获得adrTimePoint_SpiderStart时间)
            try {
                //记录启动时间
                String adrTimePoint_SpiderStart = BehaviorLog.getCachedValue("adrTimePoint_SpiderStart");
                // Both times are read from BehaviorLog's cache as millisecond strings, and the
                // logged value is their difference: 1500 and 1200 give 300. If either value is
                // missing or not a number, Long.valueOf throws, the catch logs it and neither
                // cached value is cleared.
                String adrTimePoint_StartingBusinessIndex = BehaviorLog.getCachedValue("adrTimePoint_StartingBusinessIndex");

                BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                        .add("monitorKey","adr_start_to_hy_load_time") // 监控key值
                        .add("monitorType","addTime") // 监控类型
                        .add("action","adrLoadTime")
                        .add("target","app启动到touchLoading页面总时长")
                        .add("currentPage", NbmpMainActivity.class.getName())
                        .add("value", Long.valueOf(adrTimePoint_StartingBusinessIndex)-Long.valueOf(adrTimePoint_SpiderStart)));

                // Clearing both values after a successful mark means a later launch in the same
                // process, for example from onNewIntent, fails to parse them inside the catch and
                // reports no second startup duration.
                BehaviorLog.setCachedValue("adrTimePoint_SpiderStart","");
                BehaviorLog.setCachedValue("adrTimePoint_StartingBusinessIndex","");

            } catch (Throwable throwable) {
                QLog.e(throwable);
            }

        } catch (UnsupportedEncodingException e) {
            // URLEncoder.encode declares this checked exception; utf-8 is a charset every Java
            // platform is required to support.
            e.printStackTrace();
        }
    }

    /**
     * Sends a request with an empty body and a User-Agent built from the SDK level, model,
     * manufacturer and vid, each with a leading space. When the task ends, onMsgEnd opens the
     * React Native page if the response's data field was true and the hybrid page otherwise.
     */
    private void start() {
        String systemVersion = " " + Build.VERSION.SDK;
        String phoneModel = " " + Build.MODEL;
        String deviceName = " " + Build.MANUFACTURER;
        String atomVersionCode = " " + GlobalEnv.getInstance().getVid();

        CrossConductor conductor = new CrossConductor.Builder()
                .setUrl("https://api.example/api/useRN")
                .addHeader("User-Agent", "( android" + systemVersion + phoneModel + deviceName + ")" +
                        " nbmpaphone/" + atomVersionCode + " qunarins")
                .setContent("".getBytes())

                .create(new TaskCallback() {
                    // Callback state written in onMsgResult and read in onMsgEnd. useRn starts
                    // false, so a response that fails to parse leaves it false and leads to the
                    // hybrid page.
                    int status;
                    boolean useRn = false;

                    @Override
                    public void onMsgRequest(AbsConductor conductor, boolean multiTask) {

                    }

                    @Override
                    public void onMsgStart(AbsConductor conductor, boolean multiTask) {

                    }

                    @Override
                    public void onMsgProgress(AbsConductor conductor, boolean multiTask) {

                    }

                    @Override
                    public void onMsgResult(AbsConductor conductor, boolean multiTask) {
                        try {
                            // The result bytes are decoded with the platform default charset and
                            // parsed as JSON. A missing status or data field makes the unboxing
                            // throw, and the catch logs it.
                            String responseStr = new String((byte[]) conductor.getResult());
                            JSONObject jsonResult = JSON.parseObject(responseStr);
                            status = jsonResult.getInteger("status");
                            useRn = jsonResult.getBoolean("data");

                        } catch (Throwable e) {
                            QLog.e(e);
                        }
                    }

                    @Override
                    public void onMsgError(AbsConductor conductor, boolean multiTask) {

                    }

                    @Override
                    public void onMsgEnd(AbsConductor conductor, boolean multiTask) {
                        if (useRn) {
                            startRN();
                        } else {
                            startHytiveNBMP();
                        }

                    }

                    @Override
                    public void onMsgCancel(AbsConductor conductor, boolean multiTask) {

                    }

                    @Override
                    public void onMsgCacheHit(AbsConductor conductor, boolean multiTask) {

                    }
                });
        // Queues the request on ChiefGuard with this activity; the callback methods above are
        // invoked as the task reports.
        ChiefGuard.getInstance().addTask(this, conductor, Ticket.RequestFeature.ADD_INSERT2HEAD, Ticket.RequestFeature.PROGRESS);

    }

    private WindowManager wm;
    private WindowManager.LayoutParams params;

    private boolean isAdded;

    private boolean isDebugMode;
    private Storage storage;
    @From(R.id.atom_nbmphome_btn_debug_setting)
    Button btnDebugSettings;
    @From(R.id.atom_nbmphome_btn_hello_hytive)
    Button btnHelloHytive;
    @From(R.id.atom_nbmphome_et_hytive)
    EditText etHytive;
    @From(R.id.atom_nbmphome_btn_upload_native_log)
    Button btnTestFloatPermission;
    @From(R.id.atom_nbmphome_btn_hello_rn)
    Button btnHelloRn;
    @From(R.id.atom_nbmphome_btn_hello_recorder)
    Button btnRecord;
    @From(R.id.atom_nbmphome_btn_float_window)
    Button btnShowFloatWindow;
    @From(R.id.atom_nbmphome_btn_test_native_request)
    Button btnTestNativeRequest;
    @From(R.id.atom_nbmphome_chkb_is_force_release)
    CheckBox chkbIsForceRelease;

    @Override
    public void onClick(View v) {
        if (v==null){
            return;
        }
        switch (v.getId()){
            case R.id.atom_nbmphome_btn_hello_hytive:
                startHytiveNBMP();
                break;
            case R.id.atom_nbmphome_btn_debug_setting:
                SchemeDispatcher.sendScheme(this,"http://debug.example/lm?pn=com.lantalio.atom.debugsetting");
                break;
            case R.id.atom_nbmphome_btn_float_window:
                try {

                    // Every public field of PhoneManager's WATCHER_KEYS member class is cast to
                    // String. A field of another type throws ClassCastException, which neither
                    // catch handles.
                    // 取PhoneManager的WATCHER_KEYS成员类
                    Class<?> watcherKeysClass = Class.forName(PhoneManager.WATCHER_KEYS.class.getName());

                    // getFields returns only public fields, inherited ones included. For a static
                    // field, field.get ignores its argument, so passing the class object reads the
                    // constant; each key then gets one count mark.
                    Field[] fields = watcherKeysClass.getFields();

                    for (Field field : fields) {
                        String  watcherKey  = (String) field.get(watcherKeysClass);
                        PhoneManager.getInstance().doCountMark("sdk调用失败","测试watcher用",watcherKey);
                    }

                } catch (ClassNotFoundException  e) {
                    e.printStackTrace();
                } catch (IllegalAccessException  e) {
                    e.printStackTrace();
                }
                break;

            case R.id.atom_nbmphome_btn_test_native_request:
                // Despite its id, this case puts the phone float window into its calling-out state
                // and calls show on what setPhoneViewState returns.
                FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CALLING_OUT).show();
                break;

            case R.id.atom_nbmphome_btn_upload_native_log:
                String sampleCookies = " SC18=SC18_VALUE; QN219=QN219_VALUE; _challenge=CHALLENGE_VALUE; SC8=SC8_VALUE; SC8=SC8_VALUE; SC100=55; SC100=55; SC101=56; SC101=56; SC103=SC103_VALUE; SC103=SC103_VALUE; appUid=APP_UID_VALUE; ";
                // \b anchors the key at a word boundary, so a cookie name that merely ends in
                // SC103 does not match. find stops at the first of the two SC103 entries, here
                // SC103=SC103_VALUE.
                Pattern pattern = Pattern.compile("\\bSC103=\\w*\\b");
                Matcher matcher = pattern.matcher(sampleCookies);

                if (matcher.find()) {
                    for (int i = 0; i < matcher.groupCount(); i++) { // 查找匹配子串
                        String get = matcher.group(i);
                        if (!TextUtils.isEmpty(get)) {
                            // Splitting on '=' gives the key and the value; the length and
                            // emptiness checks skip an entry with nothing after '='.
                            String[] tempStr = get.split("=");
                            if (tempStr.length > 1 && !TextUtils.isEmpty(tempStr[1])) {
                                String sc = tempStr[1];
                            }
                        }
                    }
                }

                break;
            case R.id.atom_nbmphome_btn_hello_rn:
                // The phone SDK work runs on a new thread, off the main thread. It fills in agent
                // settings, initialises PhoneManager, logs in on success, and after login starts
                // 100 threads that each place a call and spawn another thread to hang up, so calls
                // and hang-ups overlap. A failed init destroys the manager.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // 测试使用
                        AgentInfo info = new AgentInfo();
                        info.setAgentID("850103");
                        info.setAgentPassword("<AGENT_PASSWORD>");
                        info.setDeviceID("830103");
                        info.setProtocolVersion(ProtocolVersion.BASE_SECURITY);
                        info.setPort(6443);
                        info.setIp("203.0.113.245");
                        info.setRegistrar("203.0.113.244:5060");
                        // Native SDK logs go under the external storage root at INFO level.
                        PhoneNativeLogWriter logWriter = new PhoneNativeLogWriter(PjsipLogLevel.INFO, Environment.getExternalStorageDirectory().getAbsolutePath());
                        info.setAgentLogWriter(logWriter);
                        info.setSipPassword("<SIP_PASSWORD>");

                        PhoneManager.getInstance().init(info, new PhoneManager.IPluginCallback() {
                            @Override
                            public void onSuccess() {
                                // 登录
                                PhoneManager.getInstance().login(new PhoneManager.IPluginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // 并发呼叫并挂断
                                        for (int i = 0; i < 100; i++) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PhoneManager.getInstance().getAgentClient().call("150K$3hL187", "", "3333");
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PhoneManager.getInstance().hangUp();
                                                        }
                                                    }).start();
                                                }
                                            }).start();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int errCode, String errDesc) {
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int errCode, String errDesc) {
                                PhoneManager.getInstance().destroy(true, null);
                            }
                        });

                    }
                }).start();

                break;
            case R.id.atom_nbmphome_btn_hello_recorder:
                // Deliberately triggers a native crash through the crash-reporting library.
                CrashReport.testNativeCrash();
                break;
            case R.id.test_call_in:
                Intent intent = new Intent(this, TestPhoneActivity.class);
                startActivity(intent);
            default:
                break;

        }
    }

    /**
     * Opens the system notification-listener settings by their action string. If no activity
     * handles it, startActivity throws ActivityNotFoundException, which is caught and printed.
     */
    public void goNLPermission(){
        Intent intent = null;
        try {
            intent = new Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Since Android 5.0, startService rejects an implicit intent that has no package. Setting this
     * app's package lets the action resolve, and only to a service inside the app.
     */
    private void startCCPhoneService(){
        Intent intent_action = new Intent();
        intent_action.setAction("com.lantalio.nbmp.ccphone.service");
        intent_action.setPackage(getPackageName());
        startService(intent_action);
    }

    /**
     * Opens the React Native home page for a result under REQUEST_CODE_RN_MAIN, which
     * onActivityResult handles like the hybrid page.
     */
    private void startRN(){
        SchemeDispatcher.sendSchemeForResult(this,"nbmpaphone://react/open?hybridId=nb_imall_rn",REQUEST_CODE_RN_MAIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_HY_MAIN:
            case REQUEST_CODE_RN_MAIN:
                // 非开发/测试包从首页返回时结束本页
                if(!GlobalEnv.getInstance().getBuildType().equals(BuildType.DEV) && !GlobalEnv.getInstance().getBuildType().equals(BuildType.BETA)){
                    finish();
                }
                break;
            case 999:
                // Reads the names and grant results of a permission request from the returned
                // data.
                String[] permissions = data.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                int[] grantResults = data.getIntArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS");
                requestCode++;
                break;
        }
    }
}
