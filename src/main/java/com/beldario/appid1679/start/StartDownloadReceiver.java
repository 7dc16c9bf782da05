/*
 * Listens for download-manager broadcasts and, when a download completes, looks up the status of
 * the download whose id DownloadHelper returns from getEnqueue(2). On success it records an
 * analytics event, starts CopyDatabaseService with the hash given earlier through setNewHash, and
 * unregisters itself from the activity. On any other status it records the status code and the
 * device and tells a StartActivity host that the download failed. Notification clicks are only
 * logged.
 */
package com.beldario.appid1679.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.helper.DownloadHelper;
import com.beldario.appid1679.helper.MyPreferencesManager;

public class StartDownloadReceiver extends BroadcastReceiver {
    final String logTag = "StartDownloadReceiver";
    DownloadHelper downloadHelper;
    MyPreferencesManager preferences;
    /**
     * Passed to the copy service as the "newHash" extra. It stays empty unless setNewHash runs
     * before the completion broadcast arrives.
     */
    String newHash = "";
    Activity activity;
    EasyTracker tracker;


    /**
     * Leaves every field null, so onReceive only works on an instance built by the four-argument
     * constructor.
     */
    public StartDownloadReceiver() {
    }

    public StartDownloadReceiver(EasyTracker tracker, Activity activity, DownloadHelper downloadHelper, MyPreferencesManager preferences) {
        this.tracker = tracker;
        this.downloadHelper = downloadHelper;
        this.preferences = preferences;
        this.activity = activity;
    }

    /**
     * Filters by the single id held by the helper, so the cursor has at most one row.
     */
    private Cursor queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadHelper.getEnqueue(2));
        return downloadHelper.getDownloadManager().query(query);
    }

    private void reportDownloadError(Cursor cursor, int columnIndex) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error", null).build());
        // The second event adds the numeric value from the status column plus model, manufacturer
        // and product, so failures can be told apart by device.
        tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error=" + cursor.getInt(columnIndex) + ", device name= " + Build.MODEL + "(" + Build.MANUFACTURER + Build.PRODUCT + ")", null).build());
        // Only a StartActivity host is notified and drops this receiver; with any other activity
        // the receiver stays registered.
        if (activity instanceof StartActivity) {
            ((StartActivity) activity).onDownloadFailed();
            activity.unregisterReceiver(this);
        }
    }

    private void startCopyService() {
        Intent intent = new Intent(activity, CopyDatabaseService.class);
        intent.putExtra("newHash", newHash);
        activity.startService(intent);
    }

    /**
     * Must be called before the download completes, because startCopyService reads the field at
     * that moment.
     */
    public void setNewHash(String newHash) {
        this.newHash = newHash;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            tracker.send(MapBuilder.createEvent("start", "db updater", "finish download action is COMPLETE", null).build());

            Cursor cursor = queryDownloadStatus();
            // No matching row is only reported as an analytics event, and the receiver stays
            // registered.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                    Log.d(logTag, "Все успешно скачали");
                    tracker.send(MapBuilder.createEvent("start", "db updater", "finish download success", null).build());
                    startCopyService();
                    // Unregistering here means later completion broadcasts no longer reach this
                    // instance.
                    activity.unregisterReceiver(this);
                } else {
                    reportDownloadError(cursor, columnIndex);
                }
            } else {
                tracker.send(MapBuilder.createEvent("start", "db updater", "cursor is null", null).build());
            }
            // Reached on both the found and the empty path, so the cursor is closed either way.
            cursor.close();
        }
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d(logTag, "ACTION_NOTIFICATION_CLICKED");
        }
    }

}
