/*
 * Lists downloaded video files given as path strings: each row shows a Glide thumbnail loaded from
 * the file, the name after the last '/' and the file's size in MB. Tapping a row opens the same
 * playback options dialog as the folder list, with the loop switch starting from PrefManager. The
 * dialog's button saves the switch back and starts VideoPlayerActivity with the path and the
 * looping choice as a "true" or "false" string. The context must be an Activity, as it is cast for
 * runOnUiThread and startActivity.
 */
package com.sollevex.vr.app.tagbinvr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadedVideoRvAdapter extends RecyclerView.Adapter<DownloadedVideoRvAdapter.MyViewholder> {
    /**
     * Paths are read by position on every bind; the list's size is the item count.
     */
    List<String> pathList;
    Context context;
    PrefManager prefManager;
    /**
     * Shared by every row and dialog, set when a dialog opens and on each toggle, and read when
     * the play button is pressed.
     */
    boolean isLooping;
    String looping_selection_String = "false";

    MediaMetadataRetriever retriever;

    /**
     * Adapter-wide field rewritten on every bind; only its value during a single bind is used.
     */
    String videoSize;
    public DownloadedVideoRvAdapter(Context context, List<String> pathList){
        this.context=context;
        this.pathList=pathList;
    }
    @Override
    public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_video_item, parent, false);
        return new MyViewholder(view);
    }

    @Override
    public void onBindViewHolder(MyViewholder holder, final int position) {
        // A new PrefManager on every bind, so the dialogs always find one.
        prefManager= new PrefManager(context);

        Glide.with(context)
                .load("file://" + pathList.get(position))
                .skipMemoryCache(false)
                .into(holder.iv_image);

        File file=new File(pathList.get(position));
        try {
            // The stream is only opened and closed; a missing file is logged and the row is still
            // bound.
            FileInputStream inputStream=new FileInputStream(file);
            inputStream.getFD();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // File.length() is 0 for a missing file, and the size is then left empty. For example,
        // 15,728,640 bytes gives "15.00MB".
        double length=file.length();
        videoSize = "";

        DecimalFormat dec = new DecimalFormat("0.00");
        // Dividing by 1,048,576 converts bytes to MB before formatting to two decimals.
        double convertLenth=length/(1024*1024);
        if(length> 0){
            videoSize =dec.format(convertLenth).concat("MB");
        }
        // Keeps the text after the last '/', or the whole path when it has none.
        String filename=pathList.get(position).substring(pathList.get(position).lastIndexOf("/")+1);

        holder.videoName.setText(filename);

        holder.videoSize.setText(videoSize);


        // position is captured at bind time and picks the path that gets played.
        holder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.play_video_option_popup);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        ImageView dissmiss = (ImageView) dialog.findViewById(R.id.dissmiss);
                        Switch loopSwitch=(Switch)dialog.findViewById(R.id.simpleSwitch);
                        Button saveButton=(Button)dialog.findViewById(R.id.downloadButton);
                        Spinner speedSpinner=(Spinner)dialog.findViewById(R.id.speedSpinner);
                        // The speed spinner is filled but disabled, so it can't be opened.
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
                        // start from the stored value.
                        isLooping = loopSwitch.isChecked();
                        looping_selection_String = String.valueOf(isLooping);


                        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // These adapter-wide fields follow the switch of the open
                                // dialog.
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
                                // Stored so that the next dialog opens with the same choice.
                                prefManager.setLooping(isLooping);
                                Intent playerIntent = new Intent(context, VideoPlayerActivity.class);
                                playerIntent.putExtra("video", pathList.get(position));
                                // The looping choice goes to the player as a string extra.
                                playerIntent.putExtra("looping_method", looping_selection_String);


                                ((Activity) context).startActivity(playerIntent);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Only the dismiss image or the play button can close the dialog; back and
                        // outside taps don't.
                        dialog.setCancelable(false);


                    }
                });



            }
        });

    }

    @Override
    public int getItemCount() {

        // One row for each path in the list.
        return pathList.size();
    }
    public class MyViewholder  extends RecyclerView.ViewHolder{

        public ImageView iv_image;
        RelativeLayout rl_select;
        TextView videoName;
        TextView videoSize;
        TextView videoDuration;

        public MyViewholder(View itemView){
            super(itemView);

            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            rl_select = (RelativeLayout) itemView.findViewById(R.id.rl_select);
            videoName=(TextView) itemView.findViewById(R.id.videoName);
            videoSize=(TextView) itemView.findViewById(R.id.videoSize);
            videoDuration=(TextView) itemView.findViewById(R.id.videoDuration);
        }
    }
}
