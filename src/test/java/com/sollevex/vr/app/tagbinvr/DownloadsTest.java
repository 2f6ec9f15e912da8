/*
 * Drives MainActivity's download flow against a local HttpServer and checks the app files
 * directory, both DatabaseBackend lists and the Downloads page views. The server holds every
 * request on a latch, so a test can inspect the pending row before any byte arrives. The test then
 * releases the latch and waits with awaitToast or a polling loop that alternates real sleeps with
 * main-looper time. Each served body is its own request path, so a saved file's bytes show which
 * URL filled it.
 */
package com.sollevex.vr.app.tagbinvr;

import static com.sollevex.vr.app.tagbinvr.StartTest.idle;
import static com.sollevex.vr.app.tagbinvr.StartTest.prompt;
import static com.sollevex.vr.app.tagbinvr.StartTest.start;
import static com.sollevex.vr.app.tagbinvr.StartTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevex.vr.app.tagbinvr.activity.MainActivity;
import com.sollevex.vr.app.tagbinvr.activity.VideoPlayerActivity;
import com.sollevex.vr.app.tagbinvr.database.DatabaseBackend;
import com.sollevex.vr.app.tagbinvr.helper.PrefManager;
import com.sollevex.vr.app.tagbinvr.model.DownloadedFilemodel;
import com.sollevex.vr.app.tagbinvr.model.DownlodingVideoListModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /** Each file's content is its own path, so a file saved under another name shows. */
    private static final byte[] CLIP = "/videos/clip.mp4".getBytes();
    /**
     * Counts the requests the server receives, to prove that failed or finished downloads are not
     * fetched again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Every handler waits here until a test counts it down or 5 seconds pass; after countDown, all
     * later requests answer at once.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system choose a free port, which base reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] content = exchange.getRequestURI().getPath().getBytes();
            // Any path containing "missing" gets a 404 with length -1, which sends the headers and
            // no body.
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(content);
                }
            }
        });
        server.start();
        // The base URL ends in "/videos/", so "clip.mp4" is served from "/videos/clip.mp4" and its
        // body equals CLIP.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/videos/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void addDownloadFetchesTheFileAndListsIt() throws Exception {
        MainActivity activity = start();
        DatabaseBackend db = new DatabaseBackend(activity);
        File saved = new File(activity.getFilesDir(), "clip.mp4");

        // Input that is not a URL is refused with a toast, and nothing is queued.
        prompt(activity, "not a url");
        assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(db.GetDownloadingFilePath().isEmpty());

        prompt(activity, base + "clip.mp4");
        // The server is still held on the latch here, so the row shows the pending download with a
        // bar whose maximum is 100.
        ListView pending = activity.findViewById(R.id.list);
        assertEquals(1, pending.getChildCount());
        assertEquals("clip.mp4", text(pending.getChildAt(0), R.id.videotitle));
        assertEquals(100, ((ProgressBar) pending.getChildAt(0).findViewById(R.id.progressBar)).getMax());
        answer.countDown();
        awaitToast("File downloaded");
        assertArrayEquals(CLIP, Files.readAllBytes(saved.toPath()));
        // Once the download is done, the path moves from the pending list to the downloaded list,
        // and the downloaded section is shown.
        assertEquals(Collections.singletonList(saved.getAbsolutePath()), db.GetFilePath());
        assertTrue(db.GetDownloadingFilePath().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alreadyDownloadRl).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view1);
        assertEquals("clip.mp4", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.videoName));

        // A failed download leaves nothing behind, and the earlier download stays.
        prompt(activity, base + "missing.mp4");
        awaitToast("Downloading Failed");
        assertEquals(Collections.singletonList(saved.getAbsolutePath()), db.GetFilePath());
        assertTrue(db.GetDownloadingFilePath().isEmpty());
        assertFalse(new File(activity.getFilesDir(), "missing.mp4").exists());
        assertArrayEquals(CLIP, Files.readAllBytes(saved.toPath()));
        // The 404 was answered at once because the latch is already open; any retry within the
        // next 300 ms, of real or looper time, would raise the count.
        int before = requests.get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("a failed download is not tried again", before, requests.get());

        // A port where nothing listens fails the same way.
        server.stop(0);
        prompt(activity, base + "clip2.mp4");
        awaitToast("Downloading Failed");
        assertEquals(Collections.singletonList(saved.getAbsolutePath()), db.GetFilePath());
        assertTrue(saved.exists());
    }

    @Test
    public void pendingDownloadsEachKeepTheirOwnRowAndFile() throws Exception {
        // One left pending by an earlier run is listed with the next URL, in the same list.
        new DatabaseBackend(RuntimeEnvironment.getApplication()).createDownloadingList(new DownlodingVideoListModel(base + "clip.mp4", "clip.mp4"));
        // Started after the row is stored, so the row is read at start and listed with the two
        // URLs prompted next.
        MainActivity activity = start();
        DatabaseBackend db = new DatabaseBackend(activity);
        prompt(activity, base + "other.mp4");
        prompt(activity, base + "third.mp4");
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        answer.countDown();
        // Up to 500 rounds of a 10 ms sleep and 20 ms of looper time, stopping as soon as the
        // pending list is empty.
        for (int i = 0; i < 500 && !db.GetDownloadingFilePath().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Extra settle time, so a late duplicate request would show in the count below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(db.GetDownloadingFilePath().isEmpty());
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"clip.mp4", "other.mp4", "third.mp4"}) {
            File file = new File(activity.getFilesDir(), name);
            // Each file's bytes must equal its own path, so two downloads writing into each
            // other's file would fail here.
            assertArrayEquals(("/videos/" + name).getBytes(), Files.readAllBytes(file.toPath()));
            paths.add(file.getAbsolutePath());
        }
        // The downloaded list is expected in the order the pending rows were listed: the stored
        // one first, then other, then third.
        assertEquals(paths, db.GetFilePath());
        assertEquals("each file is fetched once", 3, requests.get());
    }

    @Test
    public void downloadedVideosAreReadBackAndPlayed() throws IOException {
        new PrefManager(RuntimeEnvironment.getApplication()).setLooping(true);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "earlier.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1572864 bytes is 1.5 × 1048576, expected as "1.50MB" in the row.
            out.write(new byte[1572864]);
        }
        new DatabaseBackend(RuntimeEnvironment.getApplication()).createFilePath(new DownloadedFilemodel(video.getAbsolutePath()));

        // Started with the extra video set to 2; the asserts below expect the downloaded section
        // to show first, with its tab text white.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("video", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alreadyDownloadRl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloadingListViewRl).getVisibility());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.already_downloaded_tab)).getCurrentTextColor());
        View row = ((RecyclerView) activity.findViewById(R.id.recycler_view1)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("earlier.mp4", text(row, R.id.videoName));
        assertEquals("1.50MB", text(row, R.id.videoSize));

        // Tapping the row opens the options dialog; its downloadButton starts the player with the
        // file's absolute path and the saved looping choice as text.
        row.findViewById(R.id.rl_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), started.getStringExtra("video"));
        assertEquals("true", started.getStringExtra("looping_method"));

        // Switching tabs swaps which section is visible and which tab text is white; the other tab
        // turns #00AEEF.
        activity.findViewById(R.id.downloading_tab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadingListViewRl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alreadyDownloadRl).getVisibility());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.downloading_tab)).getCurrentTextColor());
        assertEquals(Color.parseColor("#00AEEF"), ((TextView) activity.findViewById(R.id.already_downloaded_tab)).getCurrentTextColor());
    }

    /** Lets the download's background task and the main looper run until the toast shows. */
    private static void awaitToast(String text) throws InterruptedException {
        // The real sleep lets the background task progress, and the looper time lets its posted
        // result and the toast run. After at most 500 rounds, about 5 s of sleep, the assert fails
        // with the toast text as its message.
        for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }
}
