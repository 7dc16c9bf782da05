/*
 * Polls the system DownloadManager once a second on a background thread. It mirrors one download's
 * percentage into an optional progress bar, text view and button on the UI thread. Each poll
 * rereads the download id from preferences, chosen by object type. One volatile flag, shared by
 * every thread this instance starts, ends the loop: on success or failure, when no row matches the
 * id, or on stopProgress.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1679.menu.DownloadButton;

public class ProgressManager {
    Activity activity;
    DownloadManager dm;
    public volatile boolean downloading = false;
    MyPreferencesManager myPreferencesManager;
    final String LOG_TAG = "ShowProgress";

    public ProgressManager (Activity activity, MyPreferencesManager myPreferencesManager) {
        this.activity = activity;
        dm = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.myPreferencesManager = myPreferencesManager;
    }

    /**
     * Type 0 reads the vector id, 1 the raster id, and any other value, negatives included, reads
     * the database id.
     */
    public final long getEnqueue(int objectType) {

        long enqueue = 0;

        if (objectType == 0) {
            enqueue = myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
        }

        else if (objectType == 1) {
            enqueue = myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
        }
        else {
            enqueue = myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
        }

        return enqueue;
    }

    public Thread startProgress (final ProgressBar progressBar, final TextView textProgress, final DownloadButton button, final int objectType) {
        Thread progress = new Thread(new Runnable() {
            public void run() {
                downloading = true;
                while (downloading) {
                    // Sleeping before the query means the views first change about a second after
                    // start, and a stop can take up to a second to act.
                    SystemClock.sleep(1000);
                    DownloadManager.Query q = new DownloadManager.Query();
                    long enqueue = getEnqueue(objectType);
                    Log.d(LOG_TAG, "enqueue = " + enqueue);
                    q.setFilterById(enqueue);
                    final Cursor cursor = dm.query(q);
                    // No row for this id ends polling without touching the views.
                    if (cursor.moveToFirst()) {
                        long bytes_downloaded = cursor.getLong(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long bytes_total = cursor.getLong(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Success or failure ends the loop after this pass, but this pass's values
                        // are still posted.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }
                        // For example, 250 of 1000 bytes gives 25. A total of zero or less gives 0
                        // instead of dividing by it, and the long multiply keeps bytes times 100
                        // from overflowing an int.
                        final int progress = bytes_total > 0 ? (int)(bytes_downloaded*100L/bytes_total) : 0;
                        final long bytesSoFar = bytes_downloaded;
                        final long totalSize = bytes_total;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (button != null) {
                                    // Equal counts skip the update, so a finished download leaves
                                    // each view at its last posted value.
                                    if (bytesSoFar != totalSize) {
                                        button.setType("cancel", progress);
                                    }
                                }
                                if (progressBar != null) {
                                    if (bytesSoFar != totalSize) {
                                        progressBar.setProgress(progress);
                                    }
                                }
                                if (textProgress != null) {
                                    if (bytesSoFar != totalSize) {
                                        textProgress.setText(progress + "%");
                                    }
                                }
                            }
                        });
                    } else {
                        downloading = false;
                    }
                    // Closed on every pass, the empty-cursor case included.
                    cursor.close();
                }
            }

        });
        progress.start();
        return progress;
    }

    /**
     * Only clears the flag; the thread notices it after its current sleep and query.
     */
    public void stopProgress () {
        downloading = false;
    }
}
