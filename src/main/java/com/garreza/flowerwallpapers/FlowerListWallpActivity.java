/*
 * Shows the site's numbered wallpapers as a grid of thumbnails and opens the resize screen for the
 * cell tapped. onCreate builds one ImageLoader, and GridAdapter.getView uses it for every cell, so
 * all cells share its downloads and bitmap cache. The grid's size comes from AppState.imageCount.
 * A tap sends the zero-based cell position as the image_key extra, so tapping cell 4 sends 4.
 */
package com.garreza.flowerwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import unnamed.AppState;
import unnamed.ImageLoader;

public class FlowerListWallpActivity extends Activity implements AdapterView.OnItemClickListener{
	GridView gridView;
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.flower_activity_list_wallp);
		// Created before the adapter is set, because getView reads this field for every cell it
		// draws.
		imageLoader = new ImageLoader(this);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setAdapter(new GridAdapter(this));
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, FlowerResizeWallpActivity.class);
		// This is the same zero-based index that getView used to choose this cell's file.
		i.putExtra("image_key", position);
		startActivity(i);
	}
	
	public class GridAdapter extends BaseAdapter{

		LayoutInflater inflater;
		
		public GridAdapter(Context context){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// Fixed cell count: positions 0 to imageCount-1 map to files 1 to imageCount, which is
			// 1 to 20 by default.
			return AppState.imageCount;
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position, because nothing is stored per cell.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A reused view keeps its ViewHolder in the tag, so findViewById runs only once for
			// each inflated cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.flower_item_list_wallp, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The same numbering as FlowerResizeWallpActivity.loadCurrentImage: cell 0 shows file 1.
			imageLoader.displayImage("http://www.wallpapers.example/Wallpapers/FlowerWallpapers/flowers_hd_"
					+ (position + 1) + ".jpg", holder.image);
			return convertView;
		}
		
		public class ViewHolder{
			public ImageView image;
		}
	}
}
