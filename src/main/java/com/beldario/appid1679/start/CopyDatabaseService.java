/*
 * Installs a main SQLite database into the app's databases folder on the IntentService worker
 * thread, then opens the map. It first tries a file already downloaded to external storage at
 * mobotex/main.sqlite. If that file is missing or unreadable, it falls back to a language-specific
 * copy in assets, but only when the target database lacks the menu table. Unless the external copy
 * failed, it then deletes the .sqlite files in mobotex, stores the new hash so MainStart treats
 * the database as current, and copies the user's favorite flags onto the markers of the installed
 * database.
 */
package com.beldario.appid1679.start;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.database.MainMenu;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

public class CopyDatabaseService extends IntentService {
  /**
   * Target file name inside the databases folder, set from Settings at the start of every
   * onHandleIntent; copyDatabaseFromAssets writes to it, so it must be set before that method
   * runs.
   */
  String dbFileName = "";
  String activeDbFileName = "";
  /**
   * Hash passed by the starting intent; when it is absent, null or empty, the stored hash and the
   * update flag are left as they were.
   */
  String newHash = "";
  final String logTag = "CopyDatabaseService";

  /**
   * Assigned in onHandleIntent; copyDatabaseFromAssets sends events through it, so it must be
   * assigned before that method is called.
   */
  EasyTracker tracker;


