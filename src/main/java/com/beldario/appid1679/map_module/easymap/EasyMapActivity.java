package com.beldario.appid1679.map_module.easymap;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.MapActivity;
import com.beldario.appid1679.map_module.CircleSmallView;
import com.beldario.appid1679.map_module.CircleView;
import com.beldario.appid1679.map_module.MarkersAdapter;
import com.beldario.appid1679.map_module.RoutingHelper;
import com.beldario.appid1679.network.Helper;
import com.beldario.appid1679.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1679.network.address_search.AddressBingSearchService;
import com.beldario.appid1679.network.address_search.AddressYandexSearchRequest;
import com.beldario.appid1679.network.address_search.AddressYandexSearchService;
import com.beldario.appid1679.start.PopUpActivity;
import com.beldario.appid1679.start.StartActivity;
import com.beldario.appid1679.start.TouristOrResidentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;
import java.util.Locale;

import retrofit.client.Response;

/**
 * The main map: the places of the content database (or of one map) as list, online and offline
 * map, with its own search bar and directions in the right drawer.
 */
public class EasyMapActivity extends BaseMapActivity {
  static final String[] COLUMNS = {"id", "name", "latitude", "longitude", "icon_url", "server_id", "more_info_url",
      "favorite", "map_id", "map_name", "recommended", "address"};

