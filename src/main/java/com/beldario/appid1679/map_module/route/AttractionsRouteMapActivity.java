/*
 * Map screen showing the markers of one map, chosen by the type_id intent extra, with an optional
 * saved search that filters marker names. loadMapItems fills the inherited mapItems from the main
 * database. Each location update then builds a FavoriteRouteAdapter from those items and the
 * location and attaches it to the list view. The last location is kept so onResume can rebuild the
 * adapter's markers without waiting for a new fix, and the options menu adds a search action that
 * opens the base class's query dialog.
 */
package com.beldario.appid1679.map_module.route;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.CircleSmallView;
import com.beldario.appid1679.map_module.CircleView;

import java.util.HashMap;

public class AttractionsRouteMapActivity extends BaseMapActivity {
    final String logTag = "AttractionsRouteMapA";
    public FavoriteRouteAdapter routeAdapter;
    private Location lastLocation;
    public final String editMode = "Editable";
    public final boolean searchEnabled = true;
    /**
     * Saved search text; null or empty shows every marker of the map, any other value filters by
     * name and shows the query bar with the text.
     */
    public String searchText = null;

    public AttractionsRouteMapActivity() {
        // Sets the inherited map mode at construction, before any lifecycle callback of the base
        // class can read it.
        mapType = "Editable";
    }

    @Override
    protected BaseAdapter getListAdapter() {
        // Null until the first location update that finds markers, because only handleLocation
        // creates the adapter.
        return routeAdapter;
    }

    @Override
    protected void handleLocation(Location location, CircleView currentPositionCircle, CircleSmallView currentPositionSmallCircle) {
        // Stored before the adapter is built, so whenever routeAdapter exists onResume has a
        // location to rebuild it with.
        lastLocation = location;
        Log.d(logTag, "data.size()= " + mapItems.size());
        if (mapItems != null && mapItems.size() > 0) {
            hideFloatingButtons();
            setupRouteButton(1);
            // A new adapter is created on every update and replaces the previous one on the list,
            // rather than updating it in place.
            routeAdapter = new FavoriteRouteAdapter(this, mapListFactory.buildSortedMarkers(location, mapItems), easyTracker);
            if (listView != null)
                listView.setAdapter(routeAdapter);
        }
    }

    @Override
    protected void bindMarkerInfo(HashMap<String, String> pin, View infoView, GoogleMap googleMap) {
        if (mapPanelController != null)
            mapPanelController.showFavoriteInfo(pin);
    }

    @Override
    protected void loadMapData() {
        if (mapPanelController != null)
            mapPanelController.hide();
    }

    @Override
    protected SparseArray<HashMap<String, String>> loadMapItems() {
        //читаем результат сохраненного поиска
        boolean isSearch = false;
        if (searchText != null && !searchText.equals("")) {
            if (textQuery != null && textQueryLayout != null) {
                textQuery.setText(searchText);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();
            }
            isSearch = true;
        } else if (textQueryLayout != null) {
            textQueryLayout.setVisibility(View.GONE);
        }
        String mapId = "";
        // The map is found by type_id; when MapList has no row for it, mapId stays empty and the
        // marker query below runs with an empty map_id.
        String typeId = getIntent().getStringExtra("type_id");
        MapList mapListTable = new MapList(this, mainDbFileName);
        SparseArray<HashMap<String, String>> mapListItems = mapListTable.select(new String[]{"map_id"}, "type_id=?", new String[]{typeId});
        mapListTable.closeDatabase();
        if (mapListItems.size() > 0) {
            mapId = mapListItems.get(0).get("map_id");
        }
        MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
        String[] columns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"};

        if (isSearch) {
            // isSearch implies non-empty text, so substring(0, 1) cannot fail. For "park" the
            // patterns are %park% and %Park%; SQLite's LIKE ignores case only for ASCII letters,
            // so the second pattern catches a capitalised first letter in other scripts such as
            // Cyrillic.
            String capitalised = searchText.substring(0, 1).toUpperCase() + searchText.substring(1);
            mapItems = markersTable.select(columns, "map_id=? AND (name LIKE ? OR name LIKE ?)", new String[]{mapId, "%" + searchText + "%", "%" + capitalised + "%"}, null, null, "id", null);
        } else {
            // Without a search, every marker of the map is returned, ordered by id.
            mapItems = markersTable.select(columns, "map_id=?", new String[]{mapId}, null, null, "id", null);
        }
        markersTable.closeDatabase();
        return mapItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.map_favorite_list_action_bar_search:
                // Returning true consumes the event so the base class does not handle the search
                // item again.
                super.showQueryInputDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        if (routeAdapter != null) {
            // Re-applies the stored location to the current mapItems each time the activity
            // returns to the foreground.
            routeAdapter.setMarkers(mapListFactory.buildSortedMarkers(lastLocation, mapItems));
        }
    }

    @Override
    public void setActionBarTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Only the missing-title case is handled: the default favourite title is set, and a
        // supplied title is not applied by this method.
        if (title == null){
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
