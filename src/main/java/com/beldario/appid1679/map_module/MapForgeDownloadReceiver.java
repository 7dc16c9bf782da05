/*
 * Handles the DownloadManager completion broadcast for the vector map slot. It ignores other
 * actions and other downloads, then reads the final status from DownloadManager. The next step
 * depends on the host. A SettingsActivity refreshes its vector state on failure. A map screen
 * unzips on success. Any other host unzips the archive itself.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.helper.DownloadHelper;
import com.beldario.appid1679.helper.UnZipHelper;
import com.beldario.appid1679.preferences.SettingsActivity;

import java.io.File;

/**
 * Registered by the screen that starts the vector map download (slot 0). When that download
 * completes it unregisters itself; on success it unzips <mapName>.zip, and the unzip refreshes the
 * screen.
 */
public class MapForgeDownloadReceiver extends BroadcastReceiver {
  Activity activity;
  DownloadHelper downloadHelper;
  String mapName;

  public MapForgeDownloadReceiver(Activity activity, DownloadHelper downloadHelper, String mapName) {
    this.activity = activity;
    this.downloadHelper = downloadHelper;
    this.mapName = mapName;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // This is slot 0's id as saved by DownloadHelper.beginDownload; completions of other slots do
    // not match it.
    long id = downloadHelper.getEnqueue(0);
    if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
        || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
      return;
    }
    // The receiver unregisters before the status check, so it also stops listening after a failed
    // download.
    activity.unregisterReceiver(this);
    Cursor cursor = downloadHelper.getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
    // If no row is found, moveToFirst returns false and the download counts as failed.
    boolean success = cursor.moveToFirst()
        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
    cursor.close();
    if (!success) {
      if (activity instanceof SettingsActivity) {
        ((SettingsActivity) activity).refreshVectorState();
      }
    } else if (activity instanceof BaseMapActivity) {
      ((BaseMapActivity) activity).unzipOfflineMap();
    } else {
      // This is the same folder that beginDownload writes into, holding <mapName>.zip.
      File zip = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + ".zip");
      new UnZipHelper().unzipFile(activity, zip, null, null, EasyTracker.getInstance(activity));
    }
  }
}
