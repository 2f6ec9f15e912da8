/*
 * Holds the state of one download: a fixed name and size from the constructor, plus progress,
 * state and an attached ProgressBar that change later. Those three are volatile, so a value
 * written on one thread is seen by reads on another.
 */
package com.sollevex.vr.app.tagbinvr.helper;

import android.widget.ProgressBar;

/**
 * One pending download: its URL, the progress bar's maximum, the progress so far and the row's
 * progress bar while a row shows it.
 */
public class DownloadInfo {

    /**
     * A new instance starts at NOT_STARTED; nothing here enforces the order in which states are
     * set.
     */
    public enum DownloadState {
        NOT_STARTED,
        QUEUED,
        DOWNLOADING,
        COMPLETE
    }

    private final String filename;
    private final int fileSize;
    private volatile int progress;
    private volatile DownloadState downloadState = DownloadState.NOT_STARTED;
    private volatile ProgressBar progressBar;

    /**
     * Name and size cannot change after construction, since there are no setters for them.
     */
    public DownloadInfo(String filename, int fileSize) {
        this.filename = filename;
        this.fileSize = fileSize;
    }

    public String getFilename() {
        return filename;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }
}
