/*
 * Fills BaseMapActivity's list and maps with the stored offers. loadMapItems reads all coupon
 * columns, newest first, into mapItems. handleLocation then builds the InvitationAdapter over
 * those items and sets it on the list when the list exists. Marker info goes to the map panel, and
 * loadMapData only hides that panel.
 */
package com.beldario.appid1679.invitation;

import android.location.Location;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.CouponTable;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.CircleSmallView;
import com.beldario.appid1679.map_module.CircleView;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

/**
 * The user's offers (coupons of user_db), newest first, on the list and the maps.
 */
public class InvitationMapActivity extends BaseMapActivity {
  InvitationAdapter adapter;

  @Override
  protected BaseAdapter getListAdapter() {
    // Stays null until handleLocation has built the adapter.
    return adapter;
  }

  @Override
  protected void handleLocation(Location location, CircleView circleView, CircleSmallView circleSmallView) {
    adapter = new InvitationAdapter(this, mapItems);
    if (listView != null) listView.setAdapter(adapter);
  }

  @Override
  protected void bindMarkerInfo(HashMap<String, String> coupon, View mapView, GoogleMap googleMap) {
    if (mapPanelController != null) mapPanelController.showMapListInfo(coupon, mapView, googleMap);
  }

  @Override
  protected void loadMapData() {
    if (mapPanelController != null) mapPanelController.hide();
  }

  /** Creates coupons when user_db lacks it, so the adapter's delete finds the table. */
  @Override
  protected SparseArray<HashMap<String, String>> loadMapItems() {
    CouponTable coupons = new CouponTable(this);
    coupons.isTableExists();
    // Sorting by _id DESC puts the highest ids, the last inserted, first.
    mapItems = coupons.select(coupons.ALL_COLUMNS, "_id DESC");
    coupons.closeDatabase();
    return mapItems;
  }

  public void reloadCoupons() {
    refreshMapViews();
  }

  @Override
  public void setActionBarTitle() {
    getSupportActionBar().setTitle(R.string.offers);
  }
}
