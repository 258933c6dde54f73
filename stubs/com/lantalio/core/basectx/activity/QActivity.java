// Stand-in for the host app's Activity base (com.lantalio.core, the maker's, not to be had).
package com.lantalio.core.basectx.activity;

import android.app.Activity;

import com.lantalio.core.basectx.application.QApplication;

public class QActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
        ((QApplication) getApplication()).getActivityLifecycleDispatcher().dispatchActivityFinished(this);
    }
}
