/*
 * Checks EasyMapActivity, the main map, in its offline map, online map and list views. A test
 * either runs the app from its launcher through Host.launch, or installs content and builds the
 * activity with an intent whose "map_trigger" extra picks the view. The static helpers set a GPS
 * fix, lay out list rows, reach the map behind the map view, and read a place's favorite column.
 * That column can be read from the user table or from the map's own database, so a star tap can be
 * checked in both stores.
 */
package com.beldario.appid1679.map_module.easymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1679.start.MainStart;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class EasyMapActivityTest {
  /**
   * Taken from Robolectric's environment rather than from Host.installContent. Tests that need
   * content get it through start, open or an explicit installContent.
   */
  final Application app = RuntimeEnvironment.getApplication();

  /** Runs the app from its launcher, as the start command does, to the screen it stops on. */
  Activity start() throws Exception {
    return Host.launch(app);
  }

  /**
   * Returns true only so that it can be used inside an expression; the value carries no result.
   */
  boolean settle() throws Exception {
    Host.settle(app);
    return true;
  }

  EasyMapActivity open(Intent intent) throws Exception {
    // Content is installed before the activity is built, so it is present when setup creates the
    // activity.
    Host.installContent();
    EasyMapActivity activity = Robolectric.buildActivity(EasyMapActivity.class, intent).setup().get();
    settle();
    return activity;
  }

  /**
   * Enables the GPS provider and stores a fix stamped with the current time as its last known
   * location.
   */
  public static void setLocation(Context context, double latitude, double longitude) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

  public static View row(ListView list, int position) {
    // A ListView creates its child views only during layout, so a measure and a 480 by 4000 layout
    // are forced before getChildAt. A position beyond the laid-out rows returns null.
    list.measure(0, 0);
    list.layout(0, 0, 480, 4000);
    return list.getChildAt(position);
  }

  public static GoogleMap map(Activity activity) {
    // Gives the map whose markers, listeners and camera the tests read and call directly.
    return ((com.google.android.gms.maps.MapView) activity.findViewById(R.id.map_fragment_mymap)).getMap();
  }

  public static String favorite(Context context, String db, String serverId) {
    // A null db selects the user table. Any other value opens MarkersTable with that file name, as
    // returned by Settings.getDbFileName.
    com.beldario.appid1679.database.DbManager table = db == null ? new UserTable(context) : new MarkersTable(context, db);
    android.util.SparseArray<java.util.HashMap<String, String>> rows =
        table.select(new String[] {"favorite"}, "server_id=?", new String[] {serverId});
    table.closeDatabase();
    // Returns null when no row has that server_id; otherwise returns the favorite column of the
    // first row.
    return rows.size() == 0 ? null : rows.get(0).get("favorite");
  }

  @Test
  public void opensFromTheStartAndTheTabsSwitchTheFragment() throws Exception {
    EasyMapActivity activity = (EasyMapActivity) start();
    // MainStart and CopyDatabaseService ask for the offline map: downloaded at the start, it shows the places.
    assertTrue(activity.offlineMapFragment.isVisible());
    int markers = 0;
    // Only layers that are Markers are counted; other layers of the offline map are skipped.
    for (Layer layer : activity.offlineMapFragment.mapView.getLayerManager().getLayers()) {
      markers += layer instanceof org.mapsforge.map.layer.overlay.Marker ? 1 : 0;
    }
    // All 13 places are shown, the same count the list and the online map report below.
    assertEquals(13, markers);

    // Every tab click is followed by settle before the newly shown fragment is checked.
    activity.findViewById(R.id.map_switch_to_list).performClick();
    settle();
    ListView list = (ListView) activity.findViewById(R.id.map_listView);
    assertEquals(13, list.getAdapter().getCount());
    assertEquals("Velmora Castle", ((TextView) row(list, 0).findViewById(R.id.contacts_listview_title)).getText());

    activity.findViewById(R.id.map_switch_to_map).performClick();
    settle();
    assertTrue(activity.onlineMapFragment.isVisible());
    assertEquals(13, map(activity).markers.size());

    activity.findViewById(R.id.map_switch_to_offline_map).performClick();
    settle();
    assertTrue(activity.offlineMapFragment.isVisible());
  }

  @Test
  public void aPlaceOnTheMapOpensItsPanelWhoseStarStoresAndRemovesTheFavorite() throws Exception {
    // As NotificationSettingsActivity opens it.
    EasyMapActivity activity = open(new Intent(app, EasyMapActivity.class).putExtra("map_trigger", "online_map"));
    String db = new Settings().getDbFileName(app);
    GoogleMap map = map(activity);
    // The map's marker listener is called directly with the first marker, which opens the place
    // panel.
    map.onMarkerClickListener.onMarkerClick(map.markers.get(0));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.map_list_item_layout).getVisibility());
    assertEquals("Velmora Castle", ((TextView) activity.findViewById(R.id.map_list_title)).getText());

    activity.findViewById(R.id.map_list_favorite).performClick();
    // One tap writes favorite "1" to both the user table and the map database.
    assertEquals("1", favorite(app, null, "1001"));
    assertEquals("1", favorite(app, db, "1001"));
    activity.findViewById(R.id.map_list_favorite).performClick();
    // After the positive button, the row is gone from the user table (null), while the map
    // database keeps it with "0".
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
    assertEquals(null, favorite(app, null, "1001"));
    assertEquals("0", favorite(app, db, "1001"));

    activity.findViewById(R.id.map_list_item_layout).performClick();
    // Clicking the panel starts the place page, which receives the place's server_id as a string.
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(NormalContactPageActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("1001", page.getStringExtra("server_id"));

    // A long press adds an own point, which the map then shows alone.
    map.onMapLongClickListener.onMapLongClick(new LatLng(44.61, 11.08));
    // After the long press, the map shows only the new point, at the pressed latitude.
    assertEquals(1, map.markers.size());
    assertEquals(44.61, map.markers.get(0).getPosition().latitude, 1e-9);

    // My location: the map's last fix, on the location button.
    Location here = new Location("gps");
    here.setLatitude(44.6062);
    here.setLongitude(11.0968);
    // The location listener stores the fix, and the small second circle button then moves the
    // camera to it.
    map.onMyLocationChangeListener.onMyLocationChange(here);
    activity.findViewById(R.id.easy_map_circle_small_second).performClick();
    assertEquals(44.6062, map.getCameraPosition().target.latitude, 1e-9);
  }

  @Test
  public void theListSortsByDistanceOrNameAndMoreOpensThePlaceAmongItsMapsPlaces() throws Exception {
    // Puts the device by the harbour before the list opens.
    setLocation(app, 44.6060, 11.0965);
    // As MapTypeActivity and the "main" menu item open it: the list.
    EasyMapActivity activity = open(new Intent(app, EasyMapActivity.class));
    ListView list = (ListView) activity.findViewById(R.id.map_listView);
    // The default order is by distance from the fix, so Harbour Lighthouse comes first at 0.02.
    assertEquals("Harbour Lighthouse,Velmora City Museum,Velmora Castle,Museum of Maritime History", names(list, 4));
    assertTrue(((TextView) row(list, 0).findViewById(R.id.contacts_listview_cite)).getText().toString().startsWith("0.02"));

    // The small circle button changes the sort, and the first four rows are compared again.
    activity.findViewById(R.id.easy_map_circle_small).performClick();
    assertEquals("Harbour Lighthouse,Velmora Castle,Velmora City Museum,Bell Tower", names(list, 4));

    // Row 3's open button starts the place page with its map_id and local id, here "1" and 1002.
    row(list, 3).findViewById(R.id.contacts_listview_open).performClick();
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals("1", page.getStringExtra("map_id"));
    assertEquals(1002, page.getIntExtra("id", 0));
  }

  @Test
  public void aBannerIsAddedOnceHoweverOftenTheMapResumes() throws Exception {
    Host.installContent();
    MyPreferencesManager prefs = new MyPreferencesManager(app);
    // is_show_ads "1" together with a banner id makes the map show a banner.
    prefs.saveStringPreferences("is_show_ads", "1");
    prefs.saveStringPreferences("admob_number_banner", "banner-1");
    ActivityController<EasyMapActivity> map = Robolectric.buildActivity(EasyMapActivity.class, new Intent(app, EasyMapActivity.class)).setup();
    // Two pause-and-resume cycles: adding a banner on every resume would leave three AdViews.
    map.pause().resume().pause().resume();
    ViewGroup main = map.get().findViewById(R.id.map_main);
    int banners = 0;
    // Only direct children of map_main are counted.
    for (int i = 0; i < main.getChildCount(); i++) banners += main.getChildAt(i) instanceof AdView ? 1 : 0;
    assertEquals(1, banners);
  }

  /**
   * Joins the titles of the first count rows with commas. Each row comes from row, which forces a
   * layout on every call.
   */
  public static String names(ListView list, int count) {
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < count; i++) {
      names.append(i > 0 ? "," : "").append(((TextView) row(list, i).findViewById(R.id.contacts_listview_title)).getText());
    }
    return names.toString();
  }
}
