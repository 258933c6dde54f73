// Stand-in for the host app's network task library (com.lantalio.libtask, the maker's, not to be had).
package com.lantalio.libtask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Runs the tasks one at a time, in order, off the main thread, and calls back on the main thread:
 * start, then result (2xx) or error, then end.
 */
public class ChiefGuard {

    /**
     * The setting: when this system property holds a base URL (e.g. http://127.0.0.1:8787), every
     * request goes there in place of its own scheme, host and port.
     */
    public static final String BACKEND_PROPERTY = "nbmp.backend";

    private static ChiefGuard sInstance;

    private final LinkedBlockingDeque<AbsConductor> tasks = new LinkedBlockingDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ChiefGuard() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        runTask(tasks.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "libtask");
        worker.setDaemon(true);
        worker.start();
    }

    public static synchronized ChiefGuard getInstance() {
        if (sInstance == null) {
            sInstance = new ChiefGuard();
        }
        return sInstance;
    }

    public void addTask(Context context, AbsConductor conductor, Ticket.RequestFeature... features) {
        if (features != null && Arrays.asList(features).contains(Ticket.RequestFeature.ADD_INSERT2HEAD)) {
            tasks.addFirst(conductor);
        } else {
            tasks.addLast(conductor);
        }
    }

    private void runTask(final AbsConductor conductor) {
        final TaskCallback callback = conductor.getCallback();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMsgStart(conductor, false);
            }
        });
        final boolean success = conductor.execute();
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onMsgResult(conductor, false);
                } else {
                    callback.onMsgError(conductor, false);
                }
                callback.onMsgEnd(conductor, false);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The url as the setting sends it: the backend's scheme, host and port, the url's own path and
     * query.
     */
    public static String route(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend)) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return backend.replaceAll("/+$", "") + rest;
    }
}
