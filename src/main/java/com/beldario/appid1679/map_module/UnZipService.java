/*
 * Unpacks an offline map archive named by the "mapFileName" extra, from <external
 * storage>/mobotex/<name>.zip into that same mobotex directory. onStartCommand starts a worker
 * thread that passes each entry to extractEntry. extractEntry resolves the target with
 * resolveEntry and creates missing directories with createDirectory. On success the archive is
 * deleted, an analytics event is sent and the service stops for that start id. On failure a toast
 * is posted and the service stops with the archive left in place.
 */
package com.beldario.appid1679.map_module;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.beldario.appid1679.helper.Helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Service that unzips offline map files.
 */
public class UnZipService extends Service {

  final String logTag = "UnZipService";
  String mapFileName = "";
  
  com.google.analytics.tracking.android.EasyTracker analytics;

  Logger logger = Helper.getMyLog(UnZipService.class.getName());

  private static void createDirectory(File dir) {
    // A failed mkdirs becomes a RuntimeException, which the worker's catch of Exception turns into
    // the error toast.
    if (!dir.mkdirs()) {
      throw new RuntimeException("Can not create dir " + dir);
    }
  }

  private static File resolveEntry(String destDir, String name) throws IOException {
    final File base = new File(destDir);
    final File target = new File(base, name);
    final String basePath = base.getCanonicalPath();
    final String targetPath = target.getCanonicalPath();
    // Canonical paths resolve ".." and links: from base /sdcard/mobotex, an entry "../x" becomes
    // /sdcard/x and is rejected. Adding the separator stops /sdcard/mobotex2/x from passing as a
    // prefix match.
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
      throw new IOException("Entry is outside of the target dir: " + name);
    }
    return target;
  }

  private static void extractEntry(ZipFile contents, ZipEntry entry, String destDir) throws IOException {
    if (entry.isDirectory()) {
      final File dir = resolveEntry(destDir, entry.getName());
      if (!dir.exists()) {
        createDirectory(dir);
      }
    } else {
      final File file = resolveEntry(destDir, entry.getName());
      // File entries also get their parent directories created, since the archive need not list a
      // directory entry before the files in it.
      if (!file.getParentFile().exists()) {
        createDirectory(file.getParentFile());
      }
      final BufferedInputStream inputStream =
          new BufferedInputStream(contents.getInputStream(entry));
      final BufferedOutputStream outputStream =
          new BufferedOutputStream(new FileOutputStream(file));
      try {
        org.apache.commons.io.IOUtils.copy(inputStream, outputStream);
      } finally {
        outputStream.close();
        inputStream.close();
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Shows the error on the main thread and stops the service; the zip is kept.
   */
  private void stopWithError(final String text, int startId) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(UnZipService.this, text, Toast.LENGTH_SHORT).show();
      }
    });
    // stopSelf(startId) stops the service only if no later start request has arrived.
    stopSelf(startId);
  }

  /**
   * Unzipping code. It runs on a worker thread, so a large archive does not hold up the main
   * thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    Log.d(logTag, "Start Service");
    
	analytics  = com.google.analytics.tracking.android.EasyTracker.getInstance(this);

    mapFileName = intent.getStringExtra("mapFileName");
    final File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + ".zip");

    new Thread(new Runnable() {
      @Override
      public void run() {
        Log.d(logTag, "Start unzip");

        try (ZipFile contents = new ZipFile(file)) {
          int entryCount = contents.size();
          int progress = 0;
          final Enumeration<? extends ZipEntry> entries = contents.entries();

          while (entries.hasMoreElements()) {
            UnZipService.extractEntry(contents, entries.nextElement(), file.getParent());
            // Integer division: with 4 entries each step adds 25. With no entries the loop body
            // never runs, so the division is never reached.
            progress += 100 / entryCount;
          }

        } catch (IOException e) {
          stopWithError("Unzip error (IOException)", startId);
          return;
        } catch (Exception e) {
          stopWithError("Unzip error (Exception)", startId);
          return;
        }

        // The archive is removed only after every entry has been extracted, because both catch
        // blocks return before this line.
        file.delete();

        Log.d(logTag, "Unzip finished");
        analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "unzip through service finished", null).build());

        stopSelf(startId);
      }
    }).start();
    // Not sticky: if the process is killed, the service is not restarted to finish the unzip.
    return Service.START_NOT_STICKY;
  }
}
