/*
 * Checks the daily reminder through Robolectric's alarm manager. setNextDayTask leaves exactly one
 * alarm, set for tomorrow from 16:00 up to but not including 16:46. The receiver re-arms it and
 * starts InvitationService for the alarm and boot actions, but not for another broadcast.
 */
package com.beldario.appid1679.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.beldario.appid1679.invitation.InvitationService;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {
  final Application app = RuntimeEnvironment.getApplication();
  final AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
  final ShadowAlarmManager alarms = shadowOf(manager);

  @Test
  public void reminderIsTomorrowBetween1600And1645() {
    // Repeated 5000 times so any variation in the chosen time is covered. The single-alarm check
    // shows each call replaces the previous alarm instead of adding one.
    for (int i = 0; i < 5000; i++) {
      new AlarmHelper(app).setNextDayTask();
      assertEquals(1, alarms.getScheduledAlarms().size());
      LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(alarms.getNextScheduledAlarm().getTriggerAtMs()), ZoneId.systemDefault());
      assertEquals(LocalDate.now().plusDays(1), at.toLocalDate());
      // 16:46 is an exclusive bound, so 16:45 and its seconds pass. The time's text is the failure
      // message.
      assertFalse(at.toLocalTime().toString(), at.toLocalTime().isBefore(LocalTime.of(16, 0)) || !at.toLocalTime().isBefore(LocalTime.of(16, 46)));
    }
  }

  @Test
  public void alarmAndBootReArmTheReminderAndFetchOffersOtherBroadcastsDoNot() {
    for (String action : new String[] {AlarmHelper.alarmAction, Intent.ACTION_BOOT_COMPLETED}) {
      // Alarms are cancelled first so the count shows that this broadcast set one.
      alarms.getScheduledAlarms().forEach(a -> manager.cancel(a.operation));
      app.sendBroadcast(new Intent(action));
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertEquals(action, 1, alarms.getScheduledAlarms().size());
      assertEquals(InvitationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
    // Called directly rather than broadcast, so only the receiver's own choice by action is
    // tested.
    new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
    assertNull(shadowOf(app).getNextStartedService());
  }
}
