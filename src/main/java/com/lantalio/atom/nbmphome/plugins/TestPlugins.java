/*
 * Relays data received from JavaScript under the name zyt.js2Native back out through the mob_nbmp
 * project's bridge as zyt.native2Js.
 */
package com.lantalio.atom.nbmphome.plugins;

import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

public class TestPlugins implements HyPlugin {

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @PluginAnnotation(name = "zyt.js2Native")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        Project project=ProjectManager.getInstance().getProject("mob_nbmp");

        // Only the data field of the incoming context parameter is forwarded, passed to sendAll
        // together with the project and the reply name zyt.native2Js.
        project.getBridge().sendAll(project, "zyt.native2Js", response.getContextParam().data);
    }
}
