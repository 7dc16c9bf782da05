/*
 * Fills the base map screen with places. loadMapItems picks the rows by text filter, server_id or
 * map_id and stores them in mapItems. handleLocation then sorts those rows by the current location
 * into the MarkersAdapter that the list shows. Subclasses change the source by overriding
 * selectItems, and other screens can reuse the static selectPlaces. Every select closes its table
 * before returning.
 */
package com.beldario.appid1679.map_module;

import android.location.Location;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.UserTable;

import java.util.HashMap;

/**
 * The places of one map (extra "url" = map_id) on the list, online and offline tabs. A server_id
 * (extra, or a search result) narrows it to that place; the text filter searches the names.
 */
public class MapActivity extends BaseMapActivity {
  /**
   * These columns are read from both the places table and user_db, so both tables must have all of
   * them.
   */
  static final String[] COLUMNS = {"id", "server_id", "map_id", "map_name", "name", "latitude", "longitude",
      "icon_url", "more_info_url", "favorite", "recommended", "user_point"};

  /**
   * The text filter; null or "" means no filter.
   */
  public String queryText;
  public MarkersAdapter markersAdapter;

  @Override
  protected BaseAdapter getListAdapter() {
    return markersAdapter;
  }

  @Override
  protected void handleLocation(Location location, CircleView favoriteCircle, CircleSmallView favoriteSmallCircle) {
    hideFloatingButtons();
    setupRouteButton(1);
    setupSortButton(1);
    // Rebuilt from mapItems each time this runs, so it shows whatever loadMapItems last loaded.
    markersAdapter = new MarkersAdapter(this, mapListFactory.buildSortedMarkers(location, mapItems), favoriteCircle,
        favoriteSmallCircle);
    // listView may not exist yet; the adapter is still kept in markersAdapter, which
    // getListAdapter returns.
    if (listView != null) {
      listView.setAdapter(markersAdapter);
    }
  }

  @Override
  protected void bindMarkerInfo(HashMap<String, String> map, View mapInfoContainer, GoogleMap googleMap) {
    mapPanelController.showMapListInfo(map, mapInfoContainer, googleMap);
  }

  @Override
  protected void loadMapData() {
    if (mapPanelController != null) {
      mapPanelController.hide();
    }
  }

  @Override
  protected SparseArray<HashMap<String, String>> loadMapItems() {
    // An empty string counts as no search, the same as null.
    boolean isSearch = queryText != null && !queryText.equals("");
    if (textQueryLayout != null) {
      // The query bar shows only during a search, and bringToFront keeps it above the sibling
      // views.
      textQuery.setText(queryText);
      textQueryLayout.setVisibility(isSearch ? View.VISIBLE : View.GONE);
      textQueryLayout.bringToFront();
    }
    // Example: "cafe" becomes "%cafe%", which matches any name containing it, and SQLite's LIKE
    // ignores ASCII case. The rows are also kept in mapItems for handleLocation and the marker
    // layers.
    mapItems = selectItems(isSearch ? "%" + queryText + "%" : null);
    return mapItems;
  }

  SparseArray<HashMap<String, String>> selectItems(String like) {
    return selectPlaces(this, COLUMNS, mapId, serverId, like);
  }

  /**
   * The places of mapId (all when it is empty) whose names match like (null for any); with no like, a server_id
   * shows just that place. Also serves EasyMapActivity.
   */
  public static SparseArray<HashMap<String, String>> selectPlaces(BaseMapActivity activity, String[] columns, String mapId,
      String serverId, String like) {
    // A server_id narrows the result only when there is no text filter; a filter takes precedence
    // over it.
    if (like == null && serverId != null && !serverId.equals("")) {
      SparseArray<HashMap<String, String>> rows = select(new MarkersTable(activity, activity.mainDbFileName), columns, "server_id=?", serverId);
      // An own point (a long press on the map, an address found) is kept in user_db.
      return rows.size() > 0 ? rows : select(new UserTable(activity), columns, "server_id=?", serverId);
    }
    // "%" matches every name, so with no filter all places of the map are listed.
    like = like == null ? "%" : like;
    // A null or empty mapId searches the places of every map.
    if (mapId == null || mapId.equals("")) {
      return select(new MarkersTable(activity, activity.mainDbFileName), columns, "name LIKE ?", like);
    }
    return select(new MarkersTable(activity, activity.mainDbFileName), columns, "map_id=? AND name LIKE ?", mapId, like);
  }

  SparseArray<HashMap<String, String>> select(DbManager table, String where, String... args) {
    return select(table, COLUMNS, where, args);
  }

  static SparseArray<HashMap<String, String>> select(DbManager table, String[] columns, String where, String... args) {
    // Rows are ordered by id, with no grouping and no limit.
    SparseArray<HashMap<String, String>> rows = table.select(columns, where, args, null, null, "id", null);
    table.closeDatabase();
    return rows;
  }

  @Override
  public void setActionBarTitle() {
    // The title is looked up by MapHelper from the server_id extra.
    setTitle(new MapHelper().getMapName(this, getIntent().getStringExtra("server_id")));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.map_listview, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The search action opens the query dialog; all other items go to the base class.
    if (item.getItemId() == R.id.map_favorite_list_action_bar_search) {
      showQueryInputDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
