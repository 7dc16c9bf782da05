/*
 * Displays one zoomable image inside the drawer layout from SubActivity, taking the image address
 * and an optional link from the launching intent. The image address is remembered in preferences,
 * so a relaunch without one shows the last image. A link, when present, turns on a round button
 * that opens it. Universal Image Loader downloads the picture while a progress bar spins, and
 * PhotoViewAttacher adds pinch zoom to the same ImageView.
 */
package com.beldario.appid1679.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.map_module.CircleView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity{
    final String logTag = "ImageActivity";

	ProgressBar progressBar;
	PhotoViewAttacher attacher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.image, null, false);
		mDrawer.addView(contentView, 0);
		
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
		
		ImageView imageView = (ImageView) findViewById(R.id.image_image);

		String picUrl = getIntent().getStringExtra("url");
		// A non-empty "url" extra overwrites the saved value; otherwise the previous one is read
		// back. If that is also null or empty, nothing is loaded below.
		if (picUrl != null && !picUrl.equals("")) {
			myPreferencesManager.saveStringPreferences("image_activity_pic_url", picUrl);
		} else {
			picUrl = myPreferencesManager.loadStringPreferences("image_activity_pic_url");
		}

		CircleView browserButton = (CircleView) findViewById(R.id.image_circle);
		final String clickUrl = getIntent().getStringExtra("click_url");
		Log.d(logTag, "click url = " + clickUrl);
		// The button only appears for a non-empty "click_url". It is tinted with the title colour
		// from ColorsManager and hands the address to IntentChooser with the "site" type.
		if (clickUrl != null && !clickUrl.equals("")) {
			final ColorsManager colorsManager = new ColorsManager(this);
			int titleColor = colorsManager.getTitleColor();

			browserButton.setIcon(getResources().getDrawable(R.drawable.ic_open_in_browser_white_24dp));
			browserButton.setCircleBackGround(titleColor);

			browserButton.setVisibility(View.VISIBLE);
			browserButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(logTag, "click");
			        new IntentChooser(ImageActivity.this, "site", clickUrl, null);
				}
			});
		} else {
			browserButton.setVisibility(View.GONE);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
		Log.d(logTag, "pic url= " + picUrl);
		if (picUrl != null && !picUrl.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// ImageLoader is a process-wide singleton, so the default configuration is applied
			// only the first time any screen needs it.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			// Disk caching lets a repeat visit show the image without downloading it again. Every
			// outcome except start hides the spinner and calls attacher.update, so the zoom matrix
			// is recalculated for the drawable now in the view.
			imageLoader.displayImage(picUrl, imageView, new DisplayImageOptions.Builder().cacheOnDisk(true).build(), new ImageLoadingListener() {
		    	
		        @Override
		        public void onLoadingStarted(String imageUri, View view) {
		    		progressBar.setVisibility(View.VISIBLE);
		        }
		 
		        @Override
		        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		    		progressBar.setVisibility(View.GONE);
		    		attacher.update();
		        }
		 
		        @Override
		        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    		progressBar.setVisibility(View.GONE);
		    		attacher.update();
		        }
		 
		        @Override
		        public void onLoadingCancelled(String imageUri, View view) {
		    		progressBar.setVisibility(View.GONE);
		    		attacher.update();
		        }
		    });
		}
	    // The attacher wraps the ImageView whether or not a URL was found. CENTER_CROP fills the
	    // view and trims the overflow on one axis.
	    attacher = new PhotoViewAttacher(imageView);
	    attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    attacher.update();
	}

	@Override
	public void setActionBarTitle() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getIntent().getStringExtra("title"));
		}

	}
}
