/*
 * Builds the pages of a swipeable gallery of licensed images. The page count is the length of the
 * activity's picUrls array, and each page is a new LicenseImageFragment whose arguments hold the
 * URL, author, name and license stored at the same index of four parallel arrays.
 */
package com.beldario.appid1679.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldario.appid1679.images.LicenseImageFragment;

class MapGalleryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
  final MapGalleryActivity activity;

  public MapGalleryPagerAdapter(MapGalleryActivity activity, FragmentManager fragmentManager)
  {
    super(fragmentManager);
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return this.activity.picUrls.length;
  }

  @Override
  public Fragment getItem(int position)
  {
    // The other three arrays must be at least as long as picUrls, because position runs up to
    // picUrls.length - 1.
    Bundle bundle = new Bundle();
    bundle.putString("pic_url", this.activity.picUrls[position]);
    bundle.putString("pic_author", this.activity.picAuthors[position]);
    bundle.putString("pic_name", this.activity.picNames[position]);
    bundle.putString("pic_license", this.activity.picLicenses[position]);
    LicenseImageFragment fragment = new LicenseImageFragment();
    fragment.setArguments(bundle);
    return fragment;
  }
}
