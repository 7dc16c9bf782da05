/*
 * Checks the regions screen: which row is preselected from the device location, what a pick
 * stores, and which regions are offered when the server cannot be reached. Before each test the
 * app is started and binding CityChangerService yields the binder of a real service instance.
 * locate enables GPS and simulates a fix; open builds the screen through IntentChooser's
 * "easy_apps_relations" route and appends each row's text, with "*" for the row whose icon is
 * visible and set. Because open only appends, several calls in one test collect their rows in a
 * single list.
 */
package com.beldario.appid1679.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.network.city_changer.CityChangerService;
import com.beldario.appid1679.start.StartActivity;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegionBindActivityTest {
  Application app;

  @Before
  public void startApp() throws Exception {
    app = Host.runStart();
    // The device binds the app's own declared service; Robolectric only records the call.
    Intent spice = new Intent(app, CityChangerService.class);
    // The binder comes from onBind of a service instance built here, so the screen works with the
    // service's real code.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(spice, spice.getComponent(),
        Robolectric.buildService(CityChangerService.class, spice).create().get().onBind(spice));
  }

  void locate(double lat, double lon) {
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(lat);
    here.setLongitude(lon);
    // The provider is enabled before the fix is simulated.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
  }

  /** The regions screen as the menu's "easy_apps_relations" item opens it: its rows, "*" marking the preselected one. */
  ListView open(List<String> rows) {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(from, "easy_apps_relations", "", "Regions");
    Activity screen = Robolectric.buildActivity(RegionBindActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    ListView list = (ListView) screen.findViewById(R.id.standart_listview_listview);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      ImageView icon = row.findViewById(R.id.standart_listview_item_icon);
      // A row counts as preselected only when its icon is both visible and has a drawable.
      boolean marked = icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null;
      rows.add((marked ? "*" : "") + ((TextView) row.findViewById(R.id.standart_listview_item_text)).getText());
    }
    return list;
  }

  @Test
  public void regionHoldingMyLocationIsPreselectedAndAPickIsKeptAndRestartsTheGuide() throws Exception {
    // This point lies in Carrowick, the second row, as the assertion below expects.
    locate(45.40, 12.10);
    List<String> rows = new ArrayList<>();
    ListView list = open(rows);
    assertEquals("[Velmora, *Carrowick, Sundhaven]", rows.toString());
    // Position 2 is Sundhaven; the pick saves APP_ID "1681" and the region name under a key ending
    // in that id, then starts StartActivity.
    list.performItemClick(null, 2, 2);
    MyPreferencesManager prefs = new MyPreferencesManager(app);
    assertEquals("1681", prefs.loadStringPreferences("APP_ID"));
    assertEquals("Sundhaven", prefs.loadStringPreferences("region_bind_activity_name_1681"));
    assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // the guide already installed, picked again: its content is unchanged and the map opens
    open(rows).performItemClick(null, 0, 0);
    // Building the StartActivity that the pick started and letting it settle is what leads on to
    // the map.
    Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    Host.settle(app);
    assertEquals(EasyMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void withoutAFixOrOutsideEveryRegionTheFirstIsPreselected() {
    List<String> rows = new ArrayList<>();
    open(rows);
    locate(44.61, 12.10);
    open(rows);
    locate(43.75, 10.35);
    open(rows);
    assertEquals("[*Velmora, Carrowick, Sundhaven, *Velmora, Carrowick, Sundhaven, Velmora, Carrowick, *Sundhaven]", rows.toString());
  }

  @Test
  public void offlineTheRegionsPickedAndDownloadedAreListed() throws Exception {
    List<String> rows = new ArrayList<>();
    // Picking 1680, 1681 and then 1679 again leaves all three ids as string values in the default
    // preferences file.
    open(rows).performItemClick(null, 1, 1);
    open(rows).performItemClick(null, 2, 2);
    open(rows).performItemClick(null, 0, 0);
    String saved = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()));
    assertTrue(saved, saved.contains("<string>1679</string>") && saved.contains("<string>1680</string>") && saved.contains("<string>1681</string>"));
    for (String id : new String[] {"1680", "1681"}) {
      // An empty database and an empty JSON file per id stand for a downloaded region; 1679 gets
      // neither.
      app.getDatabasePath("main" + id + ".sqlite").createNewFile();
      File json = new File(Environment.getExternalStorageDirectory(), "mobotex/data/main_json_" + id);
      json.getParentFile().mkdirs();
      json.createNewFile();
    }
    int closed;
    // The socket is closed at the end of the try block, so the port is free and nothing listens on
    // it.
    try (ServerSocket socket = new ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    System.setProperty("http.proxyPort", String.valueOf(closed));
    // Pooled connections are dropped so that no earlier connection is reused and the screen's
    // request has to use the new proxy port.
    com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
    rows.clear();
    try {
      open(rows);
    } finally {
      // In finally, the stub server is started again even if opening the screen throws.
      StubServer.start();
    }
    // Marks are removed and rows sorted, so only which regions are listed is compared: the two
    // downloaded ones.
    rows.replaceAll(r -> r.replace("*", ""));
    rows.sort(null);
    assertEquals("[Carrowick, Sundhaven]", rows.toString());
  }
}
