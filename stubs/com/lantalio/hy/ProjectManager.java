// Stand-in for the host app's hybrid project registry (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {

    private static ProjectManager sInstance;

    private final Map<String, Project> projects = new ConcurrentHashMap<>();
    private final List<String> globalPlugins = new CopyOnWriteArrayList<>();
    private final Map<String, HyPlugin> pluginInstances = new ConcurrentHashMap<>();
    private String userAgent = "";

    public static synchronized ProjectManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProjectManager();
        }
        return sInstance;
    }

    public void appendUserAgent(String append) {
        userAgent += append;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void addGlobalPlugins(List<String> classNames) {
        globalPlugins.addAll(classNames);
    }

    public Project getProject(String hybridId) {
        return projects.computeIfAbsent(hybridId, id -> new Project());
    }

    /**
     * The first of the classes (the global ones when null) whose receiveJsMsg annotation names the
     * handler; each plugin class is made once and gets onCreate then.
     */
    synchronized HyPlugin findPlugin(List<String> classNames, String handlerName) {
        for (String className : classNames != null ? classNames : globalPlugins) {
            try {
                Class<?> clazz = Class.forName(className);
                PluginAnnotation annotation = clazz.getMethod("receiveJsMsg", JSResponse.class, String.class)
                        .getAnnotation(PluginAnnotation.class);
                if (annotation != null && Arrays.asList(annotation.name().split("\\|")).contains(handlerName)) {
                    HyPlugin plugin = pluginInstances.get(className);
                    if (plugin == null) {
                        plugin = (HyPlugin) clazz.getDeclaredConstructor().newInstance();
                        plugin.onCreate();
                        pluginInstances.put(className, plugin);
                    }
                    return plugin;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + className, e);
            }
        }
        return null;
    }
}
