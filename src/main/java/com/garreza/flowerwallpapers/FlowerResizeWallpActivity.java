/*
 * Shows one numbered wallpaper in a crop view and lets the user step through the images, preview,
 * set, share or save. The starting index comes from the "image_key" extra. loadCurrentImage turns
 * that index into an image URL and stores the loaded bitmap in AppState.currentBitmap, the shared
 * bitmap that every other action reads. Preview and set replace that bitmap with the current crop;
 * share and save write it out as a JPEG into a folder named after the app. A StartApp ad loads on
 * create and is shown when its flag and the network allow.
 */
package com.garreza.flowerwallpapers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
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
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppState;
import unnamed.ImageLoader;

public class FlowerResizeWallpActivity extends Activity implements
		View.OnClickListener {
	CropImageView cropImageView;
	private Button setButton;
	private Button previewButton;
	private Button shareButton;
	private Button leftButton;
	private Button rightButton;
	private int currentIndex;
	private ImageLoader imageLoader;
	/**
	 * Built with this activity at field initialisation; onResume and onPause pass the lifecycle on
	 * to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_activity_resize_wallp);
		startAppAd.loadAd();
		if(AppState.showStartAppAd && AppState.isNetworkAvailable(this)){
			try {
				startAppAd.showAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Gives -1 when the extra is missing, which leads to image number 0 in the URL.
		currentIndex = getIntent().getIntExtra("image_key", -1);
		imageLoader = new ImageLoader(this);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		previewButton = (Button) findViewById(R.id.preview_button);
		setButton = (Button) findViewById(R.id.set_button);
		shareButton = (Button) findViewById(R.id.share_button);
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		
		loadCurrentImage();
		
		previewButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void loadCurrentImage() {
		// The index is zero-based and the file numbers are one-based: index 0 loads
		// flowers_hd_1.jpg. The loaded bitmap replaces the shared one, so share and save use the
		// uncropped image until preview or set stores a crop.
		String imageUrl = "http://www.wallpapers.example/Wallpapers/FlowerWallpapers/flowers_hd_" + (currentIndex + 1) + ".jpg";
		try {
			AppState.currentBitmap = imageLoader.loadBitmap(imageUrl);
			cropImageView.setImageBitmap(AppState.currentBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Can't set Image, Please try other", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareImage() {
		if (!AppState.isNetworkAvailable(this)) {
			Toast.makeText(
					this,
					"Network is not available! Please, check your network connection and try again!",
					Toast.LENGTH_LONG).show();
		} else {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getString(R.string.app_name);
			String fileName = "wallpaper_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
					+ ".jpg";
			String imageUrl = saveBitmap(AppState.currentBitmap, path,
					fileName, Bitmap.CompressFormat.JPEG, 100);
			// An empty string is saveBitmap's failure signal.
			if (imageUrl.equals("")) {
				Toast.makeText(this, "Image not saved, Try again", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + imageUrl));
			startActivity(Intent.createChooser(intent, "Share image"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.preview_button:
			// The crop is stored before starting the preview, because FlowerShowDemoActivity shows
			// AppState.currentBitmap. The request code is 1.
			AppState.currentBitmap = cropImageView.getCroppedImage();
			Intent intent = new Intent(this, FlowerShowDemoActivity.class);
			intent.putExtra("image_key", currentIndex);
			startActivityForResult(intent, 1);
			break;
		case R.id.set_button:
			new ResizeWallpaperTask().execute();
			break;
		case R.id.share_button:
			shareImage();
			break;
		// Left and right wrap around. With imageCount 10, left from 0 goes to 9 and right from 9
		// goes to 0.
		case R.id.left_button:
			if (currentIndex > 0) {
				--currentIndex;
			} else {
				currentIndex = AppState.imageCount - 1;
			}
			loadCurrentImage();
			break;
		case R.id.right_button:
			if (currentIndex < AppState.imageCount - 1) {
				++currentIndex;
			} else {
				currentIndex = 0;
			}
			loadCurrentImage();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}
	
	class ResizeWallpaperTask extends AsyncTask<Void, Void, String> {
		/**
		 * Each task gets its own dialog, because every button press creates and executes a new
		 * task.
		 */
		ProgressDialog progressDialog = new ProgressDialog(FlowerResizeWallpActivity.this);
		
		ResizeWallpaperTask() {
			progressDialog.setTitle("Please Wait While Setting Wallpaper");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			// This overwrites the shared bitmap with the current crop, so later save and share
			// actions use the cropped image. The view is read here, on the UI thread.
			AppState.currentBitmap = cropImageView.getCroppedImage();
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			WallpaperManager wpm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
			// createScaledBitmap stretches to the exact target size and does not keep the aspect
			// ratio.
			// The desired size may be <= 0; the display's size stands in for it then.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(AppState.currentBitmap,
					wpm.getDesiredMinimumWidth() > 0 ? wpm.getDesiredMinimumWidth() : getResources().getDisplayMetrics().widthPixels,
					wpm.getDesiredMinimumHeight() > 0 ? wpm.getDesiredMinimumHeight() : getResources().getDisplayMetrics().heightPixels, true);
			// This passes the raw desired size, not the display-size fallback used for scaling
			// above.
			wpm.suggestDesiredDimensions(wpm.getDesiredMinimumWidth(),
					wpm.getDesiredMinimumHeight());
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
			// This calls AsyncTask's onPostExecute directly from the helper before dismissing the
			// dialog and showing the result.
			super.onPostExecute(result);
			progressDialog.dismiss();
			Toast.makeText(FlowerResizeWallpActivity.this, result, Toast.LENGTH_SHORT).show();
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
					Uri.parse("https://play.google.com/store/apps/developer?id=" + AppState.developerId));
			startActivity(more);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Returns the absolute path, or "" on failure. Any existing file with the same name is deleted
	 * first. A missing bitmap, or one that can't be written out, is a failure too.
	 */
	public static String saveBitmap(Bitmap bitmap, String path, String fileName, Bitmap.CompressFormat compressFormat, int quality) {
		// The results of mkdirs and delete are not checked. A folder that can't be created shows
		// up as a FileNotFoundException when the stream is opened.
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
				// compress returns false when it can't encode, and that also gives "". The stream
				// is closed before the path is returned.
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
		// The name has one-second resolution, so two saves in the same second get the same name,
		// and saveBitmap deletes the earlier file.
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
		String fileName = "wallpaper_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg";
		String imageUrl = saveBitmap(AppState.currentBitmap, path, fileName, Bitmap.CompressFormat.JPEG, 100);
		if (imageUrl.equals("")) {
			Toast.makeText(this, "Image not saved, Try again", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.theme_image_has_been_saved) + imageUrl, Toast.LENGTH_LONG).show();
		}
	}
}
