/*
 * Lists the trip-planner days stored in RouteTable for the current app id and rebuilds that list
 * on every onResume. The days array is shared by the list adapter, the row click handler and
 * addDay. Tapping a row opens RouteMapActivity for that day and passes on the map_trigger extra
 * this screen was started with. The menu either inserts a new day and reloads the list, or starts
 * the download or upload screen.
 */
package com.beldario.appid1679.map_module.route;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;

import java.util.HashMap;

/**
 * The trip planner: the user's route days of this app. A day opens in RouteMapActivity; the menu
 * adds a day and reaches the download and upload screens.
 */
public class RouteActivity extends SubActivity {
  ListView listView;
  /**
   * Replaced by each loadDays; the click handler looks rows up by list position, so its keys must
   * run 0..n-1 in the adapter's order.
   */
  SparseArray<HashMap<String, String>> days;
  String appId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read once; every day listed or added here is filtered or tagged with this id.
    appId = new Settings().getAppId(this);
    // The list layout goes in at index 0 of mDrawer, ahead of its other children.
    mDrawer.addView(getLayoutInflater().inflate(R.layout.route_list, mDrawer, false), 0);
    listView = (ListView) findViewById(R.id.route_list_view);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> day = days.get(position);
        // The extra named "url" carries the day's id, not a web address.
        startActivity(new Intent(RouteActivity.this, RouteMapActivity.class).putExtra("url", day.get("id"))
            .putExtra("title", day.get("name")).putExtra("map_trigger", getIntent().getStringExtra("map_trigger")));
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading here, rather than once in onCreate, also shows days changed while another screen
    // was in front.
    loadDays();
  }

  private void loadDays() {
    RouteTable routes = new RouteTable(this);
    routes.isTableExists();
    days = routes.select(new String[]{"id", "name"}, "app_id=?", new String[]{appId}, "id ASC");
    routes.closeDatabase();
    // RouteItemAdapter counts a day's points only once their table exists
    RoutePointsTable points = new RoutePointsTable(this);
    points.isTableExists();
    points.closeDatabase();
    listView.setAdapter(new RouteItemAdapter(this, days));
  }

  /** Days are named like the downloaded ones: "Day 1", "Day 2", ... */
  private void addDay() {
    ContentValues day = new ContentValues();
    // The name comes from the loaded count: with 3 days listed, the new one is "Day 4".
    day.put("name", "Day " + (days.size() + 1));
    day.put("type", "user");
    day.put("app_id", appId);
    RouteTable routes = new RouteTable(this);
    routes.insert(day);
    routes.closeDatabase();
    // Reloading shows the new row and makes days.size() include it, so the next name is numbered
    // one higher.
    loadDays();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.route_list, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.route_list_add:
        addDay();
        return true;
      case R.id.route_list_download:
        startActivity(new Intent(this, DownloadRouteActivity.class));
        return true;
      case R.id.route_list_upload:
        startActivity(new Intent(this, UploadRouteActivity.class));
        return true;
      default:
        // Any other item is left to SubActivity.
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void setActionBarTitle() {
    getSupportActionBar().setTitle(R.string.trip_planner);
  }
}
