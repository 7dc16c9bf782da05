/*
 * Checks MapHelper.buildSortedMarkers, which gives each place a SortedMarker carrying its distance
 * from the given location; places builds the place array it takes.
 */
package com.beldario.appid1679.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;
import android.util.SparseArray;
import com.beldario.appid1679.helper.MyPreferencesManager;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapHelperTest {
  final Application app = RuntimeEnvironment.getApplication();
  final MyPreferencesManager prefs = new MyPreferencesManager(app);

  /**
   * Each row is "name,lat,lon,recommended" split on commas, so a name cannot hold a comma. Keys
   * run 0, 1, 2 as the array grows.
   */
  static SparseArray<HashMap<String, String>> places(String... rows) {
    SparseArray<HashMap<String, String>> places = new SparseArray<HashMap<String, String>>();
    for (String row : rows) {
      String[] v = row.split(",");
      HashMap<String, String> place = new HashMap<String, String>();
      place.put("name", v[0]);
      place.put("latitude", v[1]);
      place.put("longitude", v[2]);
      place.put("recommended", v[3]);
      places.put(places.size(), place);
    }
    return places;
  }

  @Test
  public void distanceIsInKilometresFromTheLocationAndZeroWithoutOne() {
    Location here = new Location("gps");
    here.setLatitude(44.6);
    here.setLongitude(11.0);
    SortedMarker[] markers = new MapHelper(prefs).buildSortedMarkers(here, places("A,44.7,11.0,0"));
    // 0.1 degree of latitude is about 11.1 km, since a degree spans roughly 111 km; the tolerance
    // is 0.05.
    assertEquals(11.1, markers[0].distance, 0.05);
    // Without a location every distance is 0; a null place array gives null rather than an empty
    // array.
    assertEquals(0, new MapHelper(prefs).buildSortedMarkers(null, places("A,44.7,11.0,0"))[0].distance, 0);
    assertNull(new MapHelper(prefs).buildSortedMarkers(here, null));
  }
}
