// Stand-in for the host app's environment (com.lantalio.atomenv, the maker's, not to be had): values from
// atomenv.properties beside it, each overridable by the system property atomenv.<key>.
package com.lantalio.atomenv;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GlobalEnv {

    private static final GlobalEnv sInstance = new GlobalEnv();
    private final Properties settings = new Properties();

    private GlobalEnv() {
        try (InputStream in = GlobalEnv.class.getResourceAsStream("atomenv.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GlobalEnv getInstance() {
        return sInstance;
    }

    String get(String key) {
        return System.getProperty("atomenv." + key, settings.getProperty(key));
    }

    public String getCid() {
        return get("cid");
    }

    public String getVid() {
        return get("vid");
    }

    public String getPid() {
        return get("pid");
    }

    public DeployType getDeployType() {
        return DeployType.valueOf(get("deployType"));
    }

    public BuildType getBuildType() {
        return BuildType.valueOf(get("buildType"));
    }

    public boolean isDev() {
        return getBuildType() == BuildType.DEV;
    }

    public boolean isRelease() {
        return getBuildType() == BuildType.RELEASE;
    }
}
