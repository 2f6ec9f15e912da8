/*
 * Stand-in for the VR video SDK's VrVideoView, a 360° video renderer that no registry serves. It
 * draws nothing: it reads the duration of the media with MediaMetadataRetriever and keeps a real
 * playback clock, so that the player's controls, times and end of video work.
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

public class VrVideoView extends View {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType;
    }

    private static final String ASSET_PREFIX = "/android_asset/";
    private static final long FRAME_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VrVideoEventListener listener = new VrVideoEventListener();
    private long duration;
    private long position;
    private long lastTick;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            position = Math.min(duration, position + now - lastTick);
            lastTick = now;
            listener.onNewFrame();
            if (position >= duration) {
                playing = false;
                listener.onCompletion();
                // The listener plays on by seeking back, as a looping player does.
                if (position < duration) {
                    playVideo();
                }
            } else {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the duration of the media at uri, a file:///android_asset/ path included, then stands
     * paused at 0 and calls onLoadSuccess; media that can't be read goes to onLoadError.
     */
    public void loadVideo(Uri uri, Options options) throws IOException {
        pauseVideo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String path = uri.getPath();
            if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
                try (AssetFileDescriptor afd = getContext().getAssets().openFd(path.substring(ASSET_PREFIX.length()))) {
                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                retriever.setDataSource(getContext(), uri);
            }
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IOException | RuntimeException e) {
            listener.onLoadError(String.valueOf(e));
            return;
        } finally {
            retriever.release();
        }
        position = 0;
        listener.onLoadSuccess();
    }

    public void playVideo() {
        if (!playing && position < duration) {
            playing = true;
            lastTick = SystemClock.uptimeMillis();
            handler.postDelayed(tick, FRAME_MS);
        }
    }

    public void pauseVideo() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(duration, positionMs));
        lastTick = SystemClock.uptimeMillis();
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    /** Stops the clock for good; there is no renderer to release. */
    public void shutdown() {
        pauseVideo();
    }
}
