/*
 * Full-screen picture gallery. onCreate reads parallel picture arrays and a start index from the
 * launching intent. It then builds a pager with MapGalleryPagerAdapter and moves to that index.
 * The arrays sit in package-private fields that are filled before the adapter is created with this
 * activity. On API 14 and later the action bar is hidden.
 */
package com.beldario.appid1679.map_module;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.SubActivity;

public class MapGalleryActivity extends SubActivity {

  private PagerAdapter pagerAdapter;
  private ViewPager pager;
  /**
   * Read from "pic_position"; it is 0 when the extra is absent, so the pager opens on the first
   * page.
   */
  int picPosition;
  String[] picUrls;
  String[] picAuthors;
  String[] picNames;
  String[] picLicenses;

  @Override
  public void setActionBarTitle() {
    // The title is left unchanged here.
  }

  public void openMenu() {
    super.loadLeftMenu();
  }
  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.map_gallery_activity);
    
    com.google.analytics.tracking.android.EasyTracker analytics;
	analytics  = com.google.analytics.tracking.android.EasyTracker.getInstance(this);
	analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("gallery", "loads counter", "loads", null).build());

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    picUrls = getIntent().getStringArrayExtra("pics_urls");
    picAuthors = getIntent().getStringArrayExtra("pics_authors");
    picNames = getIntent().getStringArrayExtra("pics_names");
    picLicenses = getIntent().getStringArrayExtra("pics_licenses");
    picPosition = getIntent().getIntExtra("pic_position", 0);

    pager = (ViewPager) findViewById(R.id.map_gallery_activity_pager);
    pagerAdapter = new MapGalleryPagerAdapter(this, getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    // Runs after setAdapter, so the pager already has its pages when it moves to picPosition.
    pager.setCurrentItem(picPosition);
    
    openMenu();
  }

}
