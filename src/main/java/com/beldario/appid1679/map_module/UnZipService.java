package com.beldario.appid1679.map_module;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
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

  /**
   * mkdirs also returns false for a directory that already exists, so callers check exists()
   * first; any other failure throws.
   */
  private static void createDirectory(File dir) {
    if (!dir.mkdirs()) {
      throw new RuntimeException("Can not create dir " + dir);
    }
  }

  /**
   * Rejects entry names whose canonical path leaves destDir, e.g. "../x". The base directory
   * itself is allowed.
   */
  private static File resolveEntry(String destDir, String name) throws IOException {
    final File base = new File(destDir);
    final File target = new File(base, name);
    final String basePath = base.getCanonicalPath();
    final String targetPath = target.getCanonicalPath();
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
      throw new IOException("Entry is outside of the target dir: " + name);
    }
    return target;
  }

  /**
   * A directory entry creates that folder; a file entry creates any missing parents and then
   * copies the data.
   */
  private static void extractEntry(ZipFile contents, ZipEntry entry, String destDir) throws IOException {
    if (entry.isDirectory()) {
      final File dir = resolveEntry(destDir, entry.getName());
      if (!dir.exists()) {
        createDirectory(dir);
      }
    } else {
      final File file = resolveEntry(destDir, entry.getName());
      if (!file.getParentFile().exists()) {
        createDirectory(file.getParentFile());
      }
      final BufferedInputStream inputStream =
          new BufferedInputStream(contents.getInputStream(entry));
      final BufferedOutputStream outputStream =
          new BufferedOutputStream(new FileOutputStream(file));
      // The finally block closes both streams even when the copy throws.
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
   * Unzipping code
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(logTag, "Start Service");
    
	analytics  = com.google.analytics.tracking.android.EasyTracker.getInstance(this);

    // E.g. "city" reads /mobotex/city.zip under external storage and extracts into /mobotex/.
    mapFileName = intent.getStringExtra("mapFileName");
    File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + ".zip");

    Log.d(logTag, "Start unzip");
    ZipFile contents;

    try {
      contents = new ZipFile(file);

      int entryCount = contents.size();
      int bias = 0;
      final Enumeration<? extends ZipEntry> entries = contents.entries();

      while (entries.hasMoreElements()) {
        UnZipService.extractEntry(contents, entries.nextElement(), file.getParent());
        bias += 100 / entryCount;
      }

    } catch (IOException e) {
      Toast.makeText(this, "Unzip error (IOException)", Toast.LENGTH_SHORT).show();
      return Service.START_NOT_STICKY;
    } catch (Exception e) {
      Toast.makeText(this, "Unzip error (Exception)", Toast.LENGTH_SHORT).show();
      return Service.START_NOT_STICKY;
    }

    // Reached only when every entry was extracted; on any error the zip is kept and the method
    // returns early.
    file.delete();
    
    Log.d(logTag, "Unzip finished");
    analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "unzip through service finished", null).build());
    
    stopSelf(startId);
    // START_NOT_STICKY: the service is not restarted if it is killed.
    return Service.START_NOT_STICKY;
  }
}
