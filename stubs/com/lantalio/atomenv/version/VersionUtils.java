// Stand-in for the host app's environment (com.lantalio.atomenv, the maker's, not to be had).
package com.lantalio.atomenv.version;

import android.content.pm.PackageManager;

import com.lantalio.core.basectx.application.QApplication;

public class VersionUtils {

    /**
     * The installed package's versionCode.
     */
    public static int getAtomVersionCode(String packageName) throws PackageManager.NameNotFoundException {
        return QApplication.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
}
