/*
 * Checks the promo screen PopUpActivity under Robolectric. Items stored as JSON under the
 * pop_up_items preference become one row each, placed after the three fixed children of
 * pop_up_main. Each row's button starts an activity or a store page. An empty string or an empty
 * array gives three fixed store-app rows instead. Each test writes the preference before building
 * the activity, so the screen finds it at setup.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.billing.BillingActivity;
import com.beldario.appid1679.flights.FlightsSearchActivity;
import com.beldario.appid1679.helper.MyPreferencesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Nothing in the app opens this screen, so it is opened directly, with the items StartActivity keeps.
@RunWith(RobolectricTestRunner.class)
public class PopUpActivityTest {
  /**
   * Built on the test's Robolectric application, the same one the activity runs in.
   */
  MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
  PopUpActivity screen;

  /** Row i of the promo rows, which follow the title, subtitle and buy button. */
  View row(int i) {
    // The row index is offset past the three fixed children, so row 0 is child 3 and row 1 is
    // child 4.
    return ((LinearLayout) screen.findViewById(R.id.pop_up_main)).getChildAt(3 + i);
  }

  int rows() {
    // With two items pop_up_main has 5 children, so this gives 2.
    return ((LinearLayout) screen.findViewById(R.id.pop_up_main)).getChildCount() - 3;
  }

  String title(int i) {
    return ((TextView) row(i).findViewById(R.id.pop_up_item_title)).getText().toString();
  }

  @Test
  public void serverRowsOpenTheirTargetsAndBuyOpensThePurchase() {
    // Field a becomes the row title and b its subtitle. In c, "flights" opens the flight search
    // and a package name opens that package's store page, as the clicks below check.
    prefs.saveStringPreferences("pop_up_items", "[{\"a\":\"Cheap flights\",\"b\":\"Fares from Velmora\",\"c\":\"flights\",\"d\":1},"
        + "{\"a\":\"Carrowick City Guide\",\"b\":\"The next city down the coast\",\"c\":\"com.beldario.appid1680\",\"d\":0}]");
    screen = Robolectric.buildActivity(PopUpActivity.class).setup().get();
    assertEquals(2, rows());
    assertEquals("Carrowick City Guide", title(1));
    assertEquals("Fares from Velmora", ((TextView) row(0).findViewById(R.id.pop_up_item_subtitle)).getText().toString());

    row(0).findViewById(R.id.pop_up_item_button).performClick();
    // getNextStartedActivity takes the started intents in order, so each check sees the intent
    // from the click just before it.
    assertEquals(FlightsSearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    row(1).findViewById(R.id.pop_up_item_button).performClick();
    Intent market = shadowOf(screen).getNextStartedActivity();
    // The store page is the market details URI of the package given in field c.
    assertEquals("market://details?id=com.beldario.appid1680", market.getDataString());

    ((CheckBox) screen.findViewById(R.id.pop_up_dont_show)).performClick();
    // Ticking the box stores the flag at once, while the screen is still open.
    assertTrue(prefs.loadBooleanPreferences(PopUpActivity.dontShowKey));
    screen.findViewById(R.id.pop_up_buy).performClick();
    assertEquals(BillingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // Buying both starts billing and finishes the screen.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void withoutServerRowsShowsTheThreeStoreApps() {
    // An empty string and an empty JSON array both count as having no server rows, and each pass
    // builds a new screen.
    for (String items : new String[] {"", "[]"}) {
      prefs.saveStringPreferences("pop_up_items", items);
      screen = Robolectric.buildActivity(PopUpActivity.class).setup().get();
      assertEquals(3, rows());
      // The third fallback row is the city guides app, and its button opens that app's store page.
      assertEquals(screen.getString(R.string.city_guides), title(2));
      row(2).findViewById(R.id.pop_up_item_button).performClick();
      assertEquals("market://details?id=com.beldario.cityguides", shadowOf(screen).getNextStartedActivity().getDataString());
    }
  }
}
