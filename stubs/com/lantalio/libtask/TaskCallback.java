// Stand-in for the host app's network task library (com.lantalio.libtask, the maker's, not to be had).
package com.lantalio.libtask;

public interface TaskCallback {

    void onMsgRequest(AbsConductor conductor, boolean multiTask);

    void onMsgStart(AbsConductor conductor, boolean multiTask);

    void onMsgProgress(AbsConductor conductor, boolean multiTask);

    void onMsgResult(AbsConductor conductor, boolean multiTask);

    void onMsgError(AbsConductor conductor, boolean multiTask);

    void onMsgEnd(AbsConductor conductor, boolean multiTask);

    void onMsgCancel(AbsConductor conductor, boolean multiTask);

    void onMsgCacheHit(AbsConductor conductor, boolean multiTask);
}
