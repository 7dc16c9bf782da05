/*
 * Shows the images passed in the launching intent as a grid and counts each screen load as an
 * analytics event. The four string arrays are read as extras and handed unchanged to
 * ImagesGridAdapter.
 */
package com.beldario.appid1679.images;

import android.os.Bundle;
import android.widget.GridView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.SubActivity;

public class ImagesGridViewActivity extends SubActivity{
    final String logTag = "ImagesGridViewActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_grid_activity);
		super.loadLeftMenu();
        
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("image grid", "loads counter", "loads", null).build());

		GridView gridView = (GridView) findViewById(R.id.images_grid_activity_grid);
        String[] urls = getIntent().getStringArrayExtra("pics_urls");
        String[] authors = getIntent().getStringArrayExtra("pics_authors");
        String[] names = getIntent().getStringArrayExtra("pics_names");
        String[] licenses = getIntent().getStringArrayExtra("pics_licenses");

        // With no URLs the grid gets no adapter and stays empty.
        if (urls != null && urls.length > 0) {
            gridView.setAdapter(new ImagesGridAdapter(this, urls, authors, names, licenses));
        }
    }

	/**
	 * Left empty, so this screen sets no title of its own.
	 */
	@Override
	public void setActionBarTitle() {
	}
}
