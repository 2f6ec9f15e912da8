/*
 * Shows a thumbnail of the bundled sample video. A tap opens a dialog with a loop switch, and its
 * button stores the loop choice in PrefManager and starts VideoPlayerActivity with the video path
 * and the loop flag as extras. isLooping and looping_selection_String are fields shared by the
 * dialog's listeners and the launch. The speed spinner is filled but disabled. The download menu
 * item is hidden on this page.
 */
package com.sollevex.vr.app.tagbinvr.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.activity.VideoPlayerActivity;
import com.sollevex.vr.app.tagbinvr.helper.PrefManager;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class FragmentHome extends Fragment {
    Context context;
    ImageView main_video_image;
    RelativeLayout main_layout;
    String path;
    PrefManager prefManager;
    /**
     * String form of isLooping, sent as the "looping_method" extra.
     */
    String looping_selection_String = "false";
    boolean isLooping;

    public FragmentHome() {
    }

    @SuppressLint("ValidFragment")
    public FragmentHome(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_home,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up before init, which uses them.
        main_video_image = (ImageView) getView().findViewById(R.id.main_video_image);
        main_layout = (RelativeLayout) getView().findViewById(R.id.main_Rl);
        init();
    }
  /**
   * Lets the checked IOException escape init undeclared, so it surfaces from onViewCreated.
   */
  @SneakyThrows
  private void init(){
        // The host activity, also when the system made this page through the empty constructor.
        context = getActivity();
        prefManager=new PrefManager(context);
      // The player gets an asset URL, while the thumbnail below is read from the raw resource of
      // the same name.
      path="file:///android_asset/sample_video.mp4";
      // openRawResourceFd works only for a raw resource stored uncompressed in the package.
      AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.sample_video);
      MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
      // Offset and length pick out the resource's bytes inside the package file that the
      // descriptor opens.
      metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      // The time is in microseconds, so this asks for the sync frame at or before 10 µs, in effect
      // the opening frame.
      Bitmap thumb  = metaRetriever.getFrameAtTime(10,MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
      // Both throw IOException, which Lombok rethrows unchanged.
      metaRetriever.release();
      afd.close();
      main_video_image.setImageBitmap(thumb);
      main_layout.setOnClickListener(videoClick);
  }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.download).setVisible(false);

    }
    /**
     * Built when the fragment is constructed; it reaches the activity through getContext only when
     * clicked.
     */
    View.OnClickListener videoClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.play_video_option_popup);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView dissmiss = (ImageView) dialog.findViewById(R.id.dissmiss);
                    Switch loopSwitch = (Switch) dialog.findViewById(R.id.simpleSwitch);
                    Button saveButton = (Button) dialog.findViewById(R.id.downloadButton);
                    Spinner speedSpinner = (Spinner) dialog.findViewById(R.id.speedSpinner);
                    // The spinner shows 1x but is disabled, and its selection is never read.
                    speedSpinner.setEnabled(false);
                    speedSpinner.setClickable(false);
                   List<String> speedOptionList = new ArrayList<>();
                    speedOptionList.add("1x");
                    speedOptionList.add("0.5x");
                    speedOptionList.add("2x");
                    ArrayAdapter<String> speedSpinnerArrayAdapter = new ArrayAdapter<>(context,
                            R.layout.spinner_item, speedOptionList);
                    speedSpinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    speedSpinner.setAdapter(speedSpinnerArrayAdapter);

                    // The switch starts from the saved preference. Without the guard, a missing
                    // PrefManager would leave it at its layout default.
                    if (prefManager != null) {
                        loopSwitch.setChecked(prefManager.getLooping());
                    }
                    // Seeds both fields from the switch, so an untouched switch still sends the
                    // saved state; a saved true gives isLooping true and "true".
                    isLooping = loopSwitch.isChecked();
                    looping_selection_String = isLooping + "";
                    loopSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Both fields follow the switch, so the launch uses the choice shown.
                            looping_selection_String=isChecked+"";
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

                            // The choice is saved only on launch; closing with the X button leaves
                            // the stored preference unchanged.
                            prefManager.setLooping(isLooping);
                            Intent playerIntent = new Intent(context, VideoPlayerActivity.class);
                            playerIntent.putExtra("video",path);
                            playerIntent.putExtra("looping_method",looping_selection_String);
                                getContext().startActivity(playerIntent);
                                dialog.dismiss();

                        }
                    });
                    dialog.show();
                    // Back and outside taps don't close the dialog, so only the X button or the
                    // launch button ends it.
                    dialog.setCancelable(false);
                }
            });

        }

    };
}
