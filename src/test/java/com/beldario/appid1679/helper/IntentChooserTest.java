/*
 * Checks the mapping in IntentChooser from a menu item type to the screen it starts. Each type is
 * fed in turn, and the started intent's class and its url and title extras are compared. Then the
 * extras and flags that some types add, and the dialog for an unknown type, are checked.
 */
package com.beldario.appid1679.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.beldario.appid1679.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {
  @Test
  public void eachTypeOpensItsScreenWithUrlAndTitle() {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    // Each entry is a type and a class name below the app package, split on the space; "Search"
    // with a capital opens the same screen as "search", and several types share one screen.
    String[] types = {"static text_module.StaticPageActivity", "search map_module.MapActivity", "Search map_module.MapActivity",
        "favorites map_module.FavoriteMapActivity", "route map_module.route.RouteActivity", "map map_module.MapActivity",
        "flights flights.FlightsSearchActivity", "picture images.ImageActivity", "invitation invitation.InvitationMapActivity",
        "map_editable map_module.FavoriteMapActivity", "apps_relations binder_module.NewBindActivity",
        "easy_apps_relations binder_module.RegionBindActivity", "settings preferences.SettingsActivity", "product catalog_module.ProductsActivity",
        "routing map_module.RoutingActivity", "product_page catalog_module.ProductPageActivity", "mymap map_module.FavoriteMapActivity",
        "webview web_module.WebActivity", "categories_list map_module.CategoriesListActivity", "contact map_module.contact_page.ContactActivity",
        "main map_module.easymap.EasyMapActivity", "premium_access billing.BillingActivity"};
    for (String pair : types) {
      String type = pair.split(" ")[0];
      new IntentChooser(from, type, "v", "T");
      // getNextStartedActivity removes the intent it returns, so each pass reads the intent of its
      // own type.
      Intent next = shadowOf(from).getNextStartedActivity();
      // The type is the assertion message, so a failure names its entry.
      assertEquals(type, "com.beldario.appid1679." + pair.split(" ")[1], next.getComponent().getClassName());
      assertEquals(type, "v", next.getStringExtra("url"));
      assertEquals(type, "T", next.getStringExtra("title"));
    }
    new IntentChooser(from, "search", "", null);
    Intent search = shadowOf(from).getNextStartedActivity();
    assertTrue(search.getBooleanExtra("isNeedShowSearch", false) && search.getBooleanExtra("backToMainMenu", false));
    new IntentChooser(from, "favorites", "", null);
    assertEquals("list", shadowOf(from).getNextStartedActivity().getStringExtra("map_trigger"));
    new IntentChooser(from, "map_editable", "", null);
    assertEquals("online_map", shadowOf(from).getNextStartedActivity().getStringExtra("map_trigger"));
    new IntentChooser(from, "main", "", null);
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(from).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    new IntentChooser(from, "routing_from_easy_map", "", null);
    // This type starts its screen for a result, with request code 6546.
    assertEquals(6546, shadowOf(from).getNextStartedActivityForResult().requestCode);

    new IntentChooser(from, "no_such_type", "", null);
    // A type with no screen opens an alert with the update-required message.
    assertEquals(from.getString(R.string.start_update_requited), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }
}
