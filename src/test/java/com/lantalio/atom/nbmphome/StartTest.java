/*
 * Covers the launcher, NbmpMainActivity. Launching it opens the hybrid home page in HyWebActivity
 * for a result and starts the phone service. Unless the build type is DEV, it also schedules an
 * upgrade check. Each test reads the intent NbmpMainActivity started and, when it needs the page,
 * builds HyWebActivity from that intent by hand. The tests set the atomenv.buildType system
 * property first, because it decides both whether a timer is scheduled and whether the launcher
 * finishes when the home page returns.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyWebActivity;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensHomePageAndStartsPhoneService() {
        // The default build type is used here, so launch also schedules the upgrade check this
        // test waits for.
        ActivityController<NbmpMainActivity> controller = Robolectric.buildActivity(NbmpMainActivity.class).setup();
        NbmpMainActivity main = controller.get();

        // The home page is started for a result, and that result later decides whether the
        // launcher closes.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        HyPRWebView page = Robolectric.buildActivity(HyWebActivity.class, started).setup().get().getPage();
        assertEquals("https://b.beta.vendor.example/index?from=qunarins&hybridid=nb_imall&loadview=hold",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("com.lantalio.nbmp.ccphone.service", shadowOf(app()).getNextStartedService().getAction());
        // The check is fired by a delayed task, so it is polled for rather than expected at once.
        waitFor("the upgrade check five seconds later", () -> !received("/upgrade/check").isEmpty());
    }

    @Test
    public void launchTimeMarksReachTheBackend() {
        System.setProperty("atomenv.buildType", "DEV"); // no upgrade check left to fire in a later test
        // Backend entries are cumulative across tests, so only entries after this count are
        // searched.
        int before = received("/iagent/behavior").size();
        // The spider start time is pushed 1500 ms into the past, so the reported load time must be
        // at least 1500.
        long spiderStart = System.currentTimeMillis() - 1500;
        Intent launch = new Intent(app(), NbmpMainActivity.class)
                .putExtra("adrTimePoint_SpiderStart", String.valueOf(spiderStart));
        NbmpMainActivity main = Robolectric.buildActivity(NbmpMainActivity.class, launch).setup().get();
        Robolectric.buildActivity(HyWebActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();

        // The business-index-started mark comes last, so once it arrives the earlier marks are
        // present too.
        waitFor("the home page's mark", () -> find(before, "/iagent/behavior", "storageKey", "adrTimePoint_BusinessIndexStarted") != null);
        JSONObject opening = find(before, "/iagent/behavior", "storageKey", "adrTimePoint_StartingBusinessIndex");
        JSONObject loadTime = find(before, "/iagent/behavior", "monitorKey", "adr_start_to_hy_load_time");
        // The load time is the starting-business-index mark minus the spider start, for example
        // 1700 minus 200 gives 1500.
        assertEquals(Long.parseLong(opening.getString("value")) - spiderStart, loadTime.getLongValue("value"));
        assertTrue(loadTime.getLongValue("value") >= 1500);
    }

    @Test
    public void terminateIntentClosesLauncherOtherIntentsReopenHomePage() {
        System.setProperty("atomenv.buildType", "DEV");
        ActivityController<NbmpMainActivity> controller = Robolectric.buildActivity(NbmpMainActivity.class).setup();
        ShadowActivity main = shadowOf(controller.get());
        // Drains the home-page start from launch so the next read sees only what newIntent starts.
        main.getNextStartedActivityForResult();

        // An intent without the terminate action reopens the home page and leaves the launcher
        // running.
        controller.newIntent(new Intent(app(), NbmpMainActivity.class));
        assertNotNull(main.getNextStartedActivityForResult());
        assertFalse(controller.get().isFinishing());

        controller.newIntent(new Intent(app(), NbmpMainActivity.class).putExtra("go_home_action", "terminate"));
        assertTrue(controller.get().isFinishing());
        // Terminating finishes the launcher without starting the home page again.
        assertNull(main.getNextStartedActivityForResult());
    }

    @Test
    public void devBuildSkipsUpgradeCheckAndOnlyReleaseBuildClosesOnReturnFromHome() {
        System.setProperty("atomenv.buildType", "DEV");
        Set<Thread> timersBefore = timerThreads();
        NbmpMainActivity main = Robolectric.buildActivity(NbmpMainActivity.class).setup().get();
        // java.util.Timer names its threads "Timer-" plus a number, so no new such thread means
        // nothing was scheduled.
        assertTrue("a dev build schedules no upgrade check", timersBefore.containsAll(timerThreads()));

        // The build type is read when the home page returns; switched here to keep the launch free of a timer.
        Intent home = shadowOf(main).getNextStartedActivityForResult().intent;
        // RELEASE comes last because a finishing Activity stays finishing; if RELEASE ran earlier,
        // the DEV and BETA checks would also see true.
        for (String buildType : new String[]{"DEV", "BETA", "RELEASE"}) {
            System.setProperty("atomenv.buildType", buildType);
            // Simulates the home page returning with RESULT_CANCELED to the launcher's pending
            // request.
            shadowOf(main).receiveResult(home, Activity.RESULT_CANCELED, null);
            assertEquals(buildType, "RELEASE".equals(buildType), main.isFinishing());
        }
    }


    /**
     * Snapshot of live thread names used to detect a newly created Timer.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }
}
