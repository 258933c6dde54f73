// Stand-in for the host app's upgrader (com.lantalio.upgrader, the maker's, not to be had).
package com.lantalio.upgrader.platform;

public interface UpdateCallback {

    void onCheckNoUpdate();

    void onCheckResult(Checker checker, boolean force, String latestVersion, String updateNotes);

    void onCheckFail(String reason);

    void onDownloadComplete(Checker checker);

    void onDownloadError();

    /**
     * size in bytes, progress in percent.
     */
    void onDownloadProgressUpdate(long size, int progress);
}
