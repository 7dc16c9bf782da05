/*
 * Walks through each control of SettingsActivity after Host.runStart. The map type spinner and the
 * traffic box write their preferences. The notifications entry opens NotificationSettingsActivity
 * marked as coming from settings. The update entry sets is_db_need_update and opens StartActivity,
 * which clears the flag and stores a database hash once settled.
 */
package com.beldario.appid1679.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.invitation.NotificationSettingsActivity;
import com.beldario.appid1679.start.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  @Test
  public void everySettingWorks() throws Exception {
    Application app = Host.runStart();
    MyPreferencesManager prefs = new MyPreferencesManager(app);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    Spinner type = (Spinner) settings.findViewById(R.id.settings_online_type);
    type.setSelection(2);
    // The spinner's selection callback comes through the main looper, so 100 ms passes before the
    // preference is read.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    assertEquals(2, prefs.loadIntPreferences("map_type_online"));
    ((CheckBox) settings.findViewById(R.id.settings_online_traffic)).performClick();
    // One click turns traffic on, stored as 1.
    assertEquals(1, prefs.loadIntPreferences("map_is_traffic_on"));

    settings.findViewById(R.id.settings_notifications).performClick();
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(NotificationSettingsActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("from_settings", false));

    settings.findViewById(R.id.settings_update_db).performClick();
    next = shadowOf(app).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(1, prefs.loadIntPreferences("is_db_need_update"));
    // Starting StartActivity from that intent runs the update. Settling lets it finish before the
    // flag and hash are read.
    Robolectric.buildActivity(StartActivity.class, next).setup();
    Host.settle(app);
    assertEquals(0, prefs.loadIntPreferences("is_db_need_update"));
    assertFalse(prefs.loadStringPreferences("sqlite_hash_1679").isEmpty());
  }
}
