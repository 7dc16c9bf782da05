/*
 * Schedules a single reminder broadcast to AlarmReceiver for the following day, at a random time
 * between 16:00:00 and 16:45:59. setNextDayTask builds that calendar and wraps the receiver intent
 * in a PendingIntent with a fixed request code. It then hands both to AlarmManager, using setExact
 * on KitKat and later and set on older versions.
 */
package com.beldario.appid1679.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {

    AlarmManager alarmManager;
    Context context;
    final String TAG = "AlarmHelper";
    final  int requestCode = 146;
    public static String alarmAction = "com.beldario.alarm_action";

    public AlarmHelper(Context context){
        Log.d(TAG, "Constructor call");
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    /**
     * Inclusive at both ends: nextInt(max - min + 1) yields 0..max-min, which is then shifted by
     * min, so randomInRange(0, 45) can return anything from 0 to 45.
     */
    private int randomInRange(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setExactAlarm(AlarmManager alarmManager, long timeMillis, PendingIntent pendingIntent) {
        alarmManager.setExact(AlarmManager.RTC, timeMillis, pendingIntent);
    }

    /**
     * The fixed request code and action make every call produce a matching PendingIntent, which
     * FLAG_UPDATE_CURRENT reuses, so AlarmManager replaces any pending reminder instead of adding
     * another.
     */
    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmAction);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Calendar buildNextDayCalendar() {
        int hour = 16;
        int minute = randomInRange(0, 45);
        int second = randomInRange(0, 59);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Always moves one day ahead, even if today's 16:xx has not passed yet; run at 09:00 on
        // Monday, it targets Tuesday. Milliseconds keep their current value.
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        return calendar;
    }

    public void setNextDayTask() {

        Log.d(TAG,"setNextDayTask call");
        Calendar calendar = buildNextDayCalendar();
        PendingIntent pendingIntent = createAlarmIntent();
        // setExact exists only from KitKat on; before that, set was already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setExactAlarm(this.alarmManager, calendar.getTimeInMillis(), pendingIntent);
        } else {
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.d(TAG,"Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.DAY_OF_WEEK));
    }
}
