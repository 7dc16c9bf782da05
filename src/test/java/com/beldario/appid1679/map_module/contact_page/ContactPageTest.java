/*
 * Exercises the place pages under Robolectric: NormalContactPageActivity, RouteContactActivity and
 * FavoriteContactPageActivity, each read as a ContactPageLoader whose pages are fragments. setUp
 * installs content and fixes the last GPS position at Market Square, and the shown distances and
 * the nearest-first order of the pages depend on that position. A test that needs another position
 * calls standAt before it opens a page. open clears the started-activity queue after each opening,
 * so a later getNextStartedActivity returns only what the test's own clicks start. The tests read
 * the page fields and follow the intents its buttons fire to the map, the gallery, the point
 * editor and the favourites.
 */
package com.beldario.appid1679.map_module.contact_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.AddUserPointActivity;
import com.beldario.appid1679.map_module.FavoriteMapActivity;
import com.beldario.appid1679.map_module.MapActivity;
import com.beldario.appid1679.map_module.MapGalleryActivity;
import com.beldario.appid1679.map_module.route.RoutePointSaver;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {
  /**
   * Recreated for each test by Host.installContent.
   */
  Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.installContent();
    Host.settle(app);
    // Becomes the default position for every test. Tests that need another spot call standAt again
    // before opening a page.
    standAt(44.6150, 11.0850); // Market Square
  }

  /**
   * Enables the GPS provider and stores the given point as its last known location through the
   * LocationManager shadow. A later call replaces the earlier fix.
   */
  void standAt(double lat, double lon) {
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(lat);
    here.setLongitude(lon);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
  }

  <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
    // setup() runs create, start and resume. The app is then settled, and the queue of started
    // activities is cleared so that starts made during opening do not reach the assertions.
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    Host.settle(app);
    shadowOf(app).clearNextStartedActivities();
    return activity;
  }

  /** The place page as the map's list row for server_id 1002 (Bell Tower, map 1) opens it. */
  NormalContactPageActivity openBellTower() throws Exception {
    // The extras match what the map list row sends: an int id and a string server_id of 1002, plus
    // map_id "1", which decides which places fill the other pages.
    return open(NormalContactPageActivity.class, new Intent(app, NormalContactPageActivity.class)
        .putExtra("id", 1002).putExtra("server_id", "1002").putExtra("map_id", "1").putExtra("title", "Bell Tower"));
  }

  static View page(ContactPageLoader activity, int position) {
    // Returns the root view of the fragment at position. Tests read a page only after opening and
    // settling, or after moving the pager to it.
    return activity.getFragment(position).getView();
  }

  static String text(View root, int id) {
    // Throws ClassCastException if the view with that id is not a TextView, and
    // NullPointerException if root has no such view.
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void listRowOpensThePlacesOfItsMapNearestFirst() throws Exception {
    // Here url "1" is the map id. The title "Sights" appears later as the type line on the place
    // page.
    MapActivity map = open(MapActivity.class, new Intent(app, MapActivity.class).putExtra("url", "1").putExtra("title", "Sights"));
    ListView list = map.findViewById(R.id.map_listView);
    // Row 2: the list puts the map's two recommended places first.
    list.getAdapter().getView(2, null, list).performClick();
    // The intent of the clicked row is opened as the place page in the next line.
    Intent intent = shadowOf(app).getNextStartedActivity();
    NormalContactPageActivity activity = open(NormalContactPageActivity.class, intent);

    View first = page(activity, 0);
    assertEquals("Bell Tower", text(first, R.id.contact_page_title));
    assertEquals("Sights", text(first, R.id.contact_page_type));
    assertEquals("Market Square 2", text(first, R.id.contact_page_address));
    // From Market Square the tower is 0.02 mi away. The unit is miles, which the next test ties to
    // US and UK locales.
    assertEquals("0.02 mi", text(first, R.id.contact_page_location));
    // Latitude and longitude are printed to four decimals, separated by a comma.
    assertEquals("44.6152, 11.0847", text(first, R.id.contact_page_coordinates));
    assertEquals("+555 0101 002", text(first, R.id.contact_page_fragment_telephone_data));
    assertEquals("Tu-Su 10:00-17:00", text(first, R.id.contact_page_fragment_opening_hours_data));
    assertEquals("The 52 m bell tower of Market Square; 240 steps to the top.", text(first, R.id.contact_page_fragment_description));
    assertEquals("1", text(first, R.id.license_imageview_photo_amount));

    // Moving the pager and settling makes page 1 readable. From Market Square the second-nearest
    // place is Old Stone Bridge.
    activity.viewPager.setCurrentItem(1);
    Host.settle(app);
    assertEquals("Old Stone Bridge", text(page(activity, 1), R.id.contact_page_title));
  }

  @Test
  public void ordersPagesByDistanceAndShowsMilesOnlyForUsAndGb() throws Exception {
    // Standing at the castle puts the castle first, so Bell Tower, the place that was opened,
    // lands at position 1, and the pager starts there.
    standAt(44.6231, 11.0902); // at the castle
    NormalContactPageActivity activity = openBellTower();
    String[] names = new String[activity.points.length];
    // points holds the places in page order, and data maps each column name to its value.
    for (int i = 0; i < names.length; i++) names[i] = activity.points[i].data.get("name");
    assertEquals("[Velmora Castle, Bell Tower, Linden Park, Old Stone Bridge, Harbour Lighthouse]", java.util.Arrays.toString(names));
    assertEquals(1, activity.viewPager.getCurrentItem());
    // 0.61 mi and the German 0.98 km are the same distance: 0.98 / 1.609 ≈ 0.61.
    assertEquals("0.61 mi", text(page(activity, 1), R.id.contact_page_location));

    // Locale.setDefault changes the default for the whole process, so the finally block restores
    // it for other tests.
    Locale before = Locale.getDefault();
    try {
      Locale.setDefault(Locale.GERMANY);
      // Under the German locale the distance is given in km with a decimal comma. A fresh page is
      // opened so that it formats under the new default.
      assertEquals("0,98 km", text(page(openBellTower(), 1), R.id.contact_page_location));
      Locale.setDefault(Locale.UK);
      assertEquals("0.61 mi", text(page(openBellTower(), 1), R.id.contact_page_location));
    } finally {
      Locale.setDefault(before);
    }
  }

  @Test
  public void showsTheDescriptionAuthorAndLicenceOnlyWithBoth() throws Exception {
    standAt(44.6231, 11.0902);
    NormalContactPageActivity activity = openBellTower();
    View castle = page(activity, 0);
    TextView author = castle.findViewById(R.id.contact_page_fragment_description_author);
    TextView licence = castle.findViewById(R.id.contact_page_fragment_description_license);
    // The castle has both an author and a description URL, so the author and the licence line are
    // both shown.
    assertEquals("Velmora Tourist Office", author.getText().toString());
    assertEquals("Text under CC BY-SA 3.0", licence.getText().toString());
    assertEquals(View.VISIBLE, licence.getVisibility());
    // Bell Tower has an author id but no description URL.
    assertEquals(View.GONE, page(activity, 1).findViewById(R.id.contact_page_fragment_description_license).getVisibility());
  }

  @Test
  public void starAddsThePlaceToFavouritesAndASecondTapRemovesIt() throws Exception {
    // Each tap on the star goes through the same view. getFavoriteState is compared with 0 after
    // the first tap and with a non-zero value after the confirmed removal.
    View star = page(openBellTower(), 0).findViewById(R.id.contact_page_fragment_favorite);
    com.beldario.appid1679.map_module.FavoriteHelper favorites = new com.beldario.appid1679.map_module.FavoriteHelper(app);
    star.performClick();
    assertEquals(0, favorites.getFavoriteState("1002"));
    star.performClick();
    // The second tap asks for confirmation. Only the positive button removes the favourite, and
    // the app is settled before the check.
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    assertTrue(favorites.getFavoriteState("1002") != 0);
  }

  @Test
  public void shareSendsThePlaceAsText() throws Exception {
    page(openBellTower(), 0).findViewById(R.id.contact_page_fragment_share).performClick();
    Intent sent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("Place: Bell Tower", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    // The shared text is checked only for containing the app's package id.
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.beldario.appid1679"));
  }

  @Test
  public void showOnMapOpensTheMapOnThePlaceOfflineWhenBoughtOrFree() throws Exception {
    View button = page(openBellTower(), 0).findViewById(R.id.contact_page_fragment_show_on_map);
    button.performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    // With no offline-map preference set, the map is opened with the "online_map" trigger.
    assertEquals("online_map", intent.getStringExtra("map_trigger"));
    MapActivity map = open(MapActivity.class, intent);
    // The map that opens from a place page holds that one place only.
    assertEquals(1, map.mapItems.size());
    assertEquals("Bell Tower", map.mapItems.get(0).get("name"));

    MyPreferencesManager prefs = new MyPreferencesManager(app);
    // offline_map_access 1 switches the trigger to "offline_map".
    prefs.saveIntPreferences("offline_map_access", 1);
    button.performClick();
    assertEquals("offline_map", shadowOf(app).getNextStartedActivity().getStringExtra("map_trigger"));
    prefs.saveIntPreferences("offline_map_access", 0);
    // With no access but is_offline_map_paid set to "0", the map counts as free and still opens
    // offline.
    prefs.saveStringPreferences("is_offline_map_paid", "0");
    button.performClick();
    assertEquals("offline_map", shadowOf(app).getNextStartedActivity().getStringExtra("map_trigger"));
  }

  @Test
  public void pictureOpensTheGalleryWithItsLicence() throws Exception {
    // Tapping the picture starts the gallery. Its licence button opens a dialog that shows the
    // author, the licence and the image link.
    page(openBellTower(), 0).findViewById(R.id.contact_page_fragment_license_imageview).performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    MapGalleryActivity gallery = open(MapGalleryActivity.class, intent);
    gallery.findViewById(R.id.license_imageview_info).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("A. Ferro", text(dialog.getWindow().getDecorView(), R.id.license_imageview_alert_author));
    assertEquals("CC BY-SA 3.0", text(dialog.getWindow().getDecorView(), R.id.license_imageview_alert_license));
    assertEquals("http://guides.example/img/tower-1.png", text(dialog.getWindow().getDecorView(), R.id.license_imageview_alert_link));
  }

  @Test
  public void editPointRenamesAnOwnPoint() throws Exception {
    ContentValues cv = new ContentValues();
    // Columns of an own point. user_point "1" marks it as the user's, and its name is its
    // coordinates until it is renamed.
    for (String[] kv : new String[][] {{"server_id", "777"}, {"name", "44.6100, 11.0800"}, {"latitude", "44.61"}, {"longitude", "11.08"},
        {"user_point", "1"}, {"favorite", "0"}, {"description", ""}}) cv.put(kv[0], kv[1]);
    UserTable users = new UserTable(app);
    users.insert(cv);
    // The local id is read back because the page is opened by id together with server_id.
    String id = users.select(new String[] {"id"}, "server_id=?", new String[] {"777"}).get(0).get("id");
    users.closeDatabase();
    NormalContactPageActivity activity = open(NormalContactPageActivity.class, new Intent(app, NormalContactPageActivity.class)
        .putExtra("id", Integer.parseInt(id)).putExtra("server_id", "777"));

    activity.findViewById(R.id.map_action_edit_point).performClick();
    // The edit item starts the editor for a result, and its intent is opened as
    // AddUserPointActivity.
    Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
    AddUserPointActivity editor = open(AddUserPointActivity.class, edit);
    ((TextView) editor.findViewById(R.id.map_add_user_point_name_edittext)).setText("My bench");
    editor.findViewById(R.id.map_add_user_point_add).performClick();
    // The editor was built on its own, so its result is handed to the page through the shadow. On
    // RESULT_OK the page shows the new name.
    shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
    assertEquals("My bench", text(page(activity, 0), R.id.contact_page_title));
  }

  @Test
  public void routeDayAndFavouritesOpenTheirOwnPages() throws Exception {
    // The route table must exist before RoutePointSaver copies markers into it.
    new RoutePointsTable(app).createTableIfNotExists(); // as the trip planner does when it opens
    RoutePointSaver saver = new RoutePointSaver(app);
    // Copies places 1001 and 1005 into route 7, which is the map_id the route page is opened with.
    saver.copyMarkerToRoute("1001", "7");
    saver.copyMarkerToRoute("1005", "7");
    RouteContactActivity route = open(RouteContactActivity.class, new Intent(app, RouteContactActivity.class).putExtra("id", 2).putExtra("map_id", "7"));
    assertEquals(2, route.points.length);
    // The route page opens on its current item, which is Harbour Lighthouse.
    assertEquals("Harbour Lighthouse", text(page(route, route.viewPager.getCurrentItem()), R.id.contact_page_title));

    NormalContactPageActivity bellTower = openBellTower();
    // Starring Bell Tower before opening the favourites makes it row 0 there.
    page(bellTower, 0).findViewById(R.id.contact_page_fragment_favorite).performClick();
    bellTower.findViewById(R.id.favorite).performClick();
    // The favourite item's intent opens the favourites map, and a tap on its row opens
    // FavoriteContactPageActivity.
    FavoriteMapActivity favourites = open(FavoriteMapActivity.class, shadowOf(app).getNextStartedActivity());
    ListView list = favourites.findViewById(R.id.map_listView);
    list.getAdapter().getView(0, null, list).performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    FavoriteContactPageActivity favourite = open(FavoriteContactPageActivity.class, intent);
    assertEquals("Bell Tower", text(page(favourite, 0), R.id.contact_page_title));
  }
}
