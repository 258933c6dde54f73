// Stand-in for the host app's bitmap tool (com.lantalio.framework, the maker's, not to be had).
package com.lantalio.framework.utils;

import com.lantalio.core.basectx.application.QApplication;

public class BitmapHelper {

    public static int dip2px(float dip) {
        return (int) (dip * QApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
