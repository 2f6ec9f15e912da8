/*
 * Runs DatabaseBackend against Robolectric's application context and checks both of its lists:
 * downloaded file paths and pending download URLs.
 */
package com.sollevex.vr.app.tagbinvr;

import static org.junit.Assert.assertEquals;


import com.sollevex.vr.app.tagbinvr.database.DatabaseBackend;
import com.sollevex.vr.app.tagbinvr.model.DownloadedFilemodel;
import com.sollevex.vr.app.tagbinvr.model.DownlodingVideoListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBackendTest {

    @Test
    public void storesPendingUrlsAndDownloadedPaths() {
        DatabaseBackend db = new DatabaseBackend(RuntimeEnvironment.getApplication());
        db.createFilePath(new DownloadedFilemodel("/files/a.mp4"));
        db.createFilePath(new DownloadedFilemodel("/files/b.mp4"));
        // The same path stored twice is expected only once, and the list keeps first-insert order:
        // a, then b.
        db.createFilePath(new DownloadedFilemodel("/files/a.mp4"));
        assertEquals(Arrays.asList("/files/a.mp4", "/files/b.mp4"), db.GetFilePath());

        db.createDownloadingList(new DownlodingVideoListModel("http://host/x/a.mp4", "a.mp4"));
        db.createDownloadingList(new DownlodingVideoListModel("http://host/y/a.mp4", "a.mp4"));
        db.createDownloadingList(new DownlodingVideoListModel("http://host/c.mp4", "c.mp4"));
        // Deletion goes by file name, so both URLs named a.mp4 from different folders are removed,
        // and only c's URL remains.
        db.deleteDownloadUrl("a.mp4");
        assertEquals(Arrays.asList("http://host/c.mp4"), db.GetDownloadingFilePath());
    }
}
