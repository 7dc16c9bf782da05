/*
 * Tests the search field of the main map that Host.launch reaches on a launcher start. search
 * types the text, fires IME_ACTION_SEARCH, settles the app and reads the titles of the visible
 * result rows, and tap clicks one row. Results come as maps, then places, then stored addresses,
 * then online geocoder answers. StubServer.geocodersDown names the geocoders that fail, and it is
 * emptied after each test so that one test's outage does not carry into the next.
 */
package com.beldario.appid1679.map_module.easymap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Host;
import stubs.StubServer;

/** The main map's own search field, on the map the app opens after its first start. */
@RunWith(RobolectricTestRunner.class)
public class EasyMapSearcherTest {
  /**
   * All three fields are set anew before each test from the launched app.
   */
  Application app;
  EasyMapActivity map;
  EditText field;

  @Before
  public void startTheApp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    map = (EasyMapActivity) Host.launch(app);
    field = map.findViewById(R.id.easy_map_search_field);
  }

  @After
  public void geocodersUp() {
    // geocodersDown is static and outlives the test, so it is cleared here.
    StubServer.geocodersDown.clear();
  }

  /** Types the text, presses search and returns the titles of the rows shown. */
  String search(String text) throws Exception {
    field.setText(text);
    // Calling onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search key.
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Host.settle(app);
    return rows();
  }

  String rows() {
    ViewGroup list = map.findViewById(R.id.easy_map_search_results);
    StringBuilder out = new StringBuilder();
    // A hidden result list gives "", so an empty string means no results are shown. Each title
    // ends with ";".
    for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
      out.append(((TextView) list.getChildAt(i).findViewById(R.id.easy_map_search_item_title)).getText()).append(";");
    }
    return out.toString();
  }

  void tap(int row) throws Exception {
    ((ViewGroup) map.findViewById(R.id.easy_map_search_results)).getChildAt(row).performClick();
    Host.settle(app);
  }

  @Test
  public void findsMapsThenPlacesThenStoredAddressesThenOnlineAndATapShowsThePlace() throws Exception {
    // Results for "museum": the Museums map, three places, then two stored addresses.
    assertEquals("Museums;Velmora City Museum;Museum of Maritime History;Old Mill Museum;Harbour Street 18, Velmora;Market Square 5, Velmora;",
        search("museum"));
    assertEquals("Harbour Lighthouse;Harbour Bakery Cafe;Harbour Street 25, Velmora;Harbour Street 18, Velmora;Harbour Street 5, Velmora;",
        search("harbour"));
    // The test switches to the online map so that the camera target can be read after a tap.
    map.findViewById(R.id.map_switch_to_map).performClick();
    search("museum");
    tap(1);
    // A tap hides the results, leaves only the picked place on the map and centres the camera on
    // it.
    assertEquals("", rows());
    assertEquals(1, map.mapItems.size());
    assertEquals("Velmora City Museum", map.mapItems.get(0).get("name"));
    LatLng centre = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap().getCameraPosition().target;
    // The coordinates are compared to within 1e-4.
    assertEquals(44.6158, centre.latitude, 1e-4);
    assertEquals(11.0859, centre.longitude, 1e-4);
    // a stored address keeps its own id and is shown by its coordinates
    search("harbour");
    // Row 2 of the "harbour" results is the first stored address, Harbour Street 25.
    tap(2);
    assertEquals(1, map.mapItems.size());
    assertEquals("Harbour Street 25, Velmora", map.mapItems.get(0).get("name"));
    centre = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap().getCameraPosition().target;
    assertEquals(44.6071, centre.latitude, 1e-4);
    assertEquals(11.0950, centre.longitude, 1e-4);
  }

  @Test
  public void bingAnswersFirstYandexWhenBingFailsAndNothingFoundIsSaid() throws Exception {
    StubServer.geocodersDown.add("yandex");
    // With the "yandex" geocoder down, the "bing" geocoder still adds the castle's address.
    assertEquals("Velmora Castle;Castle Hill 1, Velmora;", search("castle"));
    StubServer.geocodersDown.remove("yandex");
    StubServer.geocodersDown.add("bing");
    assertEquals("Velmora Castle;Castle Hill 1, Velmora;", search("castle"));
    StubServer.geocodersDown.add("yandex");
    // With both geocoders down, only the stored place is found.
    assertEquals("Velmora Castle;", search("castle"));
    // A search with no match anywhere shows a single row with the message.
    assertEquals("Nothing found.;", search("qqqq"));
  }

  @Test
  public void anEmptyFieldShowsTheLastTwoPicksNewestFirstElseTheSightsMaps() throws Exception {
    field.requestFocus();
    Host.settle(app);
    // Focusing the empty field before any pick lists the Sights map.
    assertEquals("Sights;", rows());
    tap(0);
    // Tapping the Sights map row puts its five places on the map.
    assertEquals(5, map.mapItems.size());
    search("castle");
    tap(0);
    search("bell");
    tap(0);
    search("castle");
    tap(0);
    // The castle is picked twice with Bell Tower in between. The empty field shows two entries,
    // newest first, and the castle appears only once.
    assertEquals("Velmora Castle;Bell Tower;", search(""));
  }
}
