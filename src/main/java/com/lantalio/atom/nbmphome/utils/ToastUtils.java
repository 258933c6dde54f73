/*
 * Shows long toasts on the main thread from any calling thread, keeping only the newest one on
 * screen.
 */
package com.lantalio.atom.nbmphome.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lantalio.core.basectx.application.QApplication;

public class ToastUtils {

    /**
     * The last toast shown. It is read and written only on the main thread, through handler.
     */
    private static Toast toast = null;
    private static Handler handler = new Handler( Looper.getMainLooper());

    /**
     * 显示Toast
     */
    public static void showToast(final String con){
        handler.post(new Runnable( ) {
            @Override
            public void run() {
                // Cancelling the previous toast lets the new message replace it immediately
                // instead of waiting its turn.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(QApplication.getContext(), con, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Shown only when EnvUtils reports debug mode.
     */
    public static void showDebugToast(String content){
        if (EnvUtils.isDebugMode()){
            showToast(content);
        }
    }

}
