/*
 * Home screen for the audio tools. It inflates a layout with two image buttons and an ad grid,
 * opens AudioListActivity for a trim tap and AudioMergeFragment for a merge tap, and starts a
 * native ad load. When campaigns arrive the ads fill the grid; when the load fails a short toast
 * appears. context is taken from getActivity in onCreateView before loadNativeAds runs, because
 * both the ad loader and its callbacks use it.
 */
package com.dalravik.video.cut.sucess.light.audios;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalravik.video.cut.sucess.light.R;
import com.dalravik.video.cut.sucess.light.adapters.MobvistaNativeAdapter;
import com.example.ads.Mobvista;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;

public class HomeAudioEditorFragment extends Fragment implements View.OnClickListener{

    Context context;
    ImageButton trimButton;
    ImageButton mergeButton;
    private GridView gridView;

    private void loadNativeAds() {
        Mobvista mobvista = new Mobvista(context, "YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_UNIT_ID");
        mobvista.setMobvistaListener(new Mobvista.MobvistaListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template, MvNativeHandler nativeHandler) {
                if(nativeHandler != null) {
                    if (campaigns.size() > 0) {
                        MobvistaNativeAdapter mobvistaNativeAdapter = new MobvistaNativeAdapter(context, campaigns, nativeHandler);
                        gridView.setAdapter(mobvistaNativeAdapter);
                    }
                }
            }

            @Override
            public void onAdLoadError(String s) {
                Toast.makeText(context, "onAdLoadError", Toast.LENGTH_SHORT).show();
            }
        });
        mobvista.loadMobvistaNative();
    }
    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id; any other id does
        // nothing.
        switch(view.getId()) {
            case R.id.imageButtonAudioTrim:
                Intent i = new Intent(getActivity(), AudioListActivity.class);
                startActivity(i);
                break;
            case R.id.imageButtonAudioMerge:
                Intent j = new Intent(getActivity(), AudioMergeFragment.class);
                startActivity(j);
                break;
        }
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public HomeAudioEditorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_audio_editor_home, container, false);
        // Set before loadNativeAds, which builds the ad loader and its callbacks with this
        // context.
        context = getActivity();
        trimButton = (ImageButton) rootView.findViewById(R.id.imageButtonAudioTrim);
        mergeButton = (ImageButton) rootView.findViewById(R.id.imageButtonAudioMerge);
        mergeButton.setOnClickListener(this);
        trimButton.setOnClickListener(this);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        loadNativeAds();

        return rootView;
    }
}
