/*
 * Tests the search screen as the main menu opens it over a map and the way a picked place, address
 * or coordinate comes back to that map. Before each test a plain activity stands in as the menu:
 * it starts the map, the map is brought to the stopped state it has behind the search screen, and
 * its request intent is used to build SearchActivity. The helpers read a list's rows as text, type
 * into a field or switch a tab and then settle. returnToMap replays the map coming back to the
 * front. StubServer.geocodersDown makes chosen geocoders fail and is cleared after each test.
 */
package com.beldario.appid1679.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.IntentChooser;
import com.google.android.gms.maps.model.LatLng;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.Host;
import stubs.StubServer;

/** The search screen as the main menu's "Search" opens it over a map (request 133), and the pick back on that map. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
  Application app;
  ActivityController<MapActivity> mapController;
  MapActivity map;
  Intent request;
  SearchActivity search;

  @Before
  public void openSearchFromTheMenu() throws Exception {
    app = Host.installContent();
    Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(menu, "search", "", "Search");
    // pause().stop() leaves the map stopped behind the search screen; returnToMap restarts it.
    mapController = Robolectric.buildActivity(MapActivity.class, shadowOf(menu).getNextStartedActivity()).setup().pause().stop();
    map = mapController.get();
    // Peeks first to check the request code, then consumes the request and keeps its intent for
    // handing the result back.
    assertEquals(133, shadowOf(map).peekNextStartedActivityForResult().requestCode);
    request = shadowOf(map).getNextStartedActivityForResult().intent;
    search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
    Host.settle(app);
  }

  @After
  public void geocodersUp() {
    // Cleared so a geocoder marked down in one test still answers in the next.
    StubServer.geocodersDown.clear();
  }

  static String rows(ListView list) {
    StringBuilder out = new StringBuilder();
    // Each title ends with ";", so an empty string means no rows or no adapter yet.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      out.append(title(list.getAdapter().getView(i, null, list))).append(";");
    }
    return out.toString();
  }

  /** The first text of a row. */
  static String title(View v) {
    // Depth-first search returns the first non-empty text among children. An empty TextView yields
    // "", which lets the search go on to its siblings.
    if (v instanceof TextView) return ((TextView) v).getText().toString();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      String t = title(((ViewGroup) v).getChildAt(i));
      if (!t.isEmpty()) return t;
    }
    return "";
  }

  View row(ListView list, int i) {
    return list.getAdapter().getView(i, null, list);
  }

  void type(int field, String text) throws Exception {
    ((EditText) search.findViewById(field)).setText(text);
    // Settling after the text change lets the search the change starts finish before rows are
    // read.
    Host.settle(app);
  }

  void tab(int id) throws Exception {
    search.findViewById(id).performClick();
    Host.settle(app);
  }

  /** Hands the result to the map as it comes back to the front (restart, result, resume); the map shows that point alone. */
  Intent returnToMap(String name, double lat, double lon) throws Exception {
    // Picking a row must have finished the search screen with RESULT_OK.
    assertTrue(search.isFinishing());
    Intent result = shadowOf(search).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    // Restart, result, then resume is the order Android follows for a returning activity, so the
    // map handles the result before onResume.
    mapController.restart();
    shadowOf(map).receiveResult(request, Activity.RESULT_OK, result);
    mapController.resume();
    Host.settle(app);
    assertEquals(1, map.mapItems.size());
    assertEquals(name, map.mapItems.get(0).get("name"));
    // The camera target must equal the picked point within 1e-4 degrees.
    LatLng centre = map.onlineMapFragment.googleMap.getCameraPosition().target;
    assertEquals(lat, centre.latitude, 1e-4);
    assertEquals(lon, centre.longitude, 1e-4);
    return result;
  }

  @Test
  public void placesTabListsCategoriesFindsPlacesAsTypedAndTheMapCentresOnThePick() throws Exception {
    ListView list = search.findViewById(R.id.search_poi_listview);
    // With no query, the list shows only the categories.
    assertEquals("Cafes;Museums;Sights;", rows(list));
    type(R.id.search_poi_edit_text, "museum");
    // "museum" lists the matching category first, then the three matching places.
    assertEquals("Museums;Velmora City Museum;Museum of Maritime History;Old Mill Museum;", rows(list));
    type(R.id.search_poi_edit_text, "qqqq");
    assertEquals("", rows(list));
    type(R.id.search_poi_edit_text, "bell");
    assertEquals("Bell Tower;Bell Tower Tea Room;", rows(list));
    row(list, 0).performClick();
    // The picked place returns its server id as the search_server_id extra.
    assertEquals("1002", returnToMap("Bell Tower", 44.6152, 11.0847).getStringExtra("search_server_id"));
  }

  @Test
  public void placesTabShowsTheNewestQueryWhenAnOlderSearchEndsLast() throws Exception {
    java.util.List<Runnable> searches = new java.util.ArrayList<Runnable>();
    // AsyncTask work is queued here instead of run, so the two searches the text changes start can
    // be finished in any order.
    ShadowPausedAsyncTask.overrideExecutor(searches::add);
    EditText edit = search.findViewById(R.id.search_poi_edit_text);
    edit.setText("museum");
    edit.setText("bell");
    // Runs the queue newest first, so the "museum" search ends after "bell"; the list must still
    // show the "bell" results and the loader must be hidden.
    for (int i = searches.size() - 1; i >= 0; i--) searches.get(i).run();
    Host.settle(app);
    assertEquals("Bell Tower;Bell Tower Tea Room;", rows(search.findViewById(R.id.search_poi_listview)));
    assertEquals(View.GONE, search.findViewById(R.id.search_poi_loader).getVisibility());
  }

  @Test
  public void addressTabSearchesTheShippedAddressesOffline() throws Exception {
    tab(R.id.search_switch_to_address);
    ListView list = search.findViewById(R.id.search_address_listview);
    TextView hint = search.findViewById(R.id.search_address_hint);
    type(R.id.search_address_edit_text, "Sta");
    // "Sta" gives no rows, while "Station" below gives two.
    assertEquals("", rows(list));
    type(R.id.search_address_edit_text, "Nowhere");
    assertEquals("Nothing found.", hint.getText().toString());
    type(R.id.search_address_edit_text, "Station");
    assertEquals("Station Road 1, Velmora;Station Road 15, Velmora;", rows(list));
    // The click goes to the row's inner layout view, not to the row itself.
    row(list, 1).findViewById(R.id.search_by_address_adapter_layout).performClick();
    Intent result = returnToMap("Station Road 15, Velmora", 44.6035, 11.0820);
    assertEquals("Station Road 15, Velmora", result.getStringExtra("name"));
    // The picked address is stored as a user point under the returned server id; exactly one such
    // row must exist.
    UserTable user = new UserTable(app);
    assertEquals(1, user.select(new String[] {"name"}, "server_id=? AND user_point=1",
        new String[] {result.getStringExtra("search_server_id")}).size());
    user.closeDatabase();
  }

  @Test
  public void addressTabAsksBingOnlineThenYandexAndOffersARetry() throws Exception {
    tab(R.id.search_switch_to_address);
    // Switches the address search to the online geocoders; the adapter's source names the one that
    // answered.
    search.findViewById(R.id.search_address_online).performClick();
    ListView list = search.findViewById(R.id.search_address_listview);
    type(R.id.search_address_edit_text, "Harbour Street");
    assertEquals("Harbour Street 25, Velmora;Harbour Street 40, Velmora;", rows(list));
    assertEquals("Bing", ((SearchByAddressAdapter) list.getAdapter()).source);

    // With Bing failing, the same search is answered by Yandex.
    StubServer.geocodersDown.add("bing");
    type(R.id.search_address_edit_text, "Orchard Street");
    assertEquals("Orchard Street 30, Velmora;Orchard Street 8, Velmora;", rows(list));
    assertEquals("Yandex", ((SearchByAddressAdapter) list.getAdapter()).source);

    // With both failing, a retry dialog shows the network error; Yandex is restored before the
    // positive button runs the search again.
    StubServer.geocodersDown.add("yandex");
    type(R.id.search_address_edit_text, "Old Mill Road");
    AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(search.getString(R.string.network_error), shadowOf(retry).getMessage().toString());
    StubServer.geocodersDown.remove("yandex");
    retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    assertEquals("Yandex", ((SearchByAddressAdapter) list.getAdapter()).source);
    assertEquals("Old Mill Road 15, Velmora;Old Mill Road 7, Velmora;", rows(list));
    row(list, 0).findViewById(R.id.search_by_address_adapter_layout).performClick();
    // The point keeps the query as its name; the result names the address.
    assertEquals("Old Mill Road 15, Velmora", returnToMap("Old Mill Road", 44.6212, 11.0688).getStringExtra("name"));
  }

  @Test
  public void coordinatesTabJoinsWholeAndFractionFieldsAndRefusesAnEmptyForm() throws Exception {
    tab(R.id.search_switch_to_coordinates);
    // An empty form shows the required-field toast and keeps the screen open.
    search.findViewById(R.id.search_coordinates_search).performClick();
    assertFalse(search.isFinishing());
    assertEquals(search.getString(R.string.field_is_required), ShadowToast.getTextOfLatestToast());

    // The whole and fraction fields are joined, so "44" and "6152" give 44.6152, and "11" and
    // "0847" keep the leading zero to give 11.0847.
    type(R.id.search_coordinates_latitude_start1, "44");
    type(R.id.search_coordinates_latitude_end1, "6152");
    type(R.id.search_coordinates_longitude_start1, "11");
    type(R.id.search_coordinates_longitude_end1, "0847");
    search.findViewById(R.id.search_coordinates_search).performClick();
    Intent result = returnToMap("44.6152, 11.0847", 44.6152, 11.0847);
    // A coordinate result carries no name extra; the map item is named with the coordinate text
    // instead.
    assertNull(result.getStringExtra("name"));
  }
}
