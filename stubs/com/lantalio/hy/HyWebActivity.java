// Stand-in for the host app's hybrid container screen (com.lantalio.hy, the maker's, not to be had).
package com.lantalio.hy;

import android.net.Uri;
import android.os.Bundle;

import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.hy.hywebview.HyPRWebView;

/**
 * Opens nbmpaphone://hy/url?url=...: the page the url parameter names, in the project its
 * hybridid parameter names.
 */
public class HyWebActivity extends QActivity {

    private HyPRWebView page;
    private Project project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageUrl = getIntent().getData().getQueryParameter("url");
        project = ProjectManager.getInstance().getProject(Uri.parse(pageUrl).getQueryParameter("hybridid"));
        page = new HyPRWebView(this, project);
        project.addHyPRWebView(page);
        setContentView(page);
        page.loadUrl(pageUrl);
    }

    public HyPRWebView getPage() {
        return page;
    }

    @Override
    protected void onDestroy() {
        project.getHyPRWebViewList().remove(page);
        super.onDestroy();
    }
}
