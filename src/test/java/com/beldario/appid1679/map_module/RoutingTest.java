/*
 * Robolectric tests for route planning: a routing screen collects a start point, an end point and
 * a travel mode and returns them as result extras, and the maps that asked for it draw the route
 * the offline engine computes. The helpers work in a chain. build and open create the activity an
 * earlier one started, and choose taps a button and picks an item of the chooser dialog it shows.
 * pick runs a picker screen and feeds its result back, and route polls a map fragment until a
 * route arrives. startApp and locate from OfflineMapTest give each test its first screen and a
 * device position. Route lengths are checked against FOOT and CAR within 0.5.
 */
package com.beldario.appid1679.map_module;

import static com.beldario.appid1679.map_module.OfflineMapTest.click;
import static com.beldario.appid1679.map_module.OfflineMapTest.locate;
import static com.beldario.appid1679.map_module.OfflineMapTest.markers;
import static com.beldario.appid1679.map_module.OfflineMapTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutingTest {
  /** Central Station (start) and Bell Tower (end); lengths of the ways between them by foot and by car. */
  static final double FOOT = 1459.8, CAR = 2629.1;

  /**
   * Resolves the activity class from the intent's component name, so only explicit intents work.
   * setup() takes the activity through its start-up lifecycle before returning it.
   */
  static Activity build(Intent intent) throws Exception {
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
        .setup().get();
  }

  static Activity open(Activity from) throws Exception {
    // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes one
    // start. If nothing was started, build gets null and throws.
    return build(shadowOf(from).getNextStartedActivity());
  }

  /** Picks item which of the chooser a button opens. */
  static void choose(Activity activity, int button, int which) {
    click(activity, button);
    // The chooser is taken to be the newest alert dialog, so no other dialog may open between the
    // click and this line.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    // Runs the work the item click posted to the main thread, such as starting a picker for a
    // result, before the caller inspects the activity.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the screen a chooser started for a result, taps a row of its list and hands the result back. */
  static void pick(Activity routing, int list, int row) throws Exception {
    // Consumes the pending request; its intent is used both to build the picker and to match the
    // result handed back on the last line.
    ShadowActivity.IntentForResult asked = shadowOf(routing).getNextStartedActivityForResult();
    Activity picker = build(asked.intent);
    Host.settle(RuntimeEnvironment.getApplication());
    ListView listView = (ListView) picker.findViewById(list);
    // getView builds a fresh row for the position, and clicking it runs the picker's row handler,
    // which sets the picker's result.
    listView.getAdapter().getView(row, null, listView).performClick();
    // Delivers the picker's result code and data to the routing screen as if the picker had
    // closed.
    shadowOf(routing).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  /** Waits for the route the offline map computes on a worker thread; returns its length. */
  static double route(RoutingMapFragment map) throws InterruptedException {
    // Polls up to 300 times with 50 ms sleeps, about 15 s in all, idling the main looper each pass
    // so the worker's posted result reaches routeResponses. If no route arrives, get(0) throws and
    // the test fails.
    for (int i = 0; i < 300 && map.routeResponses.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    double length = map.routeResponses.get(0).getDistance();
    // Counts polylines with at least two points; exactly one must be on the map, so a second drawn
    // route or a leftover line fails the assertion.
    int lines = 0;
    for (Layer layer : map.mapView.getLayerManager().getLayers()) {
      if (layer instanceof Polyline && ((Polyline) layer).getLatLongs().size() > 1) lines++;
    }
    assertEquals(1, lines);
    // Cleared so the next call waits for a new response instead of returning this one again.
    map.routeResponses.clear();
    return length;
  }

  /**
   * Builds the extras a routing screen returns. The start is the position the tests pass to locate
   * and the end is Bell Tower's coordinates, so only the mode changes the route.
   */
  static Intent routeResult(String type) {
    return new Intent().putExtra("startLat", 44.604).putExtra("startLng", 11.078).putExtra("endLat", 44.6152)
        .putExtra("endLng", 11.0847).putExtra("routingType", type);
  }

  @Test
  public void routingActivityReturnsTheChosenPointsAndMode() throws Exception {
    Activity map = startApp();
    click(map, R.id.map_switch_to_list);
    ListView places = (ListView) map.findViewById(R.id.map_listView);
    View first = places.getAdapter().getView(0, null, places);
    // Marks the first listed place as a favourite, so the favourites picker used below has it as
    // row 0 and its title can be expected on the start button.
    first.findViewById(R.id.contacts_listview_favorite_button).performClick();
    String favourite = ((TextView) first.findViewById(R.id.contacts_listview_title)).getText().toString();

    // Building the chooser with type "routing" starts the routing screen from the map, and open
    // then builds it from that started intent.
    new IntentChooser(map, "routing", "", null);
    Activity routing = open(map);
    assertEquals(View.VISIBLE, routing.findViewById(R.id.routing_radioBar).getVisibility());
    // Chooser item 2 for the start point opens the favourites list that pick reads.
    choose(routing, R.id.routing_start_point, 2);
    pick(routing, R.id.favorite_list_listview, 0);
    assertEquals(favourite, ((Button) routing.findViewById(R.id.routing_start_point)).getText().toString());

    choose(routing, R.id.routing_end_point, 1);
    // peek leaves the request queued so its extra and request code can be checked first; it is
    // consumed further down.
    ShadowActivity.IntentForResult asked = shadowOf(routing).peekNextStartedActivityForResult();
    assertEquals("routing", asked.intent.getStringExtra("master_type"));
    assertEquals(741, asked.requestCode);
    // The search screen: type a name, tap the place found.
    Activity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
    ((EditText) search.findViewById(R.id.search_poi_edit_text)).setText("Bell Tower");
    // Drops the request peeked above from the queue; asked already holds it for receiveResult.
    shadowOf(routing).getNextStartedActivityForResult();
    Host.settle(RuntimeEnvironment.getApplication());
    ListView found = (ListView) search.findViewById(R.id.search_poi_listview);
    found.getAdapter().getView(0, null, found).performClick();
    shadowOf(routing).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    assertEquals("Bell Tower", ((Button) routing.findViewById(R.id.routing_end_point)).getText().toString());

    // Selects the foot mode, which the result carries as routingType "foot".
    routing.findViewById(R.id.routing_foot_radio).performClick();
    click(routing, R.id.routing_generate_route);
    assertTrue(routing.isFinishing());
    Intent result = shadowOf(routing).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(routing).getResultCode());
    assertEquals("foot", result.getStringExtra("routingType"));
    assertEquals(44.6152, result.getDoubleExtra("endLat", 0), 1e-6);
    assertEquals(11.0847, result.getDoubleExtra("endLng", 0), 1e-6);
    // The start comes from the favourite place, whose exact coordinates this test does not fix, so
    // only a bound is checked.
    assertTrue(result.getDoubleExtra("startLat", 0) > 44);
  }

  @Test
  public void theAskingMapDrawsTheRouteByFootAndByCar() throws Exception {
    EasyMapActivity easyMap = (EasyMapActivity) startApp();
    // Chooser item 0 for the start uses this position. Item 1 for the end starts a picker for a
    // result, which the test answers directly with Bell Tower's extras instead of running the
    // picker.
    locate(44.604, 11.078);
    choose(easyMap, R.id.easy_map_routing_start, 0);
    choose(easyMap, R.id.easy_map_routing_end, 1);
    shadowOf(easyMap).receiveResult(shadowOf(easyMap).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putExtra("latitude", 44.6152).putExtra("longitude", 11.0847).putExtra("name", "Bell Tower"));
    ((DrawerLayout) easyMap.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT);
    // Going draws the foot route and closes the right drawer opened just before.
    click(easyMap, R.id.easy_map_routing_go);
    assertEquals(FOOT, route(easyMap.offlineMapFragment), 0.5);
    assertFalse(((DrawerLayout) easyMap.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));

    // The easy map's own routing request must use request code 6546; answering it with the car
    // result redraws the route by car.
    new IntentChooser(easyMap, "routing_from_easy_map", "", null);
    ShadowActivity.IntentForResult asked = shadowOf(easyMap).getNextStartedActivityForResult();
    assertEquals(6546, asked.requestCode);
    shadowOf(easyMap).receiveResult(asked.intent, Activity.RESULT_OK, routeResult("car"));
    assertEquals(CAR, route(easyMap.offlineMapFragment), 0.5);

    // A MapActivity opened with isRoutingShow asks for a route on creation with request code 174,
    // and the foot result is drawn on its offline map.
    Intent intent = new Intent(easyMap, MapActivity.class).putExtra("url", "1").putExtra("isRoutingShow", true);
    MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    asked = shadowOf(map).getNextStartedActivityForResult();
    assertEquals(174, asked.requestCode);
    shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, routeResult("foot"));
    assertEquals(FOOT, route(map.offlineMapFragment), 0.5);
  }

  @Test
  public void infoPanelRoutesFromMyLocationToThePlace() throws Exception {
    // Errors thrown on other threads, such as the routing worker, would not fail the test by
    // themselves, so they are collected here and checked at the end.
    final List<Throwable> uncaught = new ArrayList<Throwable>();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable error) {
        uncaught.add(error);
      }
    });
    BaseMapActivity map = (BaseMapActivity) startApp();
    locate(44.604, 11.078);
    for (Layer layer : markers(map.offlineMapFragment)) {
      Marker marker = (Marker) layer;
      // The exact double comparison works because the marker holds the same literal; tapping it
      // opens the info panel for Bell Tower.
      if (marker.getLatLong().latitude == 44.6152) {
        marker.onTap(marker.getLatLong(), new Point(0, 0), new Point(0, -1));
      }
    }
    assertEquals("Bell Tower", ((TextView) map.findViewById(R.id.map_list_title)).getText().toString());
    click(map, R.id.map_list_routing);
    // Item 0 of the routing chooser routes by foot from the located position to the place.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(FOOT, route(map.offlineMapFragment), 0.5);

    // The MAP tab's panel asks for the other way; the offline tab loads its graph once and draws it.
    click(map, R.id.map_switch_to_map);
    GoogleMap online = map.onlineMapFragment.googleMap;
    for (com.google.android.gms.maps.model.Marker marker : online.markers) {
      // Fires the online map's marker click listener directly on the Bell Tower marker, since no
      // real map gestures run here.
      if (marker.getPosition().latitude == 44.6152) online.onMarkerClickListener.onMarkerClick(marker);
    }
    click(map, R.id.map_list_routing);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    // Item 1 routes by car, and the route still appears on the offline map, which must now be
    // visible.
    assertEquals(CAR, route(map.offlineMapFragment), 0.5);
    assertTrue(map.offlineMapFragment.isVisible());
    // Restores the default handler before asserting, so a failure here does not leave the
    // collector installed for later tests.
    Thread.setDefaultUncaughtExceptionHandler(null);
    // Comparing the list's text with "[]" puts any collected error into the failure message.
    assertEquals("[]", uncaught.toString());
  }

  @Test
  public void missingPointsAreRefusedAndAFarLocationFallsBackToTheCentre() throws Exception {
    Activity map = startApp();
    MyPreferencesManager prefs = new MyPreferencesManager(map);
    new IntentChooser(map, "routing", "", null);
    Activity routing = open(map);
    // With no points set, generating shows a required-field dialog for "From".
    click(routing, R.id.routing_generate_route);
    assertEquals("\"From\" - this field is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    // The saved centre is expected on the start button instead of this position, so a location
    // this far off falls back to the centre.
    locate(45.2, 12.3);
    choose(routing, R.id.routing_start_point, 0);
    assertEquals(prefs.loadStringPreferences("latitude_center") + ", " + prefs.loadStringPreferences("longitude_center"),
        ((Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
    // Clears the dialog record so the latest dialog below comes from the next click.
    ShadowAlertDialog.reset();
    click(routing, R.id.routing_generate_route);
    assertEquals("\"To\" - this field is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertFalse(routing.isFinishing());

    // A position near the centre is used as given and shown as "lat, lng".
    locate(44.6152, 11.0847);
    choose(routing, R.id.routing_end_point, 0);
    assertEquals("44.6152, 11.0847", ((Button) routing.findViewById(R.id.routing_end_point)).getText().toString());
  }
}