  public CopyDatabaseService() {
    super("CopyDatabaseService");
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, never bound.
    return null;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.d(logTag, "onStartCommand");

    if (intent != null) {
      newHash = intent.getStringExtra("newHash");
    }

    tracker = EasyTracker.getInstance(this);
    MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
    tracker.send(MapBuilder.createEvent("start", "db updater", "service is started", null).build());
    dbFileName = new Settings().getDbFileNameIfDbNotExisting(this);
    activeDbFileName = new Settings().getDbFileNameIfDbNotExisting(this);
    // The parent of the user_db.sqlite path is the app's databases folder, and the chosen file
    // name is appended to it.
    File dbPathFile = new File(getDatabasePath("user_db.sqlite").getParent() + "/" + dbFileName);
    File fromFile = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
    UserTable userTable = new UserTable(this);
    userTable.closeDatabase();
    // Set only when the external copy throws; it blocks the file deletion and the hash save
    // further down.
    boolean copyFailed = false;

    // The downloaded file must both exist and be readable; otherwise the assets fallback below is
    // used.
    if (fromFile.exists() && fromFile.canRead()) {
      if (copyFile(fromFile, dbPathFile)) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "service copy complete", null).build());
        Log.d(logTag, "Копирование выполнено");
      }
      else {
        copyFailed = true;
        Log.d(logTag, "Ошибка копирования");
        tracker.send(MapBuilder.createEvent("start", "db updater", "service copy file error", null).build());
      }
    }
    else {
      Log.d(logTag, "Копирование скачанной БД невозможно");
      tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible = " + Environment.getExternalStorageDirectory().getPath(), null).build());
      if (!fromFile.exists()) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - from isn't exist!", null).build());
      }
      else if (!fromFile.canRead()) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - from can't read!", null).build());
      }
      else if (!dbPathFile.canWrite()) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - dbPathFile can't write!", null).build());
      }

      // If the active database already has the menu table, the bundled copy is skipped, so an
      // existing database is not overwritten with the assets version.
      MainMenu mainMenu = new MainMenu(this, activeDbFileName);
      if (mainMenu.isTableExists()) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, table exist", null).build());
        startEasyMapActivity();
      }
      else {
        copyDatabaseFromAssets();
        if (mainMenu.isTableExists()) {
          tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, copied", null).build());
          mainMenu.closeDatabase();
          startEasyMapActivity();
          // This early return skips the deletion, the hash save and the favorites sync below.
          return;
        }
        else {
          tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, table isn't exist", null).build());
          startEasyMapActivity();
        }
      }
      mainMenu.closeDatabase();
    }

    File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex");
    File[] files = dir.listFiles();

    // Удаление старых файлов БД
    if (!copyFailed && files != null && files.length > 0)
    for(File f : files) {
      // Only names ending in .sqlite are deleted, including the main.sqlite just copied from;
      // other files, such as the log.txt that MapTypeActivity writes there, are kept.
      boolean isDb = f.getName().endsWith(".sqlite");

      if (!isDb) {
        continue;
      }

      f.delete();
    }

    Log.d(logTag, "Выполнили удаление старых файлов");

    // The hash is saved under a key per app id and the update flag is reset to 0; MainStart reads
    // both values to decide whether to go straight to the map.
    if (!copyFailed && newHash != null && !newHash.equals("")) {
      preferencesManager.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this), newHash);
      preferencesManager.saveIntPreferences("is_db_need_update", 0);
    }

    // обновим данные по избранным точкам
    UserTable usersTable = new UserTable(this);
    // Collects the server_id of every user marker with favorite = 1, so the markers of the newly
    // installed database get those flags again.
    SparseArray<HashMap<String,String>> usersFavoriteMarkersArray = usersTable.select(new String[]{"server_id"}, "favorite=?", new String[]{"1"});
    usersTable.closeDatabase();

    MarkersTable markersTable = new MarkersTable(this, activeDbFileName);

    for (int i=0; i< usersFavoriteMarkersArray.size(); i++) {
      HashMap<String, String> serversMarkers = usersFavoriteMarkersArray.get(i);
      String serverId = serversMarkers.get("server_id");
      // Each marker is looked up by server id first and updated only if it is found, so ids
      // missing from the new database are skipped.
      SparseArray<HashMap<String,String>> markersArray = markersTable.select(new String[]{"id"}, "server_id=?", new String[]{serverId});
      if (markersArray.size() > 0) {
        Log.d(logTag, "Обновили точку " + serverId);
        ContentValues values = new ContentValues();
        values.put("favorite", "1");
        markersTable.update(values, "server_id=?", new String[]{serverId});
      }
    }
    markersTable.closeDatabase();

    // Forces map type 2, the same value MapTypeActivity sets when the mbtiles size is empty or
    // zero and when vector is chosen.
    preferencesManager.saveIntPreferences("map_setting_type_user", 2);

    Log.d(logTag, "Запустили MainActivity");
    startEasyMapActivity();
  }

  /**
   * Opens the offline map as a new task, which starting an activity from a service requires; from
   * Honeycomb on, CLEAR_TASK also removes the activities already in that task.
   */
  private void startEasyMapActivity() {
    Intent easyMapActivityIntent = new Intent(this, EasyMapActivity.class);
    easyMapActivityIntent.putExtra("map_trigger", "offline_map");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      easyMapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    else {
      easyMapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    startActivity(easyMapActivityIntent);
  }

  /**
   * Copies in 1 KB chunks and returns true only if every open, read, write and close succeeded.
   * FileOutputStream truncates an existing target first. At end of file read returns -1, which
   * ends the loop.
   */
  private boolean copyFile(File fromFile, File toFile) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(fromFile);
      out = new FileOutputStream(toFile);

      byte[] buffer = new byte[1024];
      int length;
      while ((length = in.read(buffer)) > 0) {
        out.write(buffer, 0, length);
      }

      out.flush();
      out.close();
      in.close();
    } catch (IOException ioe) {
      return false;
    }
    return true;
  }

  /**
   * Copies assets/<language>/main.sqlite over the file named by dbFileName. The nine listed
   * language codes use their own folder, and any other language, for example "uk", falls back to
   * "en/". An IOException is only reported to analytics, so callers check the result themselves,
   * as onHandleIntent does with isTableExists.
   */
  public void copyDatabaseFromAssets() {
    try {
      String pathToDatabases = getDatabasePath("user_db.sqlite").getParent();
      String locale = Locale.getDefault().getLanguage();
      if (!(locale.equals("ru")
        || locale.equals("de")
        || locale.equals("fr")
        || locale.equals("es")
        || locale.equals("pt")
        || locale.equals("it")
        || locale.equals("ja")
        || locale.equals("zh")
        || locale.equals("ko")
      ))
        locale = "en/";
      else
        locale = Locale.getDefault().getLanguage() + "/";
      final InputStream inputStream = getAssets().open(locale + "main.sqlite");
      String outputFileName = pathToDatabases + "/" + dbFileName;
      tracker.send(MapBuilder.createEvent("start", "db updater", "copy database to " + outputFileName, null).build());
      Log.d(logTag, "outputFileName= " + outputFileName);
      final OutputStream outputStream = new FileOutputStream(outputFileName);
      byte[] buffer = new byte[1024];
      int length;
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
      }

      outputStream.flush();
      outputStream.close();
      inputStream.close();
    } catch (IOException e) {
      tracker.send(MapBuilder.createEvent("start", "db updater", "copy database IOException", null).build());
    }
  }
}
