/*
 * Checks three tip screens: each shows its text for the key it is opened with, and OK stores 1
 * under the flag its caller reads, then closes the tip.
 */
package com.beldario.appid1679.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.beldario.appid1679.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipScreensTest {
  MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());

  /** Opens a tip with the key its caller gives, reads its text, presses OK and checks the flag the caller reads. */
  void check(Class<? extends Activity> tip, int key, int text, int button, int shown, String seenKey) {
    // The tip_key extra selects which text and flag the tip uses.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), tip).putExtra("tip_key", key);
    Activity screen = Robolectric.buildActivity(tip, intent).setup().get();
    assertEquals(screen.getString(shown), ((TextView) screen.findViewById(text)).getText().toString());
    screen.findViewById(button).performClick();
    // A stored 1 marks the tip as seen.
    assertEquals(1, prefs.loadIntPreferences(seenKey));
    // isFinishing shows that OK closed the tip.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void eachTipShowsItsTextAndOkMarksItSeen() {
    // SearchActivity, RouteMapActivity and ContactPageLoader open these and read the flags
    check(TipTabActivity.class, 1, R.id.tip_three_tab_text, R.id.tip_three_tab_button, R.string.tip_search, "tip_tab_key_search");
    check(TipRightCornerActivity.class, 1, R.id.tip_right_coner_text, R.id.tip_right_coner_button, R.string.add_point_from_favorite,
        "tip_routes_key_add_point");
    check(TipLeftRightActivity.class, 0, R.id.tip_left_right_text, R.id.tip_left_right_button, R.string.tip_contact_page, "tip_contact_page");
  }
}