  /** Left false: the places shown keep their map_id, so their page opens among that map's places. */
  public boolean ignoreMapId;
  public MarkersAdapter mapListAdapter;
  public String easyMapId;
  public String selectedMapId;
  public EasyMapSearcher searchHandler;
  RoutingHelper routingHelper;
  /** A picked address, shown alone instead of the places. */
  HashMap<String, String> searchPoint;
  private final SpiceManager[] spiceManagers = new SpiceManager[2];

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    searchHandler = new EasyMapSearcher(this);
    // The search bar goes on top, the tabs below it.
    getLayoutInflater().inflate(R.layout.easy_map_search, mainLayout);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.map_switcher_layout).getLayoutParams();
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    params.addRule(RelativeLayout.BELOW, R.id.easy_map_search_bar);
    final EditText field = (EditText) findViewById(R.id.easy_map_search_field);
    field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        startSearch(v.getText().toString().trim());
        return true;
      }
    });
    field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && field.getText().length() == 0) {
          startSearch("");
        }
      }
    });
    mDrawer.addView(getLayoutInflater().inflate(R.layout.easy_map_routing, mDrawer, false));
    ((CheckBox) findViewById(R.id.easy_map_routing_car)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        setupRouting();
      }
    });
    setupRouting();
    if (savedInstanceState == null && getIntent().getBooleanExtra("is_need_start_activity", false)) {
      // A normal launch (not a re-create, as on rotation): the visitor profile until it is set, else the popup until "don't show";
      // over them the server's settings are checked for new content.
      if (!myPreferencesManager.loadBooleanPreferences("is_invitation_set")) {
        startActivity(new Intent(this, TouristOrResidentActivity.class));
      } else if (!myPreferencesManager.loadBooleanPreferences(PopUpActivity.dontShowKey)) {
        startActivity(new Intent(this, PopUpActivity.class));
      }
      startActivity(new Intent(this, StartActivity.class));
    }
  }

  /** A change of foot/car starts the route form anew. */
  private void setupRouting() {
    Button start = (Button) findViewById(R.id.easy_map_routing_start);
    Button end = (Button) findViewById(R.id.easy_map_routing_end);
    start.setText(R.string.routing_from);
    end.setText(R.string.routing_to);
    routingHelper = new RoutingHelper(this, easyTracker, myPreferencesManager, locationManager,
        ((CheckBox) findViewById(R.id.easy_map_routing_car)).isChecked(), start, end,
        (Button) findViewById(R.id.easy_map_routing_go));
  }

  private void startSearch(String text) {
    findViewById(R.id.easy_map_search_progress).setVisibility(View.VISIBLE);
    searchHandler.search(text);
  }

  void onSearchSaved() {
    findViewById(R.id.easy_map_search_progress).setVisibility(View.GONE);
    searchHandler.onResultsSaved();
  }

  /** Starts a geocoder request (engine 0 Yandex, 1 Bing); returns the task when it is one. */
  AsyncTask requestGeocoder(String query, int engine) {
    Location location = locationManager.getCurrentLocation();
    String lat = location != null ? String.valueOf(location.getLatitude()) : myPreferencesManager.loadStringPreferences("latitude_center");
    String lon = location != null ? String.valueOf(location.getLongitude()) : myPreferencesManager.loadStringPreferences("longitude_center");
    String lang = Locale.getDefault().toString();
    AddressBingSearchRequest bing = new AddressBingSearchRequest(query, lat + "," + lon);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (spiceManagers[engine] == null) {
        spiceManagers[engine] = new SpiceManager(engine == 1 ? AddressBingSearchService.class : AddressYandexSearchService.class);
        spiceManagers[engine].start(this);
      }
      if (engine == 1) {
        spiceManagers[1].execute(bing, new BingCallback(this));
      } else {
        spiceManagers[0].execute(new AddressYandexSearchRequest(query, lat, lon, lang), new YandexCallback(this));
      }
      return null;
    }
    String url = engine == 1 ? bing.getUrl() : new AddressYandexSearchRequest(query, lat, lon, lang).getUrl();
    MyTaskGet task = new MyTaskGet(this, engine == 1 ? "EasyMapActivity_Bing" : "EasyMapActivity_Yandex");
    task.execute(url);
    return task;
  }

  void handleAddressResponse(Response response, int engine) {
    searchHandler.handleSearchResult(new Helper().getBodyString(response), engine);
  }

  /** Shows a picked search result: a map's places, or one place or address on the map. */
  void showSearchResult(String name, String address, String id, String resultMapId, double lat, double lon) {
    EditText field = (EditText) findViewById(R.id.easy_map_search_field);
    field.setText(name);
    field.clearFocus();
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
    findViewById(R.id.easy_map_search_results).setVisibility(View.GONE);
    if (id.equals("") && lat == 0) {
      showPoints(resultMapId);
      refreshPoints();
      return;
    }
    prepareMapChange();
    // A place carries no address; a stored address keeps its own id and is shown by its coordinates.
    if (!id.equals("") && address.equals("")) {
      serverId = id;
    } else {
      searchPoint = new HashMap<String, String>();
      searchPoint.put("name", name);
      searchPoint.put("address", address);
      searchPoint.put("latitude", String.valueOf(lat));
      searchPoint.put("longitude", String.valueOf(lon));
      searchPoint.put("server_id", "");
    }
    if (mapTrigger.equals("list")) {
      loadMapItems();
      restoreMapTrigger();
    } else {
      refreshMapViews();
    }
  }

  /** Drops the shown place, the picked result and the info panel before other places are shown. */
  public void prepareMapChange() {
    mapPanelController.hide();
    selectedMarker = null;
    serverId = null;
    searchPoint = null;
    needMapCenter = true;
  }

  public void loadEasyMap() {
    mapId = easyMapId;
    refreshPoints();
  }

  public void loadSelectedMap() {
    mapId = selectedMapId;
    refreshPoints();
  }

  public void showPoints(String itemUrl) {
    prepareMapChange();
    mapId = itemUrl;
  }

  public void refreshPoints() {
    refreshMapViews();
  }

  /** Back to the places of all maps. */
  public void resetList() {
    prepareMapChange();
    mapId = null;
  }

  public void reloadList() {
    loadMapItems();
    handleLocation(locationManager.getCurrentLocation(), null, null);
  }

  public void setupExtraButton(int mode) {
    setupRouteButton(mode);
  }

  /** Draws the route on the offline map once the graph of that mode is loaded (6 s at most). */
  public void showRoute(String routingType, final double startLat, final double startLng, final double endLat, final double endLng) {
    if (!mapTrigger.equals("offline_map")) {
      mapTrigger = "offline_map";
      showSelectedFragment();
    }
    offlineMapFragment.startGraphLoading(routingType);
    new Thread(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < 6 && !offlineMapFragment.isGraphReady(); i++) {
          SystemClock.sleep(1000);
        }
        offlineMapFragment.reloadRoute(startLat, startLng, endLat, endLng);
      }
    }).start();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK || data == null) {
      return;
    }
    if (requestCode == 6546) {
      showRoute(data.getStringExtra("routingType"), data.getDoubleExtra("startLat", 0), data.getDoubleExtra("startLng", 0),
          data.getDoubleExtra("endLat", 0), data.getDoubleExtra("endLng", 0));
    }
    double lat = data.getDoubleExtra("latitude", 0);
    double lon = data.getDoubleExtra("longitude", 0);
    if (requestCode == 464) {
      routingHelper.setStartCoordinates(lat, lon);
      routingHelper.setStartText(data.getStringExtra("name"));
    }
    if (requestCode == 741) {
      routingHelper.setEndCoordinates(lat, lon);
      routingHelper.setEndText(data.getStringExtra("name"));
    }
  }

  /** Unzips an archive that finished downloading. */
  public void onOfflineMapMissing() {
    unzipOfflineMap();
  }

  /** The progress bar shows while the offline map is still downloading. */
  public void refreshOfflineMapState() {
    boolean running = false;
    long id = downloadHelper.getEnqueue(0);
    if (id != 0) {
      Cursor cursor = downloadHelper.getDownloadManager().query(new DownloadManager.Query().setFilterById(id)
          .setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
      running = cursor != null && cursor.moveToFirst();
      if (cursor != null) {
        cursor.close();
      }
    }
    findViewById(R.id.map_indeterminate_bar).setVisibility(running ? View.VISIBLE : View.GONE);
  }

  /** The offline map is there: the download is over (the offline tab itself asks for the purchase). */
  public void onOfflineMapExists() {
    findViewById(R.id.map_indeterminate_bar).setVisibility(View.GONE);
  }

  public void onDownloadStarted() {
    findViewById(R.id.map_indeterminate_bar).setVisibility(View.VISIBLE);
  }

  @Override
  protected BaseAdapter getListAdapter() {
    return mapListAdapter;
  }

  @Override
  protected void handleLocation(Location location, CircleView circle, CircleSmallView smallCircle) {
    mapListAdapter = new MarkersAdapter(this, mapListFactory.buildSortedMarkers(location, mapItems), circle, smallCircle);
    if (listView != null) {
      listView.setAdapter(mapListAdapter);
    }
    hideFloatingButtons();
    setupSortButton(1);
    setupRouteButton(1);
  }

  @Override
  protected void loadMapData() {
    mapPanelController.hide();
  }

  /** The picked address, else the chosen place, else the places of mapId, else all places. */
  @Override
  protected SparseArray<HashMap<String, String>> loadMapItems() {
    boolean allMaps = mapId == null || mapId.equals("") || mapId.equals("0");
    if (searchPoint != null) {
      mapItems = new SparseArray<HashMap<String, String>>();
      mapItems.put(0, searchPoint);
      return mapItems;
    }
    mapItems = MapActivity.selectPlaces(this, COLUMNS, allMaps ? null : mapId, serverId, null);
    return mapItems;
  }

  @Override
  protected void bindMarkerInfo(HashMap<String, String> map, View mapInfoContainer, GoogleMap googleMap) {
    mapPanelController.showMapListInfo(map, mapInfoContainer, googleMap);
  }

  /** The activity label stays the title. */
  @Override
  public void setActionBarTitle() {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    for (SpiceManager manager : spiceManagers) {
      if (manager != null) {
        manager.shouldStop();
      }
    }
  }
}
