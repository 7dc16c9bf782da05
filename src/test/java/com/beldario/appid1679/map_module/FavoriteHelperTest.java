/*
 * Exercises FavoriteHelper's star on plain ImageViews. star reads a place row from the guide's
 * markers table and wires the helper to it; tap clicks it, answers any confirm dialog, checks the
 * drawable and returns getFavoriteState. The states seen here are 2 for a place with no user row,
 * 1 for a user row not flagged favorite, and 0 for a favourite. Removing a favourite asks first.
 * JUnit builds a new instance per test, so each test gets a fresh activity and helper.
 */
package com.beldario.appid1679.map_module;

import static com.beldario.appid1679.map_module.easymap.EasyMapActivityTest.favorite;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.ImageView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.Settings;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHelperTest {
  Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  FavoriteHelper helper = new FavoriteHelper(activity);

  /** Taps the star; a confirm dialog, if one opens, is answered with the given button. */
  int tap(ImageView star, int button, String serverId) {
    // A button of 0 means no dialog is expected; otherwise that dialog button is clicked and the
    // main looper idled so its handler runs. State 0 must show the filled star and any other state
    // the outline.
    star.performClick();
    if (button != 0) {
      ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(helper.getFavoriteState(serverId) == 0 ? R.drawable.ic_star_grey600_24dp : R.drawable.ic_star_outline_grey600_24dp,
        shadowOf(star.getDrawable()).getCreatedFromResId());
    return helper.getFavoriteState(serverId);
  }

  ImageView star(String db, String serverId) {
    MarkersTable table = new MarkersTable(activity, db);
    // get(0) takes the first row that matches the server id.
    HashMap<String, String> place = table.select(new String[] {"id", "name", "latitude", "longitude", "server_id", "map_id",
        "map_name", "recommended", "address", "description"}, "server_id=?", new String[] {serverId}).get(0);
    table.closeDatabase();
    ImageView star = new ImageView(activity);
    helper.setMapFavoriteClick(star, place, null, null, false);
    return star;
  }

  @Test
  public void aPlaceGoesFromNoRowToFavoriteAndBackOnlyWhenConfirmed() throws Exception {
    Host.installContent();
    String db = new Settings().getDbFileName(activity);
    // a favourite, then an own point, then the place whose id follows the first: both favourites save
    assertEquals(0, tap(star(db, "1010"), 0, "1010"));
    UserTable user = new UserTable(activity);
    ContentValues own = new ContentValues();
    // A server_id of -1 with user_point 1 makes an own point rather than a copy of a guide place.
    own.put("server_id", -1);
    own.put("name", "Own point");
    own.put("latitude", 44.6111);
    own.put("longitude", 11.0888);
    own.put("user_point", 1);
    user.insert(own);
    user.closeDatabase();
    ImageView star = star(db, "1011");
    // 1011 has no user row yet, so its state is 2.
    assertEquals(2, helper.getFavoriteState("1011"));

    assertEquals(0, tap(star, 0, "1011"));
    assertEquals("1", favorite(activity, db, "1011"));
    // The two favourites, 1010 and 1011, are counted; the own point is not.
    assertEquals(2, helper.countFavorites());
    // Declining the confirm leaves the place a favourite; accepting returns it to state 2 and
    // clears the flag.
    assertEquals(0, tap(star, AlertDialog.BUTTON_NEGATIVE, "1011"));
    assertEquals(2, tap(star, AlertDialog.BUTTON_POSITIVE, "1011"));
    assertEquals("0", favorite(activity, db, "1011"));
  }

  @Test
  public void theFirstStarBeforeTheUserTableExistsInsertsTheFavorite() throws Exception {
    new RouteTable(activity).closeDatabase(); // user_db made by a route, without its markers table
    Host.installContent();
    assertEquals(0, tap(star(new Settings().getDbFileName(activity), "1010"), 0, "1010"));
  }

  @Test
  public void aRowThatIsNoFavoriteOnlyGetsItsFlagSet() {
    UserTable user = new UserTable(activity);
    ContentValues own = new ContentValues();
    own.put("server_id", "1006");
    own.put("name", "Own point");
    own.put("latitude", 44.6);
    own.put("longitude", 11.0);
    own.put("favorite", 0);
    user.insert(own);
    user.closeDatabase();
    // A user row with favorite 0 gives state 1.
    assertEquals(1, helper.getFavoriteState("1006"));

    // Only server_id is needed for the click to find the row.
    HashMap<String, String> place = new HashMap<String, String>();
    place.put("server_id", "1006");
    ImageView star = new ImageView(activity);
    helper.setMapFavoriteClick(star, place, null, null, false);
    assertEquals(0, tap(star, 0, "1006"));
    user = new UserTable(activity);
    // The name survives, so the row was updated rather than replaced.
    assertEquals("Own point", user.select(new String[] {"name"}, "server_id=?", new String[] {"1006"}).get(0).get("name"));
    user.closeDatabase();
  }
}
