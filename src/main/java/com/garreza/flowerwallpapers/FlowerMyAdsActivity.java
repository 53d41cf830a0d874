/*
 * Shows a grid of other apps, each of which opens its store page when tapped, and a title that
 * opens the wallpaper list. onCreate checks the network and starts LoadDataTask, which runs
 * AppState.loadApps off the UI thread; its onPostExecute then builds a GridAdapter from
 * AppItem.getAppItems(). With no network, a non-cancelable dialog repeats until a connection
 * exists, then starts the task and raises the loading flag, which blocks the title tap until the
 * task finishes. Pressing back asks for a rating before the activity finishes.
 */
package com.garreza.flowerwallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.AppState.AppItem;
import unnamed.ImageLoader;

public class FlowerMyAdsActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Only a retry from the no-internet dialog sets this to true, and that task's onPostExecute
	 * clears it. The first load from onCreate leaves it false, so the title can be tapped during
	 * that load.
	 */
	private boolean loading = false;
	GridView gridView;
	AlertDialog.Builder dialogBuilder;
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.flower_activity_my_ads);
		// Writes the app name into shared static state; appTitle starts out as the same string.
		AppState.appName = getResources().getString(R.string.app_name);
		AppState.appTitle = AppState.appName;
		imageLoader = new ImageLoader(this);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		
		// With a network the data loads at once; without one, the retry dialog takes over and
		// starts the load later.
		if(AppState.isNetworkAvailable(this)){
			new LoadDataTask().execute();			
		}else{
			showNoInternetDialog();
		}
		
		TextView title = (TextView) findViewById(R.id.textview);
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppState.isNetworkAvailable(FlowerMyAdsActivity.this)) {
					if (loading == false) {
						Intent i = new Intent(FlowerMyAdsActivity.this, FlowerListWallpActivity.class);
						startActivity(i);
					}else{
						dialogBuilder = new AlertDialog.Builder(FlowerMyAdsActivity.this);
						dialogBuilder.setTitle("Processing Data");
						dialogBuilder.setMessage("Please wait for a few seconds while we are fetching some data.");
						dialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
						});
						dialogBuilder.show();
					}
				} else {
					dialogBuilder = new AlertDialog.Builder(FlowerMyAdsActivity.this);
					dialogBuilder.setTitle("No Working Internet Connection Found");
					dialogBuilder.setMessage("Please connect to working internet connection to proceed");
					dialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
					});
					dialogBuilder.show();
				}
			}
		});
	}
	class LoadDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The adapter reads the loaded data through AppItem.getAppItems() only in
			// onPostExecute, after this call has returned.
			AppState.loadApps();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is built on the UI thread, and each finished task replaces whatever
			// adapter was set before.
			setGridAdapter();
			if (loading) {
				loading = false;
			}
		}
		
	}
	
	/**
	 * The dialog can't be cancelled, so OK is the only way out. If the network is still down, OK
	 * shows a fresh copy of this dialog, so it loops until there is a connection.
	 */
	private void showNoInternetDialog(){
		
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("No Working Internet Connection Found");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage("Please connect to working internet connection to proceed, Press OK when you are connected.");
		dialogBuilder.setNeutralButton("OK",
		  new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		        if(AppState.isNetworkAvailable(FlowerMyAdsActivity.this)){
		        	new LoadDataTask().execute();
					// The flag is set right after execute. onPostExecute runs later on the UI
					// thread, so the flag is always true before it can be cleared.
					loading = true;
				}else{
					showNoInternetDialog();
				}
		    }
		  });
		dialogBuilder.show();
	}
	
	public void setGridAdapter(){
		gridView.setAdapter(new GridAdapter(getApplicationContext()));
	}
	
	public class GridAdapter extends BaseAdapter{

		Context context;
		LayoutInflater inflater;
		ArrayList<AppItem> items;
		
		public GridAdapter(Context context){
			// The list is read once here; getCount and getView both index into this reference.
			items = AppItem.getAppItems();
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AppItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given, so the pulsing icon
			// animation starts only when a row view is first created.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.flower_item_list_ads, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.appicon);
				holder.title = (TextView) convertView.findViewById(R.id.app_name);
				Animation animation = AnimationUtils.loadAnimation(convertView.getContext(),
						R.anim.anim_image_small);
				holder.icon.startAnimation(animation);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);
				convertView.setTag(holder);
				// Selecting the TextView lets a marquee-ellipsized title scroll.
				holder.title.setSelected(true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon and name are set on every call, because recycled views still show the
			// previous row's content.
			imageLoader.displayImage(items.get(position).getImageUrl(), holder.icon);
			holder.title.setText(items.get(position).getName());
			return convertView;
		}
		
		public class ViewHolder{
			public ImageView icon;
			public TextView title;
		}
		
	}
	
	/**
	 * Tries the market: scheme first. If no app handles it, the ActivityNotFoundException leads to
	 * the web store URL; that second start has no guard.
	 */
	private void openStorePage(String packageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes AppItem.getAppItems() directly, not the adapter's own list.
		openStorePage(AppItem.getAppItems().get(position).getPackageName());
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getTitle());
		builder.setMessage("If you enjoy using this app, please rate us 5 star to help us growing. Thanks for your support!");
		builder.setPositiveButton("Rate Now",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						openStorePage(getPackageName());
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		builder.create();
		builder.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_first_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only rate_us checks the network first. Handled items return true, and anything else goes
		// to the superclass.
		switch (item.getItemId()) {
			case R.id.rate_us:
				if (AppState.isNetworkAvailable(FlowerMyAdsActivity.this)) {
					try{
						Intent rateApp = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + this.getPackageName()));
						startActivity(rateApp);
					} catch(ActivityNotFoundException e) {
						Intent rateApp = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
						startActivity(rateApp);
					}
				}else{
					Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.more_app:
				Intent more = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=" + AppState.developerId));
				startActivity(more);
				break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
