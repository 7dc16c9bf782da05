/*
 * Checks the main menu after a full start: the weather line is visible and well formed, and every
 * menu button from the second child on opens its own screen. Each click's started intent is popped
 * in turn and recorded as "button text>short class name", so the whole list is compared, in layout
 * order, in one assertion.
 */
package com.beldario.appid1679;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void buttonsOpenTheMainMenuItemsAndTheWeatherIsShown() throws Exception {
    Application app = Host.runStart();

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Host.settle(app);
    TextView weather = (TextView) main.findViewById(R.id.main_menu_activity_weather);
    // The regex needs an optional minus, digits, "°C, " and then a word character, so "-3°C,
    // Cloudy" passes and "°C, Cloudy" fails.
    assertTrue(weather.isShown() && weather.getText().toString().matches("-?\\d+°C, \\w.*"));
    LinearLayout buttons = (LinearLayout) main.findViewById(R.id.main_menu_activity_buttons);
    List<String> opened = new ArrayList<>();
    // Starting at 1 skips child 0; only the later children are cast to Button.
    for (int i = 1; i < buttons.getChildCount(); i++) {
      Button button = (Button) buttons.getChildAt(i);
      button.performClick();
      // getShortClassName is relative to the app package, so it reads ".map_module.MapActivity"
      // rather than the full name.
      opened.add(button.getText() + ">" + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
    }
    assertEquals("[Sights>.map_module.MapActivity, Museums>.map_module.MapActivity, Cafes>.map_module.MapActivity, "
        + "Search>.map_module.MapActivity, Favourites>.map_module.FavoriteMapActivity, Trip planner>.map_module.route.RouteActivity, "
        + "Flights>.flights.FlightsSearchActivity, Souvenir shop>.catalog_module.ProductsActivity, Offers>.invitation.InvitationMapActivity, "
        + "About Velmora>.text_module.StaticPageActivity, Categories>.map_module.CategoriesListActivity, City website>.web_module.WebActivity, "
        + "Other guides>.binder_module.NewBindActivity, Regions>.binder_module.RegionBindActivity, "
        + "Museum contacts>.map_module.contact_page.ContactActivity, Settings>.preferences.SettingsActivity]", opened.toString());
  }
}
