/*
 * Boots the app under Robolectric the way the launcher would: the package manager's launch intent
 * picks the activity, the service that activity asks to start is resolved through the manifest and
 * run, and the main looper is drained. The backend address is set once per class before the app
 * reads it. Output is a text dump of visible TextViews plus a PNG of the launcher's decor view,
 * which NATIVE graphics mode is needed to render as real pixels.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantalio.libtask.ChiefGuard;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test): the app under Robolectric, its host here, run the way Android runs
 * it. The backend stand-in listens on loopback and the setting points the app at it; VPApp comes
 * from the manifest, the manifest's launcher activity is launched and the service it starts is
 * built from its intent. Prints what the launcher screen shows and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startBackend() {
        // This class does not extend AppTestBase, so it starts its own server and sets the address
        // before the app makes any request.
        System.setProperty(ChiefGuard.BACKEND_PROPERTY, BackendServer.start().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, so no activity class is
        // named in this test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and visible, so the layout exists and the launcher's
        // start-up work has been issued.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric records the launcher's startService call without running it; the intent is
        // taken here and resolved to its class through the manifest.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(app.getPackageManager().resolveService(service, 0).serviceInfo.name)
                .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        // Runs what the activity and service posted to the main thread, so the screen printed
        // below shows its results.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Launcher screen: " + launcher.getClass().getName()
                + " (backend " + System.getProperty(ChiefGuard.BACKEND_PROPERTY) + ")");
        print(launcher.getWindow().getDecorView(), "  ");
        // If the launcher recorded no start for a result, the call returns null and reading intent
        // throws.
        Intent page = shadowOf(launcher).getNextStartedActivityForResult().intent;
        System.out.println("Opened page: " + page.getData());
        System.out.println("Started service: " + service.getAction());

        View screen = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // The quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Views with no id print an empty name instead of asking the resources for NO_ID.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the parent's indent unchanged, so the dump is flat rather than
                // nested.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
