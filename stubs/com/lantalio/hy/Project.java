// Stand-in for the host app's hybrid project (com.lantalio.hy, the maker's, not to be had): its plugins and open pages.
package com.lantalio.hy;

import android.app.Activity;

import com.lantalio.hy.hywebview.HyPRWebView;
import com.lantalio.hy.plugin.HyPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Project {

    private final List<String> plugins = new CopyOnWriteArrayList<>();
    private final List<HyPRWebView> pages = new CopyOnWriteArrayList<>();
    private final HyBridge bridge = new HyBridge();

    public void addPlugins(List<String> classNames) {
        plugins.addAll(classNames);
    }

    public HyBridge getBridge() {
        return bridge;
    }

    /**
     * The project's open pages, oldest first.
     */
    public List<HyPRWebView> getHyPRWebViewList() {
        return pages;
    }

    public List<HyPRWebView> getHyIWebViews() {
        return pages;
    }

    public void addHyPRWebView(HyPRWebView page) {
        pages.add(page);
    }

    /**
     * Closes the page: it leaves the project and its screen is finished.
     */
    public void removeHyPRWebView(HyPRWebView page) {
        pages.remove(page);
        if (page.getContext() instanceof Activity) {
            ((Activity) page.getContext()).finish();
        }
    }

    /**
     * The project's plugin for the handler, else a global one.
     */
    public HyPlugin findPlugin(String handlerName) {
        HyPlugin plugin = ProjectManager.getInstance().findPlugin(plugins, handlerName);
        return plugin != null ? plugin : ProjectManager.getInstance().findPlugin(null, handlerName);
    }
}
