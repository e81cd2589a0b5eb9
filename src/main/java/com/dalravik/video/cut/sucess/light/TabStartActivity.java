/*
 * Sets up the home toolbar and a ViewPager whose five pages and tab titles come from one adapter.
 */
package com.dalravik.video.cut.sucess.light;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dalravik.video.cut.sucess.light.audios.HomeAudioEditorFragment;
import com.dalravik.video.cut.sucess.light.audios.MyAudioListFragment;
import com.dalravik.video.cut.sucess.light.videos.HomeVideoEditorFragment;
import com.dalravik.video.cut.sucess.light.videos.MyVideoListFragment;

/**
 * The home screen: one page each for video, audio and image editing, and the saved videos and
 * audios.
 */
public class TabStartActivity extends AppCompatActivity {

	/**
	 * Page count and titles come from this array, and getItem's switch must keep the same order.
	 */
	private static final String[] PAGE_TITLES = {"Video", "Audio", "Image", "My Videos", "My Audios"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_start);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when a page's fragment is first needed.
				// Position 4, and any index past the listed cases, gets MyAudioListFragment, so a
				// title added without a case would show that page again.
				switch (position) {
					case 0:
						return new HomeVideoEditorFragment();
					case 1:
						return new HomeAudioEditorFragment();
					case 2:
						return new HomeImageEditorFragment();
					case 3:
						return new MyVideoListFragment();
					default:
						return new MyAudioListFragment();
				}
			}

			@Override
			public int getCount() {
				return PAGE_TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return PAGE_TITLES[position];
			}
		});
	}
}
