package com.dalravik.video.cut.sucess.light;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class HomeImageEditorFragment extends Fragment implements
		View.OnClickListener {

	ImageButton imageButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_image_editor_home,
				container, false);


				imageButton = (ImageButton)rootView.findViewById(R.id.imageButton1);

				imageButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent in;

		switch (v.getId()){

			case R.id.imageButton1:
			in = new Intent(getActivity(),  WiseImagesActivity.class);
			startActivity(in);
			break;
		}
	}
}
