/*
 * Checks the side drawer that SubActivity gives the app's screens: its header, the entries built
 * from the left_menu table of the content database and the screens those entries open.
 * Host.runStart prepares the app before each test. Two tests rewrite left_menu through SQLite
 * before the screen is built, so the drawer reads the new rows.
 */
package com.beldario.appid1679.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.binder_module.NewBindActivity;
import com.beldario.appid1679.images.ImagesGridViewActivity;
import com.beldario.appid1679.map_module.AddUserPointActivity;
import com.beldario.appid1679.map_module.MapGalleryActivity;
import com.beldario.appid1679.map_module.SearchActivity;
import com.beldario.appid1679.preferences.SettingsActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
  Application app;

  @Before
  public void startApp() throws Exception {
    app = Host.runStart();
  }

  static ListView drawer(Activity activity) {
    return (ListView) activity.findViewById(R.id.left_drawer);
  }

  @Test
  public void drawerItemsOpenTheirScreensAndTheHeaderShowsTheBannerAuthor() {
    SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    ListView list = drawer(screen);
    // Position 0 is the header, not a menu entry, which is why the loop below starts at 1.
    View header = list.getAdapter().getView(0, null, list);
    assertEquals("Photo: Velmora Tourist Office", ((TextView) header.findViewById(R.id.drawer_header_for_offlinemaps_author)).getText().toString());
    assertEquals(View.VISIBLE, header.findViewById(R.id.drawer_header_for_image_frame).getVisibility());
    List<String> opened = new ArrayList<>();
    for (int i = 1; i < list.getAdapter().getCount(); i++) {
      // performItemClick needs no view here; the position and the id are both the entry index.
      list.performItemClick(null, i, i);
      opened.add(shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
    }
    assertEquals(Arrays.asList(".map_module.easymap.EasyMapActivity", ".invitation.InvitationMapActivity",
        ".map_module.CategoriesListActivity", ".map_module.route.RouteActivity", ".catalog_module.ProductsActivity",
        ".text_module.StaticPageActivity", ".web_module.WebActivity", ".map_module.contact_page.ContactActivity",
        ".binder_module.NewBindActivity", ".binder_module.RegionBindActivity", ".preferences.SettingsActivity",
        ".billing.BillingActivity"), opened);
  }

  @Test
  public void drawerHidesMapLikeTypesAndAddsOffersSecondAndPremiumLast() {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("main1679.sqlite").getPath(), null, 0);
    db.execSQL("DELETE FROM left_menu");
    String[] types = {"static", "map", "flights", "map_editable", "search", "routing", "link", "review", "favorites", "settings"};
    for (int i = 0; i < types.length; i++) {
      // Each type is also its name, and its button_index is its place in the array, so the stored
      // order is the array order.
      db.execSQL("INSERT INTO left_menu (item_name, item_type, item_url, button_index) VALUES (?, ?, '', ?)", new Object[] {types[i], types[i], i});
    }
    db.close();
    ListView list = drawer(Robolectric.buildActivity(SettingsActivity.class).setup().get());
    List<String> names = new ArrayList<>();
    for (int i = 1; i < list.getAdapter().getCount(); i++) names.add(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("item_name").toString());
    // Of the ten types only static and settings stay; Offers goes in second place and the premium
    // entry, titled by disable_advertising, comes last.
    assertEquals(Arrays.asList("static", "Offers", "settings", app.getString(R.string.disable_advertising)), names);
  }

  @Test
  public void anEmptyMenuTableLeavesThePremiumEntry() {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("main1679.sqlite").getPath(), null, 0);
    db.execSQL("DELETE FROM left_menu");
    db.close();
    ListView list = drawer(Robolectric.buildActivity(SettingsActivity.class).setup().get());
    // The header plus the premium entry, which is added even when the table is empty.
    assertEquals(2, list.getAdapter().getCount());
    list.performItemClick(null, 1, 1);
    assertEquals(".billing.BillingActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
  }

  @Test
  public void screensThatSetTheirOwnContentKeepTheDrawer() {
    // The picture extras give the image screens among these something to show; one intent serves
    // every class, with setClass changing its target.
    Intent pics = new Intent().putExtra("pics_urls", new String[] {"http://guides.example/img/a.png"})
        .putExtra("pics_authors", new String[] {"A"}).putExtra("pics_names", new String[] {"a"}).putExtra("pics_licenses", new String[] {""});
    List<Class<? extends SubActivity>> screens = Arrays.asList(ImagesGridViewActivity.class, MapGalleryActivity.class, SearchActivity.class,
        AddUserPointActivity.class, NewBindActivity.class);
    for (Class<? extends SubActivity> cls : screens) {
      SubActivity screen = Robolectric.buildActivity(cls, new Intent(pics).setClass(app, cls)).setup().get();
      // The drawer must be the first child of the content frame, so the screen's own layout sits
      // inside it and not in its place.
      assertSame(cls.getName(), screen.mDrawer, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
      // 13 is the header plus the twelve entries the first test opens.
      assertEquals(cls.getName(), 13, drawer(screen).getAdapter().getCount());
    }
  }
}
