/*
 * Follows one flow through the editable map and the favourites list. Borders saved in preferences
 * set the empty map's camera, a long click adds a point, and the favourites screen lists that
 * point and lets its star flag it. favorite(app, null, id) reads the flag that the row's button
 * changes.
 */
package com.beldario.appid1679.map_module;

import static com.beldario.appid1679.map_module.easymap.EasyMapActivityTest.favorite;
import static com.beldario.appid1679.map_module.easymap.EasyMapActivityTest.map;
import static com.beldario.appid1679.map_module.easymap.EasyMapActivityTest.row;
import static org.junit.Assert.assertEquals;
import static com.beldario.appid1679.map_module.MapActivityTest.fromMenu;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FavoriteMapActivityTest {
  @Test
  public void theEditableMapAddsOwnPointsThatTheFavoritesListShowsAndStars() throws Exception {
    Application app = Host.installContent();
    // a region a degree wide: with no points the map opens on its borders, two levels closer than they need
    MyPreferencesManager prefs = new MyPreferencesManager(app);
    String[][] borders = {{"left", "10.5"}, {"right", "11.5"}, {"bottom", "44.5"}, {"top", "44.7"}};
    // Each border is stored under map_border_ plus its side.
    for (String[] border : borders) prefs.saveStringPreferences("map_border_" + border[0], border[1]);
    FavoriteMapActivity editable = (FavoriteMapActivity) fromMenu("map_editable", null, "My map");
    GoogleMap map = map(editable);
    assertEquals(0, map.markers.size());
    // With no points, zoom 10 comes from the border box alone.
    assertEquals(10, map.getCameraPosition().zoom, 0);
    map.onMapLongClickListener.onMapLongClick(new LatLng(44.61, 11.08));
    assertEquals(1, map.markers.size());
    map.onMarkerClickListener.onMarkerClick(map.markers.get(0));
    // The panel titles the new point with its coordinates to four decimals.
    assertEquals("44.6100, 11.0800", ((TextView) editable.findViewById(R.id.map_list_title)).getText());

    FavoriteMapActivity favorites = (FavoriteMapActivity) fromMenu("favorites", null, "Favorites");
    ListView list = (ListView) favorites.findViewById(R.id.map_listView);
    assertEquals(1, list.getAdapter().getCount());
    String serverId = favorites.mapItems.get(0).get("server_id");
    // A point added on the map starts unflagged as "0", and the row's star sets it to "1".
    assertEquals("0", favorite(app, null, serverId));
    row(list, 0).findViewById(R.id.contacts_listview_favorite_button).performClick();
    assertEquals("1", favorite(app, null, serverId));
  }
}
