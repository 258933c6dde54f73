package com.lantalio.atom.nbmphome;

import android.content.Intent;

import com.lantalio.hy.HyWebActivity;
import com.lantalio.hy.hywebview.HyPRWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensHomePageAndStartsPhoneService() {
        ActivityController<NbmpMainActivity> controller = Robolectric.buildActivity(NbmpMainActivity.class).setup();
        NbmpMainActivity main = controller.get();

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        HyPRWebView page = Robolectric.buildActivity(HyWebActivity.class, started).setup().get().getPage();
        assertEquals("https://b.beta.vendor.example/index?from=qunarins&hybridid=nb_imall&loadview=hold",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("com.lantalio.nbmp.ccphone.service", shadowOf(app()).getNextStartedService().getAction());
        waitFor("the upgrade check five seconds later", () -> !received("/upgrade/check").isEmpty());
    }
}
