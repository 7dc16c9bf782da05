package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
  @Test
  public void opensStartWithoutDatabaseAndTheMapWithIt() {
    MainStart start = Robolectric.buildActivity(MainStart.class).setup().get();
    Intent next = shadowOf(start).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

    MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
    prefs.saveStringPreferences("sqlite_hash_1679", "h1");
    start = Robolectric.buildActivity(MainStart.class).setup().get();
    next = shadowOf(start).getNextStartedActivity();
    assertEquals(EasyMapActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("offline_map", next.getStringExtra("map_trigger"));

    prefs.saveIntPreferences("is_db_need_update", 1);
    start = Robolectric.buildActivity(MainStart.class).setup().get();
    assertEquals(StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
  }
}
