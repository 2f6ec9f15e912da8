package com.sollevex.vr.app.tagbinvr.helper;

/**
 * Called once a download finishes, with the path of the saved file.
 */
public interface DownloadCompleteListner {
    void onDownloadComplete(String filePath);
}
