/*
 * Drives the trip planner's day screen the way a user does, under Robolectric. Each test begins
 * with RouteSteps.start, which installs the content and unpacks the city's offline map and graph.
 * It then opens a day with RouteSteps.newDay and adds places by running a picker activity and
 * handing its result back to the day. The assertions read the day list's visible rows as "order
 * name", the header's distance and times, the refusal dialogs, the Add dialog's sources, the
 * own-point edit path and both map views. Host.settle(app) is called after steps that change data
 * and before the list is read again.
 */
package com.beldario.appid1679.map_module.route;

import static com.beldario.appid1679.map_module.route.RouteSteps.rows;
import static com.beldario.appid1679.map_module.route.RouteSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.AddUserPointActivity;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.contact_page.RouteContactActivity;
import com.google.android.gms.maps.MapView;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class RouteMapActivityTest {
  /**
   * Set again before every test by setUp. afterHighlight and confirm settle on it.
   */
  Application app;

  @Before
  public void setUp() throws Exception {
    // RouteSteps.start also stores the application in RouteSteps.app, which its open and picker
    // helpers settle on, so it must run before any other RouteSteps call.
    app = RouteSteps.start();
  }

  /** The row's arrows and long press act after the adapter's 1 s highlight. */
  void afterHighlight() throws Exception {
    // 1100 ms is the adapter's 1 s highlight plus 100 ms, so the delayed move or removal has run
    // before the app is settled.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    Host.settle(app);
  }

  /**
   * Long-press removal asks for confirmation. Pressing OK on the newest dialog carries it out, and
   * settling comes before the rows are read.
   */
  void confirm() throws Exception {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
  }

  @Test
  public void aDayGetsThreePointsReorderedAndOneRemovedWithItsDistancesAndTimes() throws Exception {
    RouteMapActivity day = RouteSteps.newDay();
    // Source 1 is the first map in the Add dialog, Sights. Each pick appends, so the order numbers
    // follow the picking order.
    for (String name : new String[] {"Velmora Castle", "Bell Tower", "Old Stone Bridge"}) RouteSteps.pick(day, 1, name);
    assertEquals(List.of("1 Velmora Castle", "2 Bell Tower", "3 Old Stone Bridge"), rows(day));

    // Row 3 is the third point because the header is row 0. Its up arrow swaps it with the row
    // above, so Bell Tower 2, Old Stone Bridge 3 becomes Old Stone Bridge 2, Bell Tower 3.
    RouteSteps.row(day, 3).findViewById(R.id.route_day_order_up).performClick();
    afterHighlight();
    assertEquals(List.of("1 Velmora Castle", "2 Old Stone Bridge", "3 Bell Tower"), rows(day));
    // The long press on row 1 removes Velmora Castle once confirm presses OK. The two points left
    // are renumbered from 1.
    RouteSteps.row(day, 1).findViewById(R.id.route_day_order_main).performLongClick();
    confirm();
    assertEquals(List.of("1 Old Stone Bridge", "2 Bell Tower"), rows(day));

    // CalcRouteService routed the one leg on foot on the city's graph (by car it is 1841.21 m); the header sums it
    // with its car and foot times, the last point has none
    assertEquals("601.89 m.", text(RouteSteps.row(day, 1), R.id.route_day_distance));
    assertEquals("", text(RouteSteps.row(day, 2), R.id.route_day_distance));
    View header = RouteSteps.row(day, 0);
    // 601.89 m is shown in the header as 0.6 km, rounded to one decimal. It is followed by the car
    // and foot times as h:mm.
    assertEquals("0.6 km. 0:00 0:07", text(header, R.id.route_listview_header_distance) + " "
        + text(header, R.id.route_listview_header_car) + " " + text(header, R.id.route_listview_header_foot));
  }

  @Test
  public void orderNumbersCloseUpAfterARemovalAndAPlaceInARouteIsRefused() throws Exception {
    RouteMapActivity day = RouteSteps.newDay();
    RouteSteps.pick(day, 1, "Velmora Castle");
    RouteSteps.pick(day, 1, "Bell Tower");
    // Removing the first point renumbers Bell Tower to 1, so the next pick is numbered 2, not 3.
    RouteSteps.row(day, 1).findViewById(R.id.route_day_order_main).performLongClick();
    confirm();
    RouteSteps.pick(day, 1, "Harbour Lighthouse");
    assertEquals(List.of("1 Bell Tower", "2 Harbour Lighthouse"), rows(day));

    // This is a fresh day, yet Bell Tower is refused here. The check therefore covers a place
    // already in another day's route, not only this one.
    RouteMapActivity next = RouteSteps.newDay();
    BaseMapActivity picker = RouteSteps.pick(next, 1, "Bell Tower");
    // A refused pick leaves the picker open, so pick hands nothing back to the day.
    assertFalse(picker.isFinishing());
    assertEquals("This place is already in the route.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // The day received no point and its add button is still shown.
    assertEquals(View.VISIBLE, next.findViewById(R.id.map_listview_add_button).getVisibility());
  }

  @Test
  public void theSourceListOpensTheChosenMapAndTheAttractionsFilterByName() throws Exception {
    // A map row of type 4 is written before the day opens, so the Add dialog lists it after
    // Favorites and the built-in maps.
    MapList maps = new MapList(app, new Settings().getDbFileName(app));
    ContentValues walks = new ContentValues();
    walks.put("map_id", 9);
    walks.put("map_name", "Old town walks");
    walks.put("type_id", 4);
    maps.insert(walks);
    // Closed before the activities open the same database file.
    maps.closeDatabase();
    RouteMapActivity day = RouteSteps.newDay();
    shadowOf(day).clickMenuItem(R.id.route_add);
    ShadowAlertDialog source = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("Favorites,Sights,Museums,Old town walks", String.join(",", source.getItems()));
    // Item 3 is the added map. The picker's intent carries its type_id as the string "4".
    source.clickOnItem(3);
    assertEquals("4", shadowOf(day).getNextStartedActivityForResult().intent.getStringExtra("type_id"));

    // Source 2 is Museums. Its search menu shows a dialog whose view is the EditText typed into
    // below.
    BaseMapActivity museums = RouteSteps.picker(day, 2);
    shadowOf(museums).clickMenuItem(R.id.map_favorite_list_action_bar_search);
    AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(query).getView()).setText("mill");
    // Filtering on "mill" by name leaves only Old Mill Museum in the list.
    query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    ListView list = museums.findViewById(R.id.map_listView);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Old Mill Museum", text(list.getAdapter().getView(0, null, list), R.id.favorite_route_adapter_title));
  }

  @Test
  public void aFavouriteOwnPointJoinsTheDayAndItsPageEditsTheUsersPoint() throws Exception {
    RouteMapActivity day = RouteSteps.newDay();
    shadowOf(day).clickMenuItem(R.id.route_add);
    // Item 0 is Favorites. With nothing starred yet, the dialog refuses instead of opening the
    // picker.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals("Add at least one place to your favorites first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    // Each server_id is the name's length, 5 for "Bench" and 8 for "Old well". The two are saved
    // in that order as the user's own starred points.
    for (String name : new String[] {"Bench", "Old well"}) addOwnFavourite(name.length(), name);
    RouteSteps.pick(day, 1, "Velmora Castle");
    RouteSteps.pick(day, 1, "Bell Tower");
    // Source 0 opens FavoriteRouteMapActivity, which lists the starred points.
    RouteSteps.pick(day, 0, "Old well");
    assertEquals(List.of("1 Velmora Castle", "2 Bell Tower", "3 Old well"), rows(day));

    // the day's copy has its own id (3); the user's point is the second of theirs
    RouteSteps.row(day, 3).findViewById(R.id.route_day_order_main).performClick();
    // A plain click on the row, unlike the long press, opens the point's contact page.
    RouteContactActivity page = RouteSteps.open(shadowOf(day).getNextStartedActivity(), RouteContactActivity.class);
    shadowOf(page).clickMenuItem(R.id.map_action_edit_point);
    Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
    assertEquals(AddUserPointActivity.class.getName(), edit.getComponent().getClassName());
    // "2" is the user's point rather than the day's copy, so the edit screen changes the point the
    // user made.
    assertEquals("2", edit.getStringExtra("id"));
  }

  @Test
  public void aFavouriteOnADayWhoseRowIsGoneShowsNoRouteOnTheMapAndList() throws Exception {
    RouteMapActivity day = RouteSteps.newDay();
    // Saved with server id 4, the same id passed to copyMarkerToRoute below.
    addOwnFavourite(4, "Old well");
    new RoutePointSaver(app).copyMarkerToRoute("4", "99"); // day 99 has no route row
    BaseMapActivity picker = RouteSteps.picker(day, 0);
    ListView list = picker.findViewById(R.id.map_listView);
    // The favourite is the list's only entry, at position 0. With no route row to number it, it
    // shows the NO ROUTE label.
    assertEquals("NO ROUTE", text(list.getAdapter().getView(0, null, list), R.id.favorite_route_adapter_route_number));
  }

  @Test
  public void bothMapsShowTheDayAndThePanelMovesAPointThenCloses() throws Exception {
    RouteMapActivity day = RouteSteps.newDay();
    for (String name : new String[] {"Velmora Castle", "Bell Tower", "Old Stone Bridge"}) RouteSteps.pick(day, 1, name);
    // The offline map draws one Marker layer per point on the mapsforge view. Other layers are
    // left out of the count.
    day.findViewById(R.id.map_switch_to_offline_map).performClick();
    Host.settle(app);
    List<Marker> markers = new java.util.ArrayList<>();
    for (Layer layer : day.offlineMapFragment.mapView.getLayerManager().getLayers()) if (layer instanceof Marker) markers.add((Marker) layer);
    assertEquals(3, markers.size());
    // The first Marker is Velmora Castle, order 1. Tapping it opens the point panel over the map.
    markers.get(0).onTap(markers.get(0).getLatLong(), new Point(0, 0), new Point(0, 0));
    View panel = day.findViewById(R.id.route_day_order_main);
    assertEquals("Velmora Castle", text(panel, R.id.route_day_name));
    // Down moves Velmora Castle to order 2. The panel is already hidden before the app is settled.
    day.findViewById(R.id.route_day_order_down).performClick();
    assertEquals(View.GONE, panel.getVisibility());
    Host.settle(app);

    day.findViewById(R.id.map_switch_to_list).performClick();
    Host.settle(app);
    // The list shows the move made on the offline map.
    assertEquals(List.of("1 Bell Tower", "2 Velmora Castle", "3 Old Stone Bridge"), rows(day));
    // The header total is kept to compare with the online map's route distance label.
    String total = text(RouteSteps.row(day, 0), R.id.route_listview_header_distance);
    day.findViewById(R.id.map_switch_to_map).performClick();
    Host.settle(app);
    // The online MapView shows one marker per point of the day.
    assertEquals(3, ((MapView) day.findViewById(R.id.map_fragment_mymap)).getMap().markers.size());
    assertEquals(total, text(day.findViewById(R.id.map_main), R.id.map_fragment_route_distance));
  }

  /** A point of the user's own, starred, as the editable map saves it. */
  private void addOwnFavourite(int serverId, String name) {
    UserTable users = new UserTable(app);
    ContentValues point = new ContentValues();
    point.put("server_id", serverId);
    point.put("name", name);
    point.put("latitude", 44.614);
    point.put("longitude", 11.085);
    // Both flags are set: favorite makes the point show under Favorites, and user_point marks it
    // as the user's own.
    point.put("favorite", 1);
    point.put("user_point", 1);
    users.insert(point);
    users.closeDatabase();
  }
}
