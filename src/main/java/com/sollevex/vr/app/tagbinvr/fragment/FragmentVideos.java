package com.sollevex.vr.app.tagbinvr.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.adapter.Adapter_VideoFolder;
import com.sollevex.vr.app.tagbinvr.model.Model_Video;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Videos tab. It lists the phone's videos from the media store; a tap opens the same options
 * dialog as Home.
 */
public class FragmentVideos extends Fragment {
    RecyclerView recyclerView;
    ArrayList<Model_Video> al_video = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        fn_video();
        recyclerView.setAdapter(new Adapter_VideoFolder(getContext(), al_video, getActivity()));
    }

    /**
     * Reads path and size of every video; a query that gives no cursor leaves the list empty. The
     * size is written as the downloaded list writes it, e.g. 5,242,880 bytes as "5.00MB".
     */
    private void fn_video() {
        al_video.clear();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE}, null, null, null);
        if (cursor == null) {
            return;
        }
        DecimalFormat dec = new DecimalFormat("0.00");
        while (cursor.moveToNext()) {
            Model_Video video = new Model_Video();
            video.setStr_path(cursor.getString(0));
            video.setStr_thumb(cursor.getString(0));
            video.setLength(dec.format(cursor.getLong(1) / (1024.0 * 1024)).concat("MB"));
            al_video.add(video);
        }
        cursor.close();
    }
}
