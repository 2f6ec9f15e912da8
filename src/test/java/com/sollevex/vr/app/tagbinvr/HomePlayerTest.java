/*
 * Checks Home's sample preview and options dialog, then VideoPlayerActivity's timing, pause, seek,
 * looping and closing, all on Robolectric's paused main looper. The sample asset reaches
 * MediaMetadataRetriever through the fake data source "sample", which each test gives a frame and,
 * for the player, a duration. Player timing is checked by advancing looper time with idleFor, so
 * the position labels move only as far as the test lets time pass.
 */
package com.sollevex.vr.app.tagbinvr;

import static com.sollevex.vr.app.tagbinvr.StartTest.idle;
import static com.sollevex.vr.app.tagbinvr.StartTest.start;
import static com.sollevex.vr.app.tagbinvr.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sollevex.vr.app.tagbinvr.activity.MainActivity;
import com.sollevex.vr.app.tagbinvr.activity.VideoPlayerActivity;
import com.sollevex.vr.app.tagbinvr.helper.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePlayerTest {
    /**
     * The asset URI expected as the "video" extra when Home's sample is played.
     */
    private static final String SAMPLE = "file:///android_asset/sample_video.mp4";

    @Before
    public void sampleVideo() {
        // The bundled sample, as the phone's decoder would read it through any file descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "sample");
        // Adds one 64 by 32 frame at time 10 for the source "sample"; Home's preview is expected
        // to come out as a BitmapDrawable.
        ShadowMediaMetadataRetriever.addFrame("sample", 10, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void homeShowsTheSampleAndPlaysItWithTheLoopingChoice() {
        // Saved before start, so the first dialog is expected to show the switch on.
        new PrefManager(RuntimeEnvironment.getApplication()).setLooping(true);
        MainActivity activity = start();
        ImageView image = activity.findViewById(R.id.main_video_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // The saved choice is shown, and played as shown.
        Dialog dialog = openDialog(activity);
        Spinner speed = dialog.findViewById(R.id.speedSpinner);
        // Three speed choices, the second being "0.5x"; the spinner is expected to be disabled.
        assertEquals(3, speed.getAdapter().getCount());
        assertEquals("0.5x", speed.getAdapter().getItem(1));
        assertFalse(speed.isEnabled());
        assertTrue(((Switch) dialog.findViewById(R.id.simpleSwitch)).isChecked());
        // Play closes the dialog and starts the player with the asset and the switch state as the
        // text "true".
        dialog.findViewById(R.id.downloadButton).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SAMPLE, started.getStringExtra("video"));
        assertEquals("true", started.getStringExtra("looping_method"));
        assertTrue(new PrefManager(activity).getLooping());

        dialog = openDialog(activity);
        ((Switch) dialog.findViewById(R.id.simpleSwitch)).setChecked(false);
        // Unchecking the switch and playing both sends "false" and saves it, so the next dialog
        // opens with the switch off.
        dialog.findViewById(R.id.downloadButton).performClick();
        assertEquals("false", shadowOf(activity).getNextStartedActivity().getStringExtra("looping_method"));
        assertFalse(new PrefManager(activity).getLooping());

        dialog = openDialog(activity);
        assertFalse(((Switch) dialog.findViewById(R.id.simpleSwitch)).isChecked());
        // Dismissing starts nothing, so no intent is queued.
        dialog.findViewById(R.id.dissmiss).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playerPlaysSeeksAndLoopsOrCloses() throws InterruptedException {
        // 3725000 ms is 1 h 2 min 5 s, so the seek bar's maximum takes the milliseconds as they
        // are and the total reads "1:02:05".
        ShadowMediaMetadataRetriever.addMetadata("sample", MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        VideoPlayerActivity player = startPlayer(SAMPLE, "true").get();
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        assertEquals(3725000, seekBar.getMax());
        assertEquals("1:02:05", text(player.getWindow().getDecorView(), R.id.totalTime));
        assertEquals("0:00", text(player.getWindow().getDecorView(), R.id.timeLeft));

        player.findViewById(R.id.playButton).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.pauseButton).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.playButton).getVisibility());
        // 1.2 s of looper time after play moves the elapsed label to "0:01"; the paused stretch
        // after it must not move it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("0:01", text(player.getWindow().getDecorView(), R.id.timeLeft));

        player.findViewById(R.id.pauseButton).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.playButton).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0:01", text(player.getWindow().getDecorView(), R.id.timeLeft));

        player.findViewById(R.id.playButton).performClick();
        // Seeks to 3724000, 1 s before the end, then runs 1.5 s. With looping on, the player stays
        // open and restarts near the beginning, so the bar sits between 0 and 1000.
        player.onProgressChanged(seekBar, 3724000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(player.isFinishing());
        assertTrue(seekBar.getProgress() < 1000);
        assertTrue(seekBar.getProgress() > 0);
    }

    @Test
    public void playerClosesAtTheEndWithoutLooping() throws InterruptedException {
        // A 2000 ms video without looping is still open at 1000 ms and finishing by 2100 ms.
        ShadowMediaMetadataRetriever.addMetadata("sample", MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ActivityController<VideoPlayerActivity> controller = startPlayer(SAMPLE, "false");
        VideoPlayerActivity player = controller.get();
        player.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(player.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(player.isFinishing());

        // Once closed, the time labels are no longer refreshed.
        controller.pause().stop().destroy();
        TextView timeLeft = player.findViewById(R.id.timeLeft);
        timeLeft.setText("");
        // With the activity destroyed, 300 ms of looper time must leave the blanked label
        // untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", timeLeft.getText().toString());
    }

    @Test
    public void playerSurvivesAVideoItCannotRead() throws InterruptedException {
        // No metadata is registered for this path, so the total time stays empty, and playing it
        // for 500 ms must not close the player.
        VideoPlayerActivity player = startPlayer("file:///sdcard/none.mp4", "true").get();
        assertEquals("", text(player.getWindow().getDecorView(), R.id.totalTime));
        player.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isFinishing());
    }

    private static Dialog openDialog(MainActivity activity) {
        // Clicking main_Rl is expected to show the options dialog, and the latest shown dialog is
        // taken as that dialog.
        activity.findViewById(R.id.main_Rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ActivityController<VideoPlayerActivity> startPlayer(String video, String looping) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video", video).putExtra("looping_method", looping);
        // Setup runs create, start and resume. The loop below then waits, for at most 50 rounds,
        // until the seek bar's maximum leaves 100, the ProgressBar default.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = controller.get();
        // The video loads from an AsyncTask: let its background step and its result run.
        for (int i = 0; i < 50 && ((SeekBar) player.findViewById(R.id.seek_bar)).getMax() == 100; i++) {
            Thread.sleep(10);
            idle();
        }
        // A further 150 ms of looper time for anything the loaded result posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return controller;
    }
}
