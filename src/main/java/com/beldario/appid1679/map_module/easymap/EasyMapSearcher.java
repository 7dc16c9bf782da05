package com.beldario.appid1679.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.AddressTable;
import com.beldario.appid1679.database.AddressVirtualTable;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.EasySearchHistoryTable;
import com.beldario.appid1679.database.EasySearchTable;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.MarkersVirtualTable;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main map's search. An empty query shows the history. Otherwise the steps run in turn: maps
 * by name, places, stored addresses, then Bing online with Yandex as its fallback. After each step
 * the results so far are saved to easy_search and the list is shown from there.
 */
public class EasyMapSearcher {
  /** Step reached by the running search: 1 maps, 2 places, 3 addresses, 4 Bing, 5 Yandex, 6 parsing. */
  static final int IDLE = 7;
  static final String LIMIT = "10";
  static final String[] PLACE_COLUMNS = {"name", "latitude", "longitude", "server_id"};

  final EasyMapActivity activity;
  // Saved on a worker thread while the UI thread adds to it.
  final List<MapPoint> results = new CopyOnWriteArrayList<MapPoint>();
  int searchLevel = IDLE;
  String query = "";
  private AsyncTask step;

  EasyMapSearcher(EasyMapActivity activity) {
    this.activity = activity;
  }

  /** Starts a new search; the step still running for the previous query is dropped. */
  void search(String text) {
    if (step != null) {
      step.cancel(false);
    }
    query = text;
    results.clear();
    if (text.equals("")) {
      searchLevel = IDLE;
      start(new HistoryTask(this));
    } else {
      searchLevel = 1;
      start(new MapSearchTask(this, text));
    }
  }

  private void start(AsyncTask task) {
    step = task;
    task.execute(new Void[0]);
  }

  void onMapsFound(String text) {
    searchLevel = 2;
    start(new MarkersTask(this, text));
  }

  void onMarkersFound(String text) {
    searchLevel = 3;
    start(new AddressesTask(this, text));
  }

  void requestFallback() {
    searchLevel = 5;
    step = activity.requestGeocoder(query, 0);
  }

  /** engine: 0 Yandex, 1 Bing. A failed Bing request falls back to Yandex. */
  public void handleSearchResult(String json, int engine) {
    if (engine == 1 && json == null) {
      requestFallback();
      return;
    }
    searchLevel = 6;
    start(new ParseAddressTask(this, json, engine));
  }

  /** Replaces the saved results with the current ones; the addresses step then goes online. */
  void showResults(boolean notifyActivity) {
    if (searchLevel == 3) {
      searchLevel = 4;
      step = activity.requestGeocoder(query, 1);
    } else if (searchLevel == 6) {
      searchLevel = IDLE;
    }
    EasySearchTable table = new EasySearchTable(activity);
    table.createTableIfNotExists();
    table.delete();
    table.closeDatabase();
    new SaveTask(this, notifyActivity || searchLevel == IDLE).execute(new Void[0]);
  }

  void onResultsSaved() {
    EasySearchTable table = new EasySearchTable(activity);
    SparseArray<HashMap<String, String>> rows = table.select(table.ALL_COLUMNS, "_id");
    table.closeDatabase();
    LinearLayout list = (LinearLayout) activity.findViewById(R.id.easy_map_search_results);
    list.removeAllViews();
    for (int i = 0; i < rows.size(); i++) {
      HashMap<String, String> row = rows.get(i);
      addRow(list, row.get("name"), row.get("address")).setOnClickListener(new ResultClickListener(this,
          row.get("name"), row.get("address"), row.get("server_id"), row.get("map_id"), row.get("latitude"), row.get("longitude")));
    }
    if (rows.size() == 0 && searchLevel == IDLE && !query.equals("")) {
      addRow(list, activity.getString(R.string.easy_map_nothing_found), "");
    }
    list.setVisibility(list.getChildCount() > 0 ? View.VISIBLE : View.GONE);
  }

  private View addRow(LinearLayout list, String title, String address) {
    View row = LayoutInflater.from(activity).inflate(R.layout.easy_map_search_item, list, false);
    ((TextView) row.findViewById(R.id.easy_map_search_item_title)).setText(title);
    ((TextView) row.findViewById(R.id.easy_map_search_item_address)).setText(address);
    list.addView(row);
    return row;
  }

  /** Puts the pick first in the history and shows it on the map. */
  void selectResult(String title, String address, String serverId, String mapId, String lat, String lon) {
    EasySearchHistoryTable history = new EasySearchHistoryTable(activity);
    history.createTableIfNotExists();
    history.delete("name=? AND address=?", new String[] {title, address});
    ContentValues values = new ContentValues();
    values.put("name", title);
    values.put("address", address);
    values.put("server_id", serverId);
    values.put("latitude", lat);
    values.put("longitude", lon);
    values.put("map_id", mapId);
    history.insert(values);
    history.closeDatabase();
    activity.showSearchResult(title, address, serverId, mapId, Double.parseDouble(lat), Double.parseDouble(lon));
  }

  SparseArray<HashMap<String, String>> searchMarkers(String text, MarkersVirtualTable table) {
    return table.select(PLACE_COLUMNS, "markers_virtual MATCH ?", new String[] {text + "*"}, null, null, null, LIMIT);
  }

  SparseArray<HashMap<String, String>> searchMarkersOtherLanguages(String text, MarkersVirtualTable table) {
    return like(table, PLACE_COLUMNS, "name", text);
  }

  SparseArray<HashMap<String, String>> searchMarkersTable(String text, MarkersTable table) {
    return like(table, PLACE_COLUMNS, "name", text);
  }

  SparseArray<HashMap<String, String>> searchAddressesVirtual(String text, AddressVirtualTable table) {
    return table.select(new String[] {"name", "msa_address", "latitude", "longitude", "server_id"},
        "addr_search_virtual MATCH ?", new String[] {text + "*"}, null, null, null, LIMIT);
  }

  SparseArray<HashMap<String, String>> searchAddresses(String text) {
    AddressTable table = new AddressTable(activity, activity.mainDbFileName);
    SparseArray<HashMap<String, String>> rows = like(table, new String[] {"name", "address", "latitude", "longitude"}, "address", text);
    table.closeDatabase();
    for (int i = 0; i < rows.size(); i++) {
      rows.get(i).put("msa_address", rows.get(i).get("address"));
    }
    return rows;
  }

  /** LIKE is case-blind for ASCII only, so the capitalised spelling is matched too. */
  private SparseArray<HashMap<String, String>> like(DbManager table, String[] columns, String column, String text) {
    String capitalised = text.substring(0, 1).toUpperCase() + text.substring(1);
    return table.select(columns, column + " LIKE ? OR " + column + " LIKE ?",
        new String[] {"%" + text + "%", "%" + capitalised + "%"}, null, null, null, LIMIT);
  }
}
