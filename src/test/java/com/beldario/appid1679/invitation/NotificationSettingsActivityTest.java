/*
 * Drives the offer settings screen opened from the drawer. It shows one switch and the category
 * boxes, and its Next button saves the switch and each box as boolean preferences, sets
 * is_invitation_set, arms an alarm for AlarmReceiver and finishes. A launch with is_invitation_set
 * already true skips the choice, starts EasyMapActivity and finishes at once.
 */
package com.beldario.appid1679.invitation;

import static com.beldario.appid1679.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.notifications.AlarmReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {
  @Test
  public void nextFromSettingsSavesTheCategoriesAndArmsTheReminder() throws Exception {
    Activity settings = drawer(mainMap(), "Settings");
    settings.findViewById(R.id.settings_notifications).performClick();
    // next builds the screen that the click on the notifications row started.
    Activity screen = next(settings);
    // Decor text is read in layout order: the switch label, the eleven categories, then Next.
    assertTrue(text(screen.getWindow().getDecorView()).contains("Receive offers Cars Events Medicine Travel Finance Animals Cinema Tourism Clothes Food Beauty Next"));
    // The switch hides the categories while offers are off.
    Switch offersOn = (Switch) ((ViewGroup) screen.findViewById(R.id.invitation_for_switch)).getChildAt(1);
    // The switch starts on, so this first click turns offers off.
    offersOn.performClick();
    assertEquals(View.GONE, screen.findViewById(R.id.invitation_notification_checkboxes).getVisibility());
    offersOn.performClick();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.invitation_notification_checkboxes).getVisibility());
    screen.findViewById(R.id.invitation_food).performClick();
    screen.findViewById(R.id.invitation_tourism).performClick();
    screen.findViewById(R.id.invitation_next_button).performClick();

    // Next closes the screen once it has saved.
    assertTrue(screen.isFinishing());
    MyPreferencesManager prefs = new MyPreferencesManager(screen);
    assertTrue(prefs.loadBooleanPreferences("invitation_switch") && prefs.loadBooleanPreferences("invitation_food")
        && prefs.loadBooleanPreferences("invitation_tourism") && prefs.loadBooleanPreferences("is_invitation_set"));
    assertFalse(prefs.loadBooleanPreferences("invitation_cars"));
    AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
    // The next scheduled alarm's PendingIntent targets AlarmReceiver, so the reminder was armed.
    assertEquals(AlarmReceiver.class.getName(),
        shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

    // Opened again, it shows the saved choice.
    settings.findViewById(R.id.settings_notifications).performClick();
    screen = next(settings);
    // A fresh screen reloads each box from the saved preferences.
    assertTrue(((CheckBox) screen.findViewById(R.id.invitation_food)).isChecked());
    assertFalse(((CheckBox) screen.findViewById(R.id.invitation_cars)).isChecked());
  }

  @Test
  public void aLaunchAfterTheChoiceWasSavedGoesOnToTheMapAndCloses() throws Exception {
    // With the flag already saved, the screen treats the choice as made.
    new MyPreferencesManager(app()).saveBooleanPreferences("is_invitation_set", true);
    Activity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
    assertEquals(EasyMapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
  }
}
