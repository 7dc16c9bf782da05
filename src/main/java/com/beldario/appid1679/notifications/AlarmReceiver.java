/*
 * Handles both the reminder alarm and device boot. In either case it schedules the next day's
 * alarm, sends an analytics event and starts InvitationService. Rescheduling on every alarm keeps
 * the daily chain going, and doing it on boot restores the chain, because alarms are cleared by a
 * reboot.
 */
package com.beldario.appid1679.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1679.invitation.InvitationService;

public class AlarmReceiver extends BroadcastReceiver {

    final String TAG = "AlarmReceiver";
    AlarmHelper alarmHelper;
    final int reminderId = 45323;
    final  int reminderCode = 3444;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(AlarmHelper.alarmAction.equals(action) || action.equals(Intent.ACTION_BOOT_COMPLETED) ) {

            alarmHelper= new AlarmHelper(context);
            alarmHelper.setNextDayTask();
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0");
            tracker.send(MapBuilder.createEvent("reminders", "alarm receive", "loads", null).build());

            Log.d(TAG,"Start service");
            context.startService(new Intent(context, InvitationService.class));
        }
    }
}
