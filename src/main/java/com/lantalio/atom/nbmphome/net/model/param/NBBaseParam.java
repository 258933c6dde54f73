/*
 * Base of the request parameter classes. Every subclass instance carries a nested deviceInfo
 * object, whose fields are read from the Android Build constants, the global environment and
 * helper utilities when the parameter object is constructed. These values are read once, so a
 * long-lived parameter object keeps the network type and carrier seen at creation.
 */
package com.lantalio.atom.nbmphome.net.model.param;

import android.os.Build;

import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;

import java.io.Serializable;

/**
 * 请求参数基础信息
 */
public class NBBaseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public NBBaseParamData deviceInfo = new NBBaseParamData();

    public static class NBBaseParamData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String platform = "android";// 平台
        /**
         * String.valueOf turns a null release string into the text "null" rather than leaving the
         * field null.
         */
        public String systemVersion = String.valueOf(Build.VERSION.RELEASE);// 系统版本号
        public String manufacturer = Build.MANUFACTURER;// 制造商
        public String ccSDKVersion = "1.0.0";// cc版本号
        public String model = String.valueOf(Build.MODEL);// 型号
        public String appVID = String.valueOf(GlobalEnv.getInstance().getVid());// vid
        public String netType = InfoUtils.getNetType();// 网络类型
        public String appIID = "";// 设备ID
        public String apiLevel = String.valueOf(Build.VERSION.SDK_INT);// 系统级别
        public String imei = AndroidUtils.getIMEI();
        public String romInfo = Build.PRODUCT + " " + Build.DISPLAY + " " + Build.DEVICE + " " + Build.BRAND + " " + Build.HARDWARE;// Rom信息

        public String atomVer = "";// 原子版本号
        public String carrier = InfoUtils.getOperatorName();// 运营商

        public String cid = GlobalEnv.getInstance().getCid();// cid

        {
            // This block runs after the field initializers above, so if the version lookup throws,
            // atomVer keeps its empty default and construction still succeeds.
            try {
                atomVer = String.valueOf(VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome"));
            } catch (Throwable e) {
            }
        }

    }
}
