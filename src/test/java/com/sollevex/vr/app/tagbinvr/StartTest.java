/*
 * Checks MainActivity's start: the three pages, the download menu item's visibility per page, the
 * Videos list read from a fake media store, and the download prompt. Its static helpers start,
 * prompt, idle and text are shared with the other test classes. Every activity must be started
 * through start, so each gets a fresh EventBus and the storage permission.
 */
package com.sollevex.vr.app.tagbinvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sollevex.vr.app.tagbinvr.activity.MainActivity;
import com.sollevex.vr.app.tagbinvr.activity.VideoPlayerActivity;
import com.sollevex.vr.app.tagbinvr.helper.PrefManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Stands in for the phone's media store: two videos, path and size. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so each row's values must be in the order
            // FragmentVideos asks for them: path, then size.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/beach.mp4", 5242880L});
            cursor.addRow(new Object[]{"/sdcard/DCIM/city.mp4", 1572864L});
            // Three rows in all; this one gets no duration metadata, so its duration is expected
            // as zeros.
            cursor.addRow(new Object[]{"/sdcard/DCIM/untimed.mp4", 1024L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void startShowsThreePagesAndHidesDownloadOnHome() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        assertEquals("Downloads", pager.getAdapter().getPageTitle(2));
        // All three fragments exist at once, as the pager keeps two pages offscreen.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());

        // The test expects the item to be hidden while Home is the current page and visible once
        // Videos is.
        assertFalse(preparedMenu(activity).findItem(R.id.download).isVisible());
        pager.setCurrentItem(1);
        idle();
        assertTrue(preparedMenu(activity).findItem(R.id.download).isVisible());
    }

    @Test
    public void videosListsThePhonesVideosAndPlaysOne() {
        // Registered under the authority "media", which the media store's content URIs use, so the
        // fragment's query reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addDuration("/sdcard/DCIM/beach.mp4", "3725000");
        addDuration("/sdcard/DCIM/city.mp4", "65000");
        new PrefManager(RuntimeEnvironment.getApplication()).setLooping(true);
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("beach.mp4", text(row, R.id.videoName));
        // 5242880 bytes divided by 1048576 is 5.00, formatted as "5.00MB".
        assertEquals("5.00MB", text(row, R.id.videoSize));
        // Row durations use two-digit hours, unlike the player's labels: 3725000 ms reads
        // "01:02:05" and 65000 ms reads "00:01:05".
        assertEquals("01:02:05", text(row, R.id.videoDuration));
        assertEquals("00:01:05", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.videoDuration));
        assertEquals("00:00:00", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.videoDuration));

        row.findViewById(R.id.rl_select).performClick();
        // Play in the row's dialog starts the player with the row's path and the saved looping
        // choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/beach.mp4", started.getStringExtra("video"));
        assertEquals("true", started.getStringExtra("looping_method"));
    }

    @Test
    public void downloadPromptReachesTheDownloadsPage() {
        MainActivity activity = start();
        // An empty URL is refused with a toast, yet the pager still moves to Downloads, since the
        // click listener switches pages after posting whatever was typed.
        prompt(activity, "");
        assertEquals("Please enter URL", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    static MainActivity start() {
        // Earlier tests' activities are never destroyed, so their pages would still take the URLs
        // posted here: each start gets a fresh default bus.
        try {
            // EventBus.getDefault keeps its bus in this static field; setting it to null makes the
            // next call build a new one.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Granted before creation, so onCreate makes no permission request and no recreate
        // happens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs what setup posted to the main looper and is due now.
        idle();
        return activity;
    }

    /** Types url into the menu item download's prompt and presses Download. */
    static void prompt(MainActivity activity, String url) {
        // Called directly with a fake item rather than through a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.download));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // setView puts the EditText as the only child of the dialog's custom frame.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(url);
        // Clears earlier toasts, so the next toast read belongs to this press.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper work that is due now; delayed work and background tasks need idleFor
        // and real waits, as the download tests use.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void addDuration(String path, String millis) {
        // Keyed by the DataSource Robolectric builds for a file URI of the path, so a lookup made
        // through that URI finds the duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    private static Menu preparedMenu(MainActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // onPreparePanel runs the activity's menu preparation, so visibility changes made there
        // show in the returned menu.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
