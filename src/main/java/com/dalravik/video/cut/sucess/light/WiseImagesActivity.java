/*
 * Lets the user pick images from the device: a background task queries every external image from
 * MediaStore, newest first, and then fills a grid. Tapping a thumbnail toggles its flag in
 * selected, its check mark, its entry in selectedPositions and a chip in the horizontal gallery
 * strip, and the chip's cross undoes the same things. These stores all use the grid position as
 * their key and must change together. Back clears a non-empty selection instead of leaving, and
 * the tick menu item sends selectedPositions to SelectImagesActivity.
 */
package com.dalravik.video.cut.sucess.light;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalravik.video.cut.sucess.light.helpers.Image;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class WiseImagesActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	GridView gridView;
	ImageView crossImage;
	ProgressDialog progressDialog;
	ImageAdapter adapter;
	AsyncTask loadTask;
	HorizontalScrollView scrollView;
	RelativeLayout imageContainer;
	LinearLayout gallery;
	
	/**
	 * Static, so the list outlives this instance; onCreate and loadImages each replace it, and the
	 * adapter keeps whichever list it was built with.
	 */
	static ArrayList<Image> images;
	
	/**
	 * Grid positions of chosen images in tap order, kept in step with selected and the gallery
	 * chips.
	 */
	ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	boolean checked;
	
	private int count;
	/**
	 * count is still 0 here, so this starts as an empty array; loadImages replaces it with one
	 * flag per cursor row before the grid gets its adapter.
	 */
	boolean []selected = new boolean[count];
	

	@Override
	public void onBackPressed()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}

		/** If no image is selected OnBackPressed will work normally */
		if (selectedPositions.size() == 0)
		{
			super.onBackPressed();
		}
		else
		/** Else OnBackPressed will reset all the selected items */
		{
			// Clears all three selection stores together, then refreshes the grid so getView hides
			// every check mark.
			Arrays.fill(selected, false);
			selectedPositions.clear();
			gallery.removeAllViews();

			adapter.notifyDataSetChanged();
			// invalidateOptionsMenu exists only from API 11 on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{

				invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (selectedPositions.size() <= 0)
			Toast.makeText(this,getResources().getString(R.string.album_wise_images_toast1),Toast.LENGTH_SHORT).show();
		else 
		{
			// Sorts positions largest first, e.g. [2, 7, 4] becomes [7, 4, 2].
			Collections.sort(selectedPositions,Collections.reverseOrder());
						
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_album_wise_images);
		
		gallery = (LinearLayout)findViewById(R.id.mygallery);
		
		/** Setup the grid view */
		crossImage=(ImageView)findViewById(R.id.crossimage);
		gridView = (GridView) findViewById(R.id.album_wise_images_gridview);
		scrollView= (HorizontalScrollView)findViewById(R.id.hsv);
		

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);		

		// Starts with an empty list so the field is not null before the task finishes.
		images = new ArrayList<Image>();
		
		// The String[] becomes the task's params array as is, which the cast in doInBackground
		// relies on.
		new LoadImagesTask().execute(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_all_video_list, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		return false;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{		
			case R.id.tool_tick :
			{
				Intent intent = new Intent(WiseImagesActivity.this,
						SelectImagesActivity.class);
				// ArrayList is Serializable, so the positions travel as a serializable extra in
				// their current order.
				intent.putExtra("mylist", selectedPositions);
				startActivity(intent);
			}
				return true;
			default : 
				return super.onOptionsItemSelected(item);
		}
	}

	class ViewHolder {
		int position;
		ImageView thumb;
		ImageView check;
	}
	
	public class LoadImagesTask extends AsyncTask
	{

		@Override
		protected void onPreExecute()
		{
			try
			{
				progressDialog = new ProgressDialog(WiseImagesActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.loading));
				// Not cancelable, so the user waits until updateGrid dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		@Override
		protected Object doInBackground(Object[] params)
		{
			// loadImages ignores the query strings.
			return loadImages((String[])params);
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			updateGrid((String)result);
		}

		protected String loadImages(String... query) 
		  {
			  try
			  {
				  images = new ArrayList<Image>();
					 
					String id = MediaStore.Images.Media._ID;
					String title = MediaStore.Images.Media.TITLE;
					String data = MediaStore.MediaColumns.DATA;
					String mimeType = MediaStore.MediaColumns.MIME_TYPE;
					String imageData = MediaStore.Images.Media.DATA;
					
					String[] imageColumns = new String[] { id, title, data, mimeType,imageData};
					// Newest photos first, so grid position 0 holds the latest DATE_TAKEN.
					String imageOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
					Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					Cursor c = getContentResolver().query(uri, imageColumns, null, null, imageOrderBy);
					
					if(c != null)
					{
						count = c.getCount();
					}
					
					// One flag per row; if the query returned null, count keeps its previous
					// value, which is 0 on the first load.
					selected = new boolean[count];
					
					if(c != null && c.moveToFirst())
					{
						do
						{
							c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
							// Image reads its fields from the cursor's current row.
							Image image = new Image(c,WiseImagesActivity.this);							
							Log.d("MoviePlayer", image.toString());
							images.add(image);							
							
						}while(c.moveToNext());
					}
					if(c != null)
					{
						c.close();
					}
					
				
			  }catch (Exception e)
			  {
				  e.printStackTrace();
			  }
			  // The result is always null, so updateGrid receives null and does not use it.
			  return null;
		  }
	  protected void updateGrid(String str)
	  {
		  	try
		  	{
		  		// Runs on the UI thread after loading, so the grid gets its adapter only once
		  		// images is filled.
		  		progressDialog.dismiss();
		  		
			  adapter = new ImageAdapter(WiseImagesActivity.this, images);

				gridView.setAdapter(adapter);
				gridView.invalidateViews();
		  	} catch (Exception e)
		  	{
		  		e.printStackTrace();
		  	}
		  			  
	  }
	}
	  public class ImageAdapter extends BaseAdapter {
			private final Context context;
			private final ArrayList<Image> items;
			ImageView clickedView;

			public ImageAdapter(Context context, ArrayList<Image> items) {
				this.context = context;
				this.items = items;
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int i) {
				return items.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder = null;
			
				if (convertView == null) {
					holder = new ViewHolder();
					LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.album_wise_single_grid, null);
					holder.thumb = (ImageView) convertView.findViewById(R.id.imageView);
					holder.check = (ImageView)convertView.findViewById(R.id.imageView7);
					
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}				
				
				// The view id carries the position, which CheckClickListener reads back through
				// getId.
				holder.thumb.setId(position);
				// A fresh listener on every bind, so a recycled view gets the current position.
				holder.thumb.setOnClickListener(new CheckClickListener(holder,position));
				
				Image item = (Image) getItem(position);
				
				if(item.getMoviePath() != null)
				{
					 Glide.with(WiseImagesActivity.this)
						.load(Uri.fromFile(new File(item.getMoviePath())))															
						.centerCrop()
						.placeholder(getResources().getDrawable(R.drawable.ic_launcher))						
						.into( holder.thumb);
				}
				
					
				// Set on every bind because a recycled view may still show another row's mark.
				if(selected[position])
				{
					holder.check.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.check.setVisibility(View.GONE);
				}
				holder.position = position;

				return convertView;
			}
			class CheckClickListener implements View.OnClickListener
			{

				final ViewHolder holder;
				final int position;

				CheckClickListener(ViewHolder holder, int position)
				{
					this.holder = holder;
					this.position = position;
				}
				
				@Override
				public void onClick(View view)
				{
					clickedView = (ImageView) view;
					final int id = clickedView.getId();
					
					if (selected[id])
					{
						selected[id] = false;
						holder.check.setVisibility(View.GONE);
						// indexOf boxes id and finds it by value; remove then takes an int index,
						// so it drops that element rather than treating id as an index.
						int selectedIndex=selectedPositions.indexOf(id);
						if(selectedIndex>=0){
						selectedPositions.remove(selectedIndex);						
						}
						// Its chip leaves the strip too: the chip's cross is tagged with this position.
						gallery.removeView((View) gallery.findViewWithTag(id).getParent().getParent());
						adapter.notifyDataSetChanged();

					} else
					{
						selected[id] = true;
						holder.check.setVisibility(View.VISIBLE);						
						selectedPositions.add(id);
						
						// Sizes are raw pixels: a 250 by 250 chip around a 220 by 220 thumbnail.
						LinearLayout single_chip= new LinearLayout(getApplicationContext());
						single_chip.setLayoutParams(new LinearLayout.LayoutParams(250, 250));
						single_chip.setGravity(Gravity.CENTER);	
						
						ImageView image= new ImageView(getApplicationContext());
													
						// These overwrite the activity's fields, which then point at the newest
						// chip's views.
						imageContainer = new RelativeLayout(context);
						crossImage = new ImageView(context);
						
						imageContainer.addView(image);
						// Added after the image, so RelativeLayout draws the cross on top.
						imageContainer.addView(crossImage);
						
						image.setLayoutParams(new RelativeLayout.LayoutParams(220, 220));
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						 Glide.with(getApplicationContext())
							.load(Uri.fromFile(new File(items.get(position).getMoviePath())))															
							.override(220, 220)
							.centerCrop()
							.placeholder(getResources().getDrawable(R.drawable.ic_launcher))						
							.into( image);
						
						single_chip.addView(imageContainer);
						
						// imageContainer is the chip's only child, so index is always 0.
						int index=single_chip.indexOfChild(imageContainer);						
						
						crossImage.setOnClickListener(checkBoxListener);						
						// An Integer tag equal to the position; findViewWithTag above and
						// checkBoxListener both depend on it being an Integer.
						crossImage.setTag(id);
						
						 image.setTag(Integer.toString(index));						
						gallery.addView(single_chip);
						adapter.notifyDataSetChanged();
						
						// The delay lets the strip lay out the new chip before it scrolls to its
						// right end.
						scrollView.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								scrollView.fullScroll(View.FOCUS_RIGHT);
							}
						},100);

					}
				}
				
			}
		}
	  
	  /**
	   * Handles a chip's cross: drops that image's position from selectedPositions, clears its
	   * flag, removes its chip, then refreshes the grid.
	   */
	  View.OnClickListener checkBoxListener= new View.OnClickListener(){ 
 		 
     	    public void onClick(View v) {
     	    	int index=(Integer) v.getTag();
     	    	// Crosses are ImageViews, so for them checked is false and the removal branch
     	    	// runs.
     	    	checked= v instanceof CheckBox && ((CheckBox) v).isChecked();

     	    if(checked){

     	    	selectedPositions.add(index);

     	    }
     	    else{
     	    	int selectedIndex=selectedPositions.indexOf(index);
     	    	if(selectedIndex>=0){
     	    	selectedPositions.remove(selectedIndex);						                    		}
     	    	// A chip's cross takes its image out of the selection: the mark and the chip go.
     	    	selected[index]=false;
     	    	// v is the cross, and its grandparent is the whole chip.
     	    	gallery.removeView((View) v.getParent().getParent());
     	    	adapter.notifyDataSetChanged();
     	   	    }
     	   }
     };
}
