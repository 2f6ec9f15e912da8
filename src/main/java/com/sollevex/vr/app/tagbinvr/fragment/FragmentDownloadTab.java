/*
 * Shows two panes switched by a pair of tabs: downloaded videos in a RecyclerView read from the
 * finished-path table, and in-progress downloads in a ListView read from the downloading table. A
 * URL arrives as an EventBus MessageEvent on the main thread. A valid URL is stored, the
 * downloading pane is shown, and the list adapter is rebuilt with this fragment as its completion
 * listener. onDownloadComplete removes the head of urlList and, on success, reloads the downloaded
 * pane. init sets databseBackend and urlList, which both handlers use.
 */
package com.sollevex.vr.app.tagbinvr.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.adapter.DownloadInfoArrayAdapter;
import com.sollevex.vr.app.tagbinvr.adapter.DownloadedVideoRvAdapter;
import com.sollevex.vr.app.tagbinvr.database.DatabaseBackend;
import com.sollevex.vr.app.tagbinvr.helper.DownloadCompleteListner;
import com.sollevex.vr.app.tagbinvr.helper.DownloadInfo;
import com.sollevex.vr.app.tagbinvr.helper.MessageEvent;
import com.sollevex.vr.app.tagbinvr.model.DownlodingVideoListModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDownloadTab extends Fragment implements DownloadCompleteListner {
    RelativeLayout downlodingRl, alreadyDownloadRl;
    TextView downloading_tab, already_downloaded_tab;
    DownloadedVideoRvAdapter obj_adapter;
    RecyclerView video_list_rv;
    /**
     * Backing list for the downloaded-video adapter; it is cleared and refilled from the database
     * on each reload.
     */
    List<String> al_video = new ArrayList<>();
    String filpathofVideo;
    DatabaseBackend databseBackend;
    Context context;
    DownloadInfoArrayAdapter downloadInfoArrayAdapter;
    ListView downloading_list;
    /**
     * Entries in the order they were queued; the completion handler treats index 0 as the one that
     * ended.
     */
    List<DownloadInfo> urlList;
    Bundle bundle;

    public FragmentDownloadTab() {
    }

    @SuppressLint("ValidFragment")
    public FragmentDownloadTab(Context context) {
        this.context = context;
        // Registration can start here. onStart checks isRegistered first, because EventBus throws
        // if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // The host activity, also when the system made this page through the empty constructor.
        context = getActivity();
        downlodingRl = (RelativeLayout) getView().findViewById(R.id.downloadingListViewRl);
        alreadyDownloadRl = (RelativeLayout) getView().findViewById(R.id.alreadyDownloadRl);
        downloading_tab = (TextView) getView().findViewById(R.id.downloading_tab);
        already_downloaded_tab = (TextView) getView().findViewById(R.id.already_downloaded_tab);
        downloading_list = (ListView) getView().findViewById(R.id.list);
        video_list_rv = (RecyclerView) getView().findViewById(R.id.recycler_view1);
        databseBackend = new DatabaseBackend(getContext());
        video_list_rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Fills the downloaded pane before the tabs are wired, so it has content whichever tab the
        // user opens.
        fn_video();
        urlList = new ArrayList<>();
        downloading_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloading_tab();
            }
        });
        already_downloaded_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadyDownloading_tab();
            }
        });
       // getInt returns 0 when "video" is absent, so only an explicit 2 opens the page on the
       // downloaded pane.
       bundle = getActivity().getIntent().getExtras();
       if(bundle!=null){
           int value = bundle.getInt("video");
           if(value==2){
               alreadyDownloading_tab();
           }
       }

    }

    /**
     * Runs only when the finished-path table has rows. With an empty table, al_video and the
     * adapter are left as they were. Each run builds a new adapter over the refilled list.
     */
    private void fn_video() {
        if (!databseBackend.GetFilePath().isEmpty()) {
            al_video.clear();
            for (int i = 0; i < databseBackend.GetFilePath().size(); i++) {
                filpathofVideo = databseBackend.GetFilePath().get(i);
                al_video.add(filpathofVideo);

            }
            obj_adapter = new DownloadedVideoRvAdapter(getContext(), al_video);
            video_list_rv.setAdapter(obj_adapter);
            video_list_rv.setNestedScrollingEnabled(false);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    obj_adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * The selected tab gets the blue background and white text, and the other tab gets black with
     * blue text; alreadyDownloading_tab is the mirror image.
     */
    void downloading_tab() {
        downlodingRl.setVisibility(View.VISIBLE);
        alreadyDownloadRl.setVisibility(View.GONE);
        downloading_tab.setBackgroundResource(R.drawable.left_blue_rounded_box);
        already_downloaded_tab.setBackgroundResource(R.drawable.right_black_rounded_box);
        downloading_tab.setTextColor(Color.WHITE);
        already_downloaded_tab.setTextColor(Color.parseColor("#00AEEF"));
    }

    void alreadyDownloading_tab() {
        downlodingRl.setVisibility(View.GONE);
        alreadyDownloadRl.setVisibility(View.VISIBLE);
        already_downloaded_tab.setBackgroundResource(R.drawable.righ_blue_rouded_box);
        downloading_tab.setBackgroundResource(R.drawable.left_black_rounded_box);
        already_downloaded_tab.setTextColor(Color.WHITE);
        downloading_tab.setTextColor(Color.parseColor("#00AEEF"));
    }

    /**
     * ThreadMode.MAIN lets this handler touch views and show toasts. An empty message and a string
     * that URLUtil rejects each stop at a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String url = event.message;
        if (url.equals("")) {
            Toast.makeText(context, "Please enter URL", Toast.LENGTH_SHORT).show();
        } else if (!URLUtil.isValidUrl(url)) {
            Toast.makeText(context, "Please enter a valid URL", Toast.LENGTH_SHORT).show();
        } else {
            // The name is everything after the last slash, so a URL ending in /v/clip.mp4 gives
            // clip.mp4, and a URL ending in a slash gives an empty name.
            String filename = url.substring(url.lastIndexOf("/") + 1);
            DownlodingVideoListModel downlodingVideoListModel = new DownlodingVideoListModel(url, filename);
            downlodingVideoListModel.setFilePath(url);
            // The row is stored before the loop below, so the loop's read of the table picks up
            // this URL.
            databseBackend.createDownloadingList(downlodingVideoListModel);
            downloading_tab();
            // One DownloadInfo, always with 100 as its second argument, is appended for every
            // stored downloading path that the list doesn't hold yet.
            for (String stored : databseBackend.GetDownloadingFilePath()) {
                boolean listed = false;
                for (DownloadInfo info : urlList) {
                    // Matches each entry's getFilename against the stored filePath value.
                    listed = listed || info.getFilename().equals(stored);
                }
                if (!listed) {
                    urlList.add(new DownloadInfo(stored, 100));
                }
            }
            // Passes the database and this fragment as the DownloadCompleteListner, so results
            // come back through onDownloadComplete.
            downloadInfoArrayAdapter = new DownloadInfoArrayAdapter(getContext(), R.id.list, urlList, databseBackend, this);
            downloading_list.setAdapter(downloadInfoArrayAdapter);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    downloadInfoArrayAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts until destroy, so events are still delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDownloadComplete(String result) {

        // Only "complete" and "failed" are handled; any other result string changes nothing.
        if (result.equals("complete")) {
           alreadyDownloading_tab();
            // The same i is reused as the counter of the reload loop below.
            int i = 0;
            // Drop the first entry of the downloading list
            if (i < urlList.size()) {
                // Only the head entry is taken out, whatever download finished; on an empty list
                // the guard skips the removal.
                urlList.remove(i);
            }
            ( (Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    downloadInfoArrayAdapter.notifyDataSetChanged();
                }
            });

            // The downloaded pane is rebuilt from the finished-path table in the same way as
            // fn_video; if the table is empty, the pane keeps its old content.
            if (!databseBackend.GetFilePath().isEmpty()) {

                    al_video.clear();
                    for (i = 0; i < databseBackend.GetFilePath().size(); i++) {
                        filpathofVideo = databseBackend.GetFilePath().get(i);
                        al_video.add(filpathofVideo);

                    }
                    obj_adapter = new DownloadedVideoRvAdapter(getContext(), al_video);
                    video_list_rv.setAdapter(obj_adapter);
                    video_list_rv.setNestedScrollingEnabled(false);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            obj_adapter.notifyDataSetChanged();
                        }
                    });


            }
        } else if (result.equals("failed")) {
            // The failed entry goes too, or the list's next getView would start it again.
            if (!urlList.isEmpty()) {
                urlList.remove(0);
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    downloadInfoArrayAdapter.notifyDataSetChanged();
                }
            });
        }

    }
}
