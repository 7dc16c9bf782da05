package com.beldario.appid1679.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid1679.R;
import com.beldario.appid1679.menu.DownloadButton;

import java.io.File;

/**
 * DownloadManager downloads into <external storage>/mobotex/, one slot each: 0 vector map, 1 raster
 * map, 2 database. The id of each slot's last download is kept in the preferences read by
 * getEnqueue.
 */
public class DownloadHelper extends ProgressManager {

    public DownloadHelper(Activity activity) {
        super(activity, new MyPreferencesManager(activity));
    }

    public DownloadManager getDownloadManager() {
        return dm;
    }

    /**
     * Returns false, after telling the user, when the storage has less free space than
     * expectedBytes. A file of the same name is replaced.
     */
    public boolean beginDownload(float expectedBytes, String url, String fileName, int slot, boolean visibleInDownloadsUi) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/mobotex/");
        dir.mkdirs();
        if (expectedBytes > dir.getUsableSpace()) {
            Toast.makeText(activity, R.string.download_no_space, Toast.LENGTH_LONG).show();
            return false;
        }
        File target = new File(dir, fileName);
        target.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(target));
        request.setVisibleInDownloadsUi(visibleInDownloadsUi);
        long id = dm.enqueue(request);
        String key = slot == 0 ? "download_helper_enqueue_vector" : slot == 1 ? "download_helper_enqueue_raster" : "download_helper_enqueue_db";
        myPreferencesManager.saveLongPreferences(key, id);
        return true;
    }

    public Thread showProgress(ProgressBar progressBar, TextView textProgress, DownloadButton button, int slot) {
        return startProgress(progressBar, textProgress, button, slot);
    }

    public void stopDownload(int slot) {
        stopProgress();
        dm.remove(getEnqueue(slot));
    }
}
