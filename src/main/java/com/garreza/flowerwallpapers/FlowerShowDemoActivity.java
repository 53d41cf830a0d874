/*
 * Shows AppState.currentBitmap full screen, as left by the screen that started this one, with a
 * button that sets it as the wallpaper on a background task and a menu that saves it to external
 * storage. An Appnext full-screen video ad loads when its flag and the network allow, and is shown
 * from its load callback.
 */
package com.garreza.flowerwallpapers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.core.callbacks.OnAdLoaded;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppState;

public class FlowerShowDemoActivity extends Activity {
	private ImageView imageView;
	Context context;
	private FullScreenVideo fullScreenVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_activity_show_demo);
		imageView = (ImageView) findViewById(R.id.image_view);
		// The shared bitmap is read once, at creation; later changes to it are not shown.
		imageView.setImageBitmap(AppState.currentBitmap);
		context = this;

		Button setButton = (Button) findViewById(R.id.set_button);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DemoWallpaperTask().execute();
			}
		});
		if (AppState.showFullScreenVideo && AppState.isNetworkAvailable(this)) {
			try {
				fullScreenVideo = new FullScreenVideo(this,
						AppState.fullScreenVideoPlacementId);
				fullScreenVideo.loadAd();
				// The callback is registered after loadAd, and isAdLoaded is checked again before
				// showing the ad.
				fullScreenVideo.setOnAdLoadedCallback(new OnAdLoaded() {

					@Override
					public void adLoaded() {
						if (fullScreenVideo.isAdLoaded()) {
							fullScreenVideo.showAd();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	class DemoWallpaperTask extends AsyncTask<Void, Void, String> {
		/**
		 * Created per task, so each press of the set button has its own dialog.
		 */
		ProgressDialog progressDialog = new ProgressDialog(
				FlowerShowDemoActivity.this);

		DemoWallpaperTask() {
			progressDialog.setTitle("Please Wait While Setting Wallpaper");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			WallpaperManager wpm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
			// The bitmap is stretched to the wallpaper's desired minimum size, ignoring its aspect
			// ratio.
			// The desired size may be <= 0; the display's size stands in for it then.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(AppState.currentBitmap,
					wpm.getDesiredMinimumWidth() > 0 ? wpm.getDesiredMinimumWidth() : getResources().getDisplayMetrics().widthPixels,
					wpm.getDesiredMinimumHeight() > 0 ? wpm.getDesiredMinimumHeight() : getResources().getDisplayMetrics().heightPixels, true);
			// This suggests the raw desired size, not the display-size fallback used for scaling.
			wpm.suggestDesiredDimensions(wpm.getDesiredMinimumWidth(),
					wpm.getDesiredMinimumHeight());
			String result = "";
			try {
				wpm.setBitmap(resizedBitmap);
				result = getString(R.string.theme_wallpaper_has_been_set);
			} catch (IOException e) {
				e.printStackTrace();
				result = "Wallpaper not set, Try again";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			Toast.makeText(FlowerShowDemoActivity.this, result, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_other_activities, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save_to_sd:
			saveImage();
			break;
		case R.id.more_apps:
			Intent more = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/developer?id="
							+ AppState.developerId));
			startActivity(more);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Returns the absolute path, or "" on failure. An existing file with the same name is deleted
	 * first. A missing bitmap, or one that can't be written out, is a failure too.
	 */
	public static String saveBitmap(Bitmap bitmap, String path, String fileName,
			Bitmap.CompressFormat compressFormat, int quality) {
		// Same contract as the javadoc above: the results of mkdirs and delete go unchecked, and a
		// folder that can't be created shows up as FileNotFoundException.
		if (bitmap == null)
			return "";
		File dir = new File(path);
		dir.mkdirs();
		File imgFile = new File(dir, fileName);
		if (imgFile.exists())
			imgFile.delete();
		try {
			FileOutputStream out = new FileOutputStream(imgFile);
			try {
				boolean written = bitmap.compress(compressFormat, quality, out);
				out.close();
				return written ? imgFile.getAbsolutePath() : "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return "";
		}
	}

	private void saveImage() {
		// Same folder and naming as the resize screen; two saves in the same second overwrite each
		// other.
		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getString(R.string.app_name);
		String fileName = "wallpaper_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg";
		String imageUrl = saveBitmap(AppState.currentBitmap, path, fileName,
				Bitmap.CompressFormat.JPEG, 100);
		if (imageUrl.equals("")) {
			Toast.makeText(this, "Image not saved, Try again", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this,
					getString(R.string.theme_image_has_been_saved) + imageUrl, Toast.LENGTH_LONG)
					.show();
		}
	}
}
