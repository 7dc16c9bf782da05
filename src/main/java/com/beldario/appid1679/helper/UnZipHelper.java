/*
 * Extracts a zip archive into the folder that holds it, using a background AsyncTask, and reports
 * percentage progress to optional views. The archive is deleted only after a complete extraction,
 * and the calling map or settings screen is then told to refresh its offline-map state. unzipFile
 * starts the task, and doInBackground hands each entry to unzipEntry. unzipEntry resolves the
 * target path through resolveEntryFile and creates missing folders with createDir before copying
 * bytes. onPostExecute runs on the UI thread once the background work returns.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.preferences.SettingsActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipHelper {
    static final String LOG_TAG = "UnZipHelper";

    static Logger log = Helper.getMyLog(BaseMapActivity.class.getName());

    /**
     * mkdirs returns false both when the folder cannot be made and when it already exists, so
     * callers only invoke this after an exists check.
     */
    private static void createDir(final File dir) {
        final boolean success = dir.mkdirs();
        if (!success) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Joins the entry name onto outputDir and compares canonical paths, so "..", symlinks and
     * doubled separators are resolved before the check. Example: outputDir "/sdcard/maps" and
     * entry "../x.map" canonicalise to "/sdcard/x.map", which lacks the prefix "/sdcard/maps/", so
     * an IOException is thrown; "a/b.map" becomes "/sdcard/maps/a/b.map" and passes. Appending the
     * separator keeps a sibling such as "/sdcard/maps2" from matching.
     */
    private static File resolveEntryFile(final String outputDir, final ZipEntry entry) throws IOException {
        final File file = new File(outputDir, entry.getName());
        final String basePath = new File(outputDir == null ? "" : outputDir).getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        final String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return file;
    }

    static void unzipEntry(final ZipFile zipfile, // where unzip (zip-file)
            final ZipEntry entry, // unzipped entry
            final String outputDir // directory of unzipped entry
            ) throws IOException {
        if (entry.isDirectory()) {
            final File file = resolveEntryFile(outputDir, entry);
            if (!file.exists()) {
                createDir(file);
            }
            return;
        }

        final File outputFile = resolveEntryFile(outputDir, entry);
        // Parent folders are created here because a file entry can come before, or without, an
        // entry for its directory.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = null;

        // The output stream is closed first. If opening the output file throws, the input stream
        // is still closed in the finally block.
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            IOUtils.copy(inputStream, outputStream);
        } finally {
            if (outputStream != null) outputStream.close();
            inputStream.close();
        }
    }

    /**
     * Extracts into the zip file's own parent directory on a background thread, then refreshes a
     * map screen or the settings screen. The progress views may be null.
     */
    public void unzipFile(final Activity activity, final File vectorFile, ProgressBar progressBar,
            TextView textProgress, final EasyTracker tracker) {

        final ProgressBar pb = progressBar;
        final TextView tvProgress = textProgress;

    	AsyncTask<File, Integer, Void> asyncTask =  new AsyncTask<File, Integer, Void>() {

    		@Override
    		protected Void doInBackground(File... params) {
                Log.d(LOG_TAG, "Start unzip");
                
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(params[0]);
                    log.info("zipFile.size()= " + zipFile.size());

                    int quantity = zipFile.size();

                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    int progress = 0;
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        unzipEntry(zipFile, entry, params[0].getParent());

                        // Integer division gives each entry an equal whole-number share, so 3
                        // entries report 33, 66 and 99. With no entries the loop body never runs,
                        // so no division happens.
                        progress = progress + 100 / quantity;
                        publishProgress(progress);
                    }                

                } catch (IOException e) {
                	// Any failure ends the task early and skips the delete below, leaving the
                	// archive in place. onPostExecute still runs because both paths return null.
                	log.log(Level.SEVERE, "IOException", e);
                	return null;
                } catch (Exception e) {
                	log.log(Level.SEVERE, "Exception", e);
                	return null;
                } finally {
                    IOUtils.closeQuietly(zipFile);
                }

                params[0].delete(); // delete zip-file after unzip
                return null;
            }

            @Override
    		protected void onPostExecute(Void result) {
            	Log.d(LOG_TAG, "Finished unzip");

                tracker.send(MapBuilder.createEvent("map", "vector", "unzip through activity finished", null).build());

                if (activity instanceof BaseMapActivity) {
                    BaseMapActivity mapActivity = (BaseMapActivity) activity;
                    mapActivity.checkOfflineMapState();

                    if (mapActivity.offlineMapFragment != null && mapActivity.offlineMapFragment.isVisible())
                        mapActivity.offlineMapFragment.refreshMap();
                } else if (activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).refreshVectorState();
                }
    		}

    		@Override
    		protected void onProgressUpdate(Integer... values) {
    			// Progress is shown only when both views were passed; null for either just skips
    			// the update.
    			if (pb != null && tvProgress != null) {
        			pb.setProgress(values[0]);
        			tvProgress.setText(values[0]+"%");
    			}
    		}
        };

        // From Honeycomb on, execute queues work on the shared serial executor, so the thread pool
        // is used to let extraction run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vectorFile);
        } else {
        	asyncTask.execute(vectorFile);
        }
    }
}
