/*
 * Tests a service that stores Yelp places for a map in the content database and broadcasts how the
 * sync ended. yelp reads the stored names for one map, sorted, then appends the last broadcast
 * action. sync starts the service with a map id and a position, runs it through Host, then returns
 * that list.
 */
package com.beldario.appid1679.map_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class YelpServiceTest {
  Application app;

  @Before
  public void startApp() throws Exception {
    app = Host.runStart();
  }

  /** The Yelp places of the map in the content database, and the last broadcast's action. */
  List<String> yelp(String mapId) {
    List<String> out = new ArrayList<>();
    // Opens the database file directly with flags 0, read-write; try-with-resources closes the
    // cursor and the database.
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("main1679.sqlite").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT name FROM markers WHERE author = ? AND map_id = ? ORDER BY name", new String[] {"Yelp", mapId})) {
      while (c.moveToNext()) out.add(c.getString(0));
    }
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // Adds "" when nothing was broadcast, so the list always ends with one action entry.
    out.add(sent.isEmpty() ? "" : sent.get(sent.size() - 1).getAction());
    return out;
  }

  List<String> sync(String mapId, double lat, double lon) throws Exception {
    app.startService(new Intent(app, YelpService.class).putExtra("mapId", mapId).putExtra("latitude", lat).putExtra("longitude", lon));
    Host.runStartedServices(app);
    return yelp(mapId);
  }

  @Test
  public void openingTheCafesMapSyncsTheCafesNearTheCentre() throws Exception {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(from, "map", "3", "Cafes");
    Robolectric.buildActivity(MapActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    Host.settle(app);
    // Opening map "3" through the chooser syncs it near the centre: four places are stored and the
    // sync completes.
    assertEquals("[Cafe Lanterna, Castle Steps Cafe, Lighthouse Kiosk, Vel River Espresso, com.beldario.SYNC_COMPLETE]", yelp("3").toString());
  }

  @Test
  public void aMapIsSyncedAtMostOnceAWeekOnlyForCafesAndAroundANearPin() throws Exception {
    // A pin at 45.44, 12.33 stores one place. The next call at 0, 0 ends in SYNC_ERROR and leaves
    // that place stored.
    assertEquals("[Carrowick Roasters, com.beldario.SYNC_COMPLETE]", sync("3", 45.44, 12.33).toString());
    assertEquals("[Carrowick Roasters, com.beldario.SYNC_ERROR]", sync("3", 0, 0).toString());
    MyPreferencesManager prefs = new MyPreferencesManager(app);
    // Moves the last update 600000001 ms into the past, after which the same call at 0, 0 syncs
    // again and stores the four places near the centre in place of the earlier one.
    prefs.saveLongPreferences("yelp_update_time_3", System.currentTimeMillis() - 600000001L);
    assertEquals("[Cafe Lanterna, Castle Steps Cafe, Lighthouse Kiosk, Vel River Espresso, com.beldario.SYNC_COMPLETE]", sync("3", 0, 0).toString());
    // Map "1" gets no Yelp places and the sync ends in SYNC_ERROR.
    assertEquals("[com.beldario.SYNC_ERROR]", sync("1", 0, 0).toString());
  }
}
