/*
 * Checks TouristOrResidentActivity. Each choice finishes the screen, sets is_invitation_set, and
 * saves a status code with two invitation flags. The tourist choice also schedules an alarm
 * carrying AlarmHelper.alarmAction. It opens TouristWithDateActivity too, unless a trip start date
 * is already stored.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.notifications.AlarmHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// Nothing in the app opens this screen, so it is opened directly.
@RunWith(RobolectricTestRunner.class)
public class TouristOrResidentActivityTest {
  MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());

  /**
   * Builds a fresh screen, presses the given button and checks the effects both choices share,
   * returning the screen for further checks.
   */
  TouristOrResidentActivity choose(int button) {
    TouristOrResidentActivity screen = Robolectric.buildActivity(TouristOrResidentActivity.class).setup().get();
    screen.findViewById(button).performClick();
    assertTrue(screen.isFinishing());
    assertTrue(prefs.loadBooleanPreferences("is_invitation_set"));
    return screen;
  }

  @Test
  public void touristGetsTouristOffersAReminderAndIsAskedForDates() {
    TouristOrResidentActivity screen = choose(R.id.tourist_or_not_tourist_button);
    // A tourist is stored as status 1 and a resident as 2.
    assertEquals(1, prefs.loadIntPreferences("user_status_tourist_or_not"));
    assertTrue(prefs.loadBooleanPreferences("invitation_tourism"));
    assertFalse(prefs.loadBooleanPreferences("invitation_cars"));
    AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
    // The scheduled alarm's PendingIntent keeps the intent it will fire, so its action can be
    // checked.
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
    assertEquals(AlarmHelper.alarmAction, shadowOf(alarm.operation).getSavedIntent().getAction());
    // The reminder must lie in the future.
    assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    assertEquals(TouristWithDateActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void residentAndTouristWithDatesAreNotAskedForDates() {
    TouristOrResidentActivity screen = choose(R.id.tourist_or_not_tourist_resident_button);
    assertEquals(2, prefs.loadIntPreferences("user_status_tourist_or_not"));
    assertFalse(prefs.loadBooleanPreferences("invitation_tourism"));
    assertTrue(prefs.loadBooleanPreferences("invitation_cars"));
    assertNull(shadowOf(screen).getNextStartedActivity());

    // Preferences carry over within a test, so a stored start date makes the next tourist choice
    // skip the date screen.
    prefs.saveStringPreferences("tourist_with_date_start_date", "2026-07-01");
    screen = choose(R.id.tourist_or_not_tourist_button);
    assertNull(shadowOf(screen).getNextStartedActivity());
  }
}
