/*
 * Lists the user's favourites. It reads the rows with favorite set to 1 from the user table and
 * takes a single location reading, then MapHelper sorts the rows by that location for
 * MarkersAdapter. When there are no rows, the empty view is shown instead of the list.
 */
package com.beldario.appid1679.map_module;

import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.SubActivity;

import java.util.HashMap;

/**
 * Favourites picker, sorted like the map list; MarkersAdapter returns the tapped one as the result
 * {latitude, longitude, name, search_server_id}.
 */
public class FavoriteListActivity extends SubActivity {

  @Override
  public void setActionBarTitle() {
    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getString(R.string.default_favorite));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View content = getLayoutInflater().inflate(R.layout.favorite_list, null, false);
    // Added as mDrawer's first child, so views added to the drawer later lie above it.
    mDrawer.addView(content, 0);
    ListView list = (ListView) content.findViewById(R.id.favorite_list_listview);
    list.setEmptyView(content.findViewById(R.id.favorite_list_empty));

    DbManager userTable = new UserTable(this);
    // Only rows whose favorite column equals "1" are read. The columns cover both the list and the
    // result that is handed back.
    SparseArray<HashMap<String, String>> favorites = userTable.select(new String[] {"latitude", "longitude", "name",
        "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"}, "favorite=?", new String[] {"1"});
    userTable.closeDatabase();
    MyLocationManager locationManager = new MyLocationManager(this, "FavoriteListActivity");
    Location location = locationManager.getCurrentLocation();
    // The location is read once and the manager is disconnected right away, so the order does not
    // change as the user moves.
    locationManager.disconnect();
    // Both circle views are passed as null here, while MapActivity passes its favourite circles.
    list.setAdapter(new MarkersAdapter(this, new MapHelper(myPreferencesManager).buildSortedMarkers(location, favorites),
        null, null));
  }
}
