package com.sollevex.vr.app.tagbinvr.helper;

/**
 * Called once a download ends, with "complete" or "failed".
 */
public interface DownloadCompleteListner {
    void onDownloadComplete(String result);
}
