/*
 * The home page for video: its cut button opens VideoAlbumListActivity and its merge button opens
 * AllVideoListActivity.
 */
package com.dalravik.video.cut.sucess.light.videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dalravik.video.cut.sucess.light.R;

public class HomeVideoEditorFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id.
        switch (view.getId()) {
            case R.id.imageButtonVideoCut:
                startActivity(new Intent(getActivity(), VideoAlbumListActivity.class));
                break;
            case R.id.imageButtonVideoMerge:
                startActivity(new Intent(getActivity(), AllVideoListActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment itself listens to both buttons, so onClick must list each button's id; any
        // other id does nothing.
        View rootView = inflater.inflate(R.layout.fragment_video_editor_home, container, false);
        ((ImageButton) rootView.findViewById(R.id.imageButtonVideoCut)).setOnClickListener(this);
        ((ImageButton) rootView.findViewById(R.id.imageButtonVideoMerge)).setOnClickListener(this);
        return rootView;
    }
}
