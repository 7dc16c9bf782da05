/*
 * Walks the first row of MapSettingsActivity, the map type. Its subtitle shows the effective type,
 * and a click opens a single-choice dialog that saves map_setting_type_user.
 */
package com.beldario.appid1679.map_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsActivityTest {
  @Test
  public void choosesRasterOrVector() {
    MapSettingsActivity activity = Robolectric.buildActivity(MapSettingsActivity.class).setup().get();
    MyPreferencesManager prefs = new MyPreferencesManager(activity);
    ListView list = (ListView) activity.findViewById(R.id.map_settings_lv);
    // A ListView creates no children until it is measured and laid out, so getChildAt(0) would
    // otherwise be null.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    // No choice of the user: the server's 0 means raster.
    assertEquals("Raster", subtitle(list));

    list.getChildAt(0).performClick();
    // Picking item 1 saves 2 at once, before OK; item 0 saves 1.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(2, prefs.loadIntPreferences("map_setting_type_user"));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Laying out again after OK rebinds the row, so the subtitle shows the new choice.
    list.layout(0, 0, 480, 800);
    assertEquals("Vector", subtitle(list));

    list.getChildAt(0).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(1, prefs.loadIntPreferences("map_setting_type_user"));
  }

  /**
   * Reads the subtitle of the first visible row, which must be the map type row.
   */
  static String subtitle(ListView list) {
    return ((TextView) list.getChildAt(0).findViewById(R.id.map_settings_item_subtitle)).getText().toString();
  }
}
