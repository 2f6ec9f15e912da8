/*
 * Plays one video file in a VR video view, with a seek bar, play and pause buttons, and labels for
 * elapsed and total time. onCreate reads the file path and the looping choice from the launching
 * intent and wires the views and listeners. An AsyncTask then hands the path to the view on the
 * main thread. Once the view reports a successful load, the seek bar is sized to the duration, a
 * repeating handler task refreshes the time labels, and each new frame moves the seek bar. When
 * playback completes, the video either restarts from zero or the activity finishes, depending on
 * the looping choice.
 */
package com.sollevex.vr.app.tagbinvr.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.helper.Utilities;

import java.io.IOException;

public class VideoPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener
{
    private SeekBar mSeekBar;
    private SensorManager mSensorManager;
    private VrVideoView mVrVideoView;
    private Utilities utils;
    /**
     * When true, the next play/pause tap calls playVideo; playPause inverts it after each tap, and
     * onResume sets it true.
     */
    private boolean mIsPaused;
    private boolean mIsMuted;
    ImageView playbutton, pauseButton;
    TextView timeLeftTv, totalTimeTv;
    /**
     * String extra from the intent that onCompletion compares with "true" and "false".
     */
    String looping_method;
    SoundPool soundPool;
    String filepath;
    int soundId;
    int videoDuration;
    float time;
    float playbackSpeed = 300;
    float volume;
    /**
     * Reposts itself every 100 ms, so once started it keeps refreshing both time labels until
     * onDestroy removes it from mHandler.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        public void run() {
            long totalDuration = mVrVideoView.getDuration();
            long currentDuration = mVrVideoView.getCurrentPosition();
            totalTimeTv.setText(utils.milliSecondsToTimer(totalDuration));
            timeLeftTv.setText(utils.milliSecondsToTimer(currentDuration));
            mHandler.postDelayed(this, 100);
        }
    };
    /**
     * Built with no looper argument, so it binds to the thread that constructs the activity, and
     * the time task runs on that same thread, where views may be updated.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Keeps the display from timing out while this window is visible during playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Pool that allows at most four simultaneous streams, played on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        utils = new Utilities();
        // onPostExecute is posted to the main thread and runs only after onCreate returns, so
        // filepath and mVrVideoView, which are set below, are ready when the video loads.
        new VideoLoaderTask().execute();

        looping_method = getIntent().getStringExtra("looping_method");
        filepath = getIntent().getStringExtra("video");


        initViews();

        mVrVideoView.setEventListener(new ActivityEventListener());

        mSeekBar.setOnSeekBarChangeListener(this);


        mIsPaused = false;


        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Holds the music stream's maximum volume index, later passed to soundPool.play for both
        // channels.
        volume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


    }

    private void initViews() {
        mVrVideoView = findViewById(R.id.video_view);
        mSeekBar = findViewById(R.id.seek_bar);
        playbutton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        timeLeftTv = findViewById(R.id.timeLeft);
        totalTimeTv = findViewById(R.id.totalTime);
        // Both buttons call the same toggle; playPause chooses between play and pause from
        // mIsPaused, not from which button was tapped.
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });
    }

    /**
     * Shows the pause button while playing and the play button while paused.
     */
    public void playPause() {
        Log.d("PauseMethod", "" + mIsPaused);
        if (mIsPaused) {
            mVrVideoView.playVideo();

            pauseButton.setVisibility(View.VISIBLE);
            playbutton.setVisibility(View.GONE);
        } else {
            mVrVideoView.pauseVideo();
            pauseButton.setVisibility(View.GONE);
            playbutton.setVisibility(View.VISIBLE);
        }
        mIsPaused = !mIsPaused;
    }

    public void updateProgressBar() {


        // Only the first run waits here; mUpdateTimeTask then reposts itself every 100 ms.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls made in onNewFrame arrive with fromUser
        // false, so they never seek back into the video. Progress is in milliseconds, matching
        // setMax in onLoadSuccess.
        if (fromUser) {
            mVrVideoView.seekTo(progress);
            mIsPaused = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mVrVideoView.pauseRendering();
        mVrVideoView.pauseVideo();
        pauseButton.setVisibility(View.GONE);
        playbutton.setVisibility(View.VISIBLE);
        mIsPaused = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        mVrVideoView.resumeRendering();
        // Marks the video as paused, so the first tap after returning calls playVideo; onPause has
        // already paused playback and shown the play button.
        mIsPaused = true;

    }

    @Override
    protected void onDestroy() {
        // Stops the time labels' refresh and releases the view and the sound pool.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mVrVideoView.shutdown();
        soundPool.release();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    class VideoLoaderTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Does no background work; the task only moves loading into onPostExecute on the main
         * thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                VrVideoView.Options options = new VrVideoView.Options();
                // Treats the file as a single monoscopic image rather than a stereo pair.
                options.inputType = VrVideoView.Options.TYPE_MONO;

                Log.d("Video XYZ", filepath);


                // filepath comes from the intent's "video" extra.
                Uri videoUri = Uri.parse(filepath);

                mVrVideoView.loadVideo(videoUri, options);

                // Whenever any sample finishes loading into the pool, plays soundId once (loop
                // count 0) at priority 1, with volume on both channels.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(soundId, volume, volume, 1, 0, playbackSpeed);
                    }
                });

            } catch (IOException e) {
                // An error here is likely due to an invalid video file.
                e.printStackTrace();
            }
        }
    }


    private class ActivityEventListener extends VrVideoEventListener {
        public void onLoadSuccess() {
            super.onLoadSuccess();
            // Sets the seek bar's range in milliseconds, the unit that onNewFrame and
            // onProgressChanged also use.
            mSeekBar.setMax((int) mVrVideoView.getDuration());
            videoDuration = Math.round(mVrVideoView.getDuration());


            // Starts the time-label refresh loop that onDestroy stops.
            updateProgressBar();

            // Both operands are int, so the division truncates to whole seconds remaining: a 90500
            // ms video at position 0 gives 90, not 90.5.
            time = (videoDuration - (Math.round(mVrVideoView.getCurrentPosition()))) / 1000;

            Log.d("videoDuration", "" + time);

        }

        @Override
        public void onLoadError(String errorMessage) {
            super.onLoadError(errorMessage);

        }

        @Override
        public void onClick() {
            super.onClick();

        }

        @Override
        public void onNewFrame() {
            super.onNewFrame();
            // Runs for each rendered frame and keeps the seek bar in step with playback; fromUser
            // is false here, so no seek follows.
            mSeekBar.setProgress((int) mVrVideoView.getCurrentPosition());

        }

        @Override
        public void onDisplayModeChanged(int newDisplayMode) {
            super.onDisplayModeChanged(newDisplayMode);
        }

        /**
         * Called when video playback is complete.
         */
        public void onCompletion() {
            Log.d("Looping_Method", "" + looping_method);
            // A "true" extra restarts the video at 0 ms; "false" closes the activity.
            if (looping_method.equals("true")) {
                mVrVideoView.seekTo(0);
            } else if (looping_method.equals("false")) {
                finish();
                super.onCompletion();
            }
            super.onCompletion();
        }
    }

}
