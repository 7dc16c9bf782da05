/*
 * Map screen of the user's favourite markers, read from the user table across all maps.
 * loadMapItems fills the inherited mapItems with rows marked as favourites after checking the
 * sqlite version recorded in the main database. Each location update builds a FavoriteRouteAdapter
 * from those items and the location and attaches it to the list view, and onResume rebuilds its
 * markers with the stored location.
 */
package com.beldario.appid1679.map_module.route;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.database.VersionTable;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.CircleSmallView;
import com.beldario.appid1679.map_module.CircleView;

import java.util.HashMap;

public class FavoriteRouteMapActivity extends BaseMapActivity {
    final String logTag = "FavoriteRouteMapAc-ty";
    private FavoriteRouteAdapter routeAdapter;
    private Location lastLocation;
    public final String editMode = "Editable";

    public FavoriteRouteMapActivity() {
        // Sets the inherited map mode at construction, before the base class's lifecycle callbacks
        // run.
        mapType = "Editable";
    }

    @Override
    protected BaseAdapter getListAdapter() {
        // Null until the first location update that finds favourites, since only handleLocation
        // creates the adapter.
        return routeAdapter;
    }

    @Override
    protected void handleLocation(Location location, CircleView currentPositionCircle, CircleSmallView currentPositionSmallCircle) {
        // Stored before the adapter is built, so onResume always has a location when routeAdapter
        // exists.
        lastLocation = location;
        Log.d(logTag, "data.size()= " + mapItems.size());
        if (mapItems != null && mapItems.size() > 0) {
            hideFloatingButtons();
            setupRouteButton(1);
            // Each update builds a fresh adapter and swaps it onto the list.
            routeAdapter = new FavoriteRouteAdapter(this, mapListFactory.buildSortedMarkers(location, mapItems), easyTracker);
            if (listView != null)
                listView.setAdapter(routeAdapter);
        }
    }

    @Override
    protected void bindMarkerInfo(HashMap<String, String> pin, View infoView, GoogleMap googleMap) {
        // Pin details go to the map panel; with no panel controller the tap shows nothing.
        if (mapPanelController != null)
            mapPanelController.showFavoriteInfo(pin);
    }

    @Override
    protected void loadMapData() {
        // Loading map data here only hides the panel; the markers themselves come from
        // loadMapItems.
        if (mapPanelController != null)
            mapPanelController.hide();
    }

    @Override
    protected SparseArray<HashMap<String, String>> loadMapItems() {
        DbManager versionTable = new VersionTable(this, mainDbFileName);
        int sqliteVersion = 0;
        // A missing version table or an empty row leaves sqliteVersion at 0; a non-numeric value makes
        // Integer.valueOf throw.
        if (versionTable.isTableExists()) {
            SparseArray<HashMap<String, String>> version = versionTable.select(new String[]{"sqlite"});
            if (version != null && version.size() != 0) {
                sqliteVersion = Integer.valueOf(version.get(0).get("sqlite"));
            }
        }
        versionTable.closeDatabase();

        String[] columns;
        if (sqliteVersion > 1) {
            columns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "descriptionAuthor", "website", "ratingPlus", "ratingMinus", "author"};
        } else {
            columns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"};
        }
        DbManager userTable = new UserTable(this);
        // Returns only rows whose favorite column is "1", ordered by id and with no map filter, so
        // favourites from every map appear together.
        mapItems = userTable.select(
                new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id",
                        "map_id", "map_name"}, "favorite=?", new String[]{"1"}, null, null, "id", null);
        userTable.closeDatabase();
        return mapItems;
    }

    @Override
    public void setActionBarTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A supplied title is not applied by this method; only a missing one gets the default
        // favourite title.
        if (title == null){
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        if (routeAdapter != null) {
            // Re-sorts the same mapItems against the stored location each time the activity
            // returns to the foreground.
            routeAdapter.setMarkers(mapListFactory.buildSortedMarkers(lastLocation, mapItems));
        }
    }
}
