package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.CallCenter;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;
import com.lantalio.atom.nbmphome.phone.CCPhoneThread;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.CtripSDKLogManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.atom.nbmphome.service.CCPhoneService;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.UpgradeUtils;
import com.lantalio.hy.HyWebActivity;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.hywebview.HyPRWebView;
import com.lantalio.libtask.ChiefGuard;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the backend stand-in on loopback with the setting pointing at it, the
 * system state a test sets (cookies, running tasks, environment), and the reset of the static
 * singletons that outlive a test in one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PAGE_URL = "https://b.beta.vendor.example/index?from=qunarins&hybridid=nb_imall";

    /**
     * This is static, so the server started by the first test class is reused by the later ones.
     */
    protected static BackendServer backend;
    private final List<CCPhoneService> services = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        // The server starts only once. The property is reset every time, since tests repoint it.
        if (backend == null) {
            backend = BackendServer.start();
        }
        System.setProperty(ChiefGuard.BACKEND_PROPERTY, backend.baseUrl());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // This gives up after 20 s. Each pass idles the paused main looper, so callbacks posted
        // from background threads run, then sleeps 20 ms to let those threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the backend received on the path, as the app sent it. */
    protected static List<JSONObject> received(String path) {
        return backend.received(path);
    }

    /** The web login cookies of the user (SC8 marks a logged-in page, SC103 names the user). */
    protected static void logInWeb(String user) {
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC8=token_" + user);
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC103=" + user);
    }

    /** The task list the system reports: this activity on top. */
    protected static void setTopActivity(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** A hybrid page of the home project, opened the way the scheme router opens it. */
    protected static HyPRWebView openPage(String pageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nbmpaphone://hy/url?url=" + Uri.encode(pageUrl)));
        return Robolectric.buildActivity(HyWebActivity.class, intent).setup().get().getPage();
    }

    /** The page's replies and events with that handler or event name. */
    protected static List<JSONObject> messages(HyPRWebView page, String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : page.getReceivedMessages()) {
            // Replies carry handlerName and events carry name. One name may match both kinds.
            if (name.equals(message.getString("handlerName")) || name.equals(message.getString("name"))) {
                found.add(message);
            }
        }
        return found;
    }

    /** The page's n-th reply for the handler, once it has come. */
    protected static JSONObject reply(HyPRWebView page, String handler, int n) {
        // Messages are kept in arrival order, so n = 2 is the second message ever received under
        // that name on this page.
        waitFor(handler + " reply #" + n, () -> messages(page, handler).size() >= n);
        return messages(page, handler).get(n - 1);
    }

    /** The first body the backend got on the path since index before whose key has that value. */
    protected static JSONObject find(int before, String path, String key, String value) {
        List<JSONObject> bodies = received(path);
        // before is a list size taken earlier, so only bodies sent since then are searched. A
        // value above the current size throws.
        for (JSONObject body : bodies.subList(before, bodies.size())) {
            if (value.equals(body.getString(key))) {
                return body;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The service the launcher starts, built from that intent as Android would. */
    protected CCPhoneService startPhoneService() {
        // Android refuses implicit service intents; the package makes this one resolvable.
        Intent intent = new Intent("com.lantalio.nbmp.ccphone.service").setPackage(app().getPackageName());
        CCPhoneService service = Robolectric.buildService(CCPhoneService.class, intent).create().startCommand(0, 1).get();
        // Kept so resetProcessState can stop its keeper loop.
        services.add(service);
        return service;
    }

    @After
    public void resetProcessState() throws Exception {
        // A service's keeper loop ends only with the service (in debug deploy types each pass also runs
        // lsof and ps): its next message parks the loop's thread for good. Ending the thread with an
        // exception would reach Bugly's crash handler, which ends the process.
        for (CCPhoneService service : services) {
            setField(service, "mHandler", new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    // park may return without cause, hence the endless loop.
                    while (true) {
                        LockSupport.park();
                    }
                }
            });
        }
        // The field is read directly so that the reset never creates a PhoneManager that did not
        // exist.
        PhoneManager phoneManager = (PhoneManager) getField(PhoneManager.class, null, "mSingleInstance");
        CCPhoneThread phoneThread = phoneManager == null ? null : (CCPhoneThread) getField(PhoneManager.class, phoneManager, "mCCPhoneThread");
        if (phoneThread != null) {
            // The phone thread is cancelled while it is still reachable; after the singleton is
            // dropped, nothing refers to it.
            phoneThread.cancel();
        }
        if (phoneManager != null) {
            // The call timer counts in a static field: a call left connected would tick on.
            phoneManager.stopTick();
        }
        ((List<?>) getField(PhoneManager.class, null, "eventListeners")).clear();
        // Nulled singletons are rebuilt by the next test's getInstance, against that test's
        // application.
        setField(PhoneManager.class, "mSingleInstance", null);
        setField(FloatWindowManager.class, "mSingleInstance", null);
        setField(CallTaskManager.class, "mSingleInstance", null);
        setField(CtripSDKLogManager.class, "mSingleInstance", null);
        setField(UpgradeUtils.class, "singleInstance", null);
        setField(ProjectManager.class, "sInstance", null);
        // These static plugin fields would otherwise still point at this test's pages and
        // receivers.
        for (String field : new String[]{"globalJsResponse", "smsJsResponse", "smsReceiver", "callMonitor"}) {
            setField(CommonPlugins.class, field, null);
        }
        CallCenter.reset();
        ShadowAudioRecord.clearSource();
        EnvUtils.isForceRelease = false;
        // These clear the environment overrides that tests set.
        for (String key : new String[]{"deployType", "buildType", "vid"}) {
            System.clearProperty("atomenv." + key);
        }
    }

    /**
     * Pass a null target for a static field.
     */
    protected static Object getField(Class<?> clazz, Object target, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        // A Class argument means a static field of that class. Otherwise getDeclaredField looks
        // only in the object's own class, not its superclasses.
        Class<?> clazz = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
