/*
 * Shows one row per Model_Video in a RecyclerView: a Glide thumbnail, the file name cut from the
 * path, the model's length text and a duration read from the file's metadata. Tapping a row opens
 * a playback options dialog whose loop switch starts from the value stored in PrefManager. The
 * dialog's button saves the switch back to PrefManager and starts VideoPlayerActivity with the
 * video path and the looping choice as the string "true" or "false". The looping fields are
 * written by each opened dialog and read when its button is pressed.
 */
package com.sollevex.vr.app.tagbinvr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.activity.VideoPlayerActivity;
import com.sollevex.vr.app.tagbinvr.helper.PrefManager;
import com.sollevex.vr.app.tagbinvr.model.Model_Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * Reads the list given to the constructor by position on every bind, and reports its size as the
 * item count.
 */
public class Adapter_VideoFolder extends RecyclerView.Adapter<Adapter_VideoFolder.MyViewHolder> {
    /**
     * isLooping and looping_selection_String are shared by every row and every dialog. They are
     * set from the switch when a dialog opens and on each toggle, so they hold the choice shown.
     */
    boolean isLooping;
    /**
     * Replaced by a new PrefManager on every bind, so any dialog opened from a bound row finds it
     * non-null.
     */
    PrefManager prefManager;
    String looping_selection_String = "false";
    ArrayList<Model_Video> al_video;
    Context context;
    /**
     * Used to post the dialog work onto the UI thread and to start the player.
     */
    Activity activity;


    public Adapter_VideoFolder(Context context, ArrayList<Model_Video> al_video, Activity activity) {
        this.al_video = al_video;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public Adapter_VideoFolder.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_videos, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Lombok rethrows any checked exception from the body without a throws clause, which the
     * overridden signature cannot declare.
     */
    @SneakyThrows
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        prefManager= new PrefManager(context);
        Glide.with(context)
                .load("file://" + al_video.get(position).getStr_thumb())
                .skipMemoryCache(false)
                .into(holder.iv_image);

        String path=al_video.get(position).getStr_path();
        // Keeps the text after the last '/'; a path with no '/' gives lastIndexOf -1, so the whole
        // path is used, e.g. "/movies/clip.mp4" gives "clip.mp4".
        String filename=path.substring(path.lastIndexOf("/")+1);
        holder.videoName.setText(filename);
        // The model's length text is shown as it is, with no formatting here.
        holder.videoSize.setText(al_video.get(position).getLength());
        File file=new File(al_video.get(position).getStr_path());
        // A retriever is created for each bind and released below once the duration has been read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(file));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A file without duration metadata gives null here, and is shown as 00:00:00.
        long timeInMillisec = time == null ? 0 : Long.parseLong( time );

        // Each field is the remainder after the larger unit, e.g. 3,725,000 ms gives 1 hour, 62 -
        // 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05"; hours are not capped.
        String convertTime = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMillisec),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillisec) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillisec)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec))
        );
        retriever.release();
        holder.videoDuration.setText(convertTime);



        // position is captured when the row is bound, and both the dialog and the player intent
        // use it.
        holder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click already arrives on the UI thread, so runOnUiThread runs this Runnable at
                // once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A new dialog is built on each tap from the popup layout, with no title
                        // and a transparent window background.
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.play_video_option_popup);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        ImageView dissmiss = (ImageView) dialog.findViewById(R.id.dissmiss);
                        Switch loopSwitch=(Switch)dialog.findViewById(R.id.simpleSwitch);
                        Button saveButton=(Button)dialog.findViewById(R.id.downloadButton);
                        Spinner speedSpinner=(Spinner)dialog.findViewById(R.id.speedSpinner);
                        // The speed spinner is filled with three choices but disabled, so it can't
                        // be opened.
                        speedSpinner.setEnabled(false);
                        speedSpinner.setClickable(false);
                        List<String> speedOptionList = new ArrayList<>();
                        speedOptionList.add("1x");
                        speedOptionList.add("0.5x");
                        speedOptionList.add("2x");
                        ArrayAdapter<String> speedSpinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, speedOptionList);
                        speedSpinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        speedSpinner.setAdapter(speedSpinnerArrayAdapter);

                        if(prefManager!=null){
                            loopSwitch.setChecked(prefManager.getLooping());
                        }
                        // Read after setChecked and before the listener is attached, so the fields
                        // start from the stored value without waiting for a toggle.
                        isLooping = loopSwitch.isChecked();
                        looping_selection_String = String.valueOf(isLooping);


                        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                looping_selection_String = String.valueOf(isChecked);
                                isLooping=isChecked;
                            }
                        });
                        dissmiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stores the choice so that the next dialog starts with it.
                                prefManager.setLooping(isLooping);
                                Intent playerIntent = new Intent(context, VideoPlayerActivity.class);
                                playerIntent.putExtra("video", al_video.get(position).getStr_path());
                                // The looping choice travels as a string extra, not as a boolean.
                                playerIntent.putExtra("looping_method", looping_selection_String);

                                activity.startActivity(playerIntent);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Once not cancelable, back or an outside tap doesn't close the dialog;
                        // only the dismiss image or the play button does.
                        dialog.setCancelable(false);

                    }
                });




            }
        });

    }

    @Override
    public int getItemCount() {
        return al_video.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_image;
        RelativeLayout rl_select;

        TextView videoName;
        TextView videoSize;
        TextView videoDuration;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            rl_select = (RelativeLayout) itemView.findViewById(R.id.rl_select);
            videoName=(TextView) itemView.findViewById(R.id.videoName);
            videoSize=(TextView) itemView.findViewById(R.id.videoSize);
            videoDuration=(TextView) itemView.findViewById(R.id.videoDuration);

        }
    }
}
