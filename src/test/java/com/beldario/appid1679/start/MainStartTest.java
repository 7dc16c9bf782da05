/*
 * Checks where MainStart sends a launch, judged from stored preferences, and how repeated launches
 * through Host.launch step from the map to the visitor profile, then the pop-up, then the map
 * again. The first test changes preferences between three launches: no hash goes to StartActivity,
 * a hash goes to EasyMapActivity in offline_map mode, and the update flag goes back to
 * StartActivity. The second test keeps one application across launches, so each launch's choices
 * carry over to the next.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
  @Test
  public void opensStartWithoutDatabaseAndTheMapWithIt() {
    MainStart start = Robolectric.buildActivity(MainStart.class).setup().get();
    Intent next = shadowOf(start).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

    MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
    // With a hash stored, the same launch goes to the map instead.
    prefs.saveStringPreferences("sqlite_hash_1679", "h1");
    start = Robolectric.buildActivity(MainStart.class).setup().get();
    next = shadowOf(start).getNextStartedActivity();
    assertEquals(EasyMapActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("offline_map", next.getStringExtra("map_trigger"));

    // The update flag takes precedence over the stored hash.
    prefs.saveIntPreferences("is_db_need_update", 1);
    start = Robolectric.buildActivity(MainStart.class).setup().get();
    assertEquals(StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void laterLaunchesAskTheServerAndShowTheStartScreensOverTheMap() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MyPreferencesManager prefs = new MyPreferencesManager(app);
    // The first launch installs the database and ends on the map.
    assertEquals(EasyMapActivity.class, Host.launch(app).getClass());
    // Kept to check that a later fetch stores the server's hash again.
    String hash = prefs.loadStringPreferences("sqlite_hash_1679");
    // same hash: StartActivity goes back to the map, under the visitor profile
    Activity profile = Host.launch(app);
    assertEquals(TouristOrResidentActivity.class, profile.getClass());
    // The resident button closes the profile and schedules the reminder alarm checked below.
    profile.findViewById(R.id.tourist_or_not_tourist_resident_button).performClick();
    assertTrue(profile.isFinishing());
    assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

    Activity popUp = Host.launch(app);
    assertEquals(PopUpActivity.class, popUp.getClass());
    ((CheckBox) popUp.findViewById(R.id.pop_up_dont_show)).setChecked(true);
    Activity map = Host.launch(app);
    assertEquals(EasyMapActivity.class, map.getClass());
    // turning the phone re-creates the map: that is no launch
    ActivityController<EasyMapActivity> turned = Robolectric.buildActivity(EasyMapActivity.class, map.getIntent()).setup();
    Host.settle(app);
    // Cleared so that only starts caused by recreate would be seen.
    shadowOf(app).clearNextStartedActivities();
    turned.recreate();
    Host.settle(app);
    assertNull(shadowOf(app).getNextStartedActivity());

    // the server's database changed since: the next launch fetches and installs it
    prefs.saveStringPreferences("sqlite_hash_1679", "older");
    assertEquals(EasyMapActivity.class, Host.launch(app).getClass());
    // The stale hash is replaced by the one the server gave at the first launch.
    assertEquals(hash, prefs.loadStringPreferences("sqlite_hash_1679"));
  }
}
