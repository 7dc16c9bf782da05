/*
 * Opens MapGalleryActivity for one contact page, passing that fragment's picture URLs, authors,
 * link names and licenses as extras. It reads only the fragment given at construction, never the
 * clicked view, so it can be called with null.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1679.map_module.MapGalleryActivity;

class GalleryClickListener implements View.OnClickListener {
	final ContactPageFragment fragment;
	
	GalleryClickListener(ContactPageFragment activityFragment) {
		fragment = activityFragment;
	}

	@Override
	public void onClick(View v) {
		Intent galleryIntent = new Intent(fragment.pagerActivity, MapGalleryActivity.class);

		galleryIntent.putExtra("pics_urls", fragment.pictureUrls);

		galleryIntent.putExtra("pics_authors", fragment.authors);

		galleryIntent.putExtra("pics_names", fragment.picLinks);
		galleryIntent.putExtra("pics_licenses", fragment.pictureLicenses);
		fragment.pagerActivity.startActivity(galleryIntent);
	}

}
