/*
 * Lets the user choose between a vector map, downloaded as a zip, and a raster map stored as
 * mbtiles, then opens the map screen. The choice is saved in map_setting_type_user: 1 for raster,
 * 2 for vector, and 0 for not chosen yet. If no raster size is stored, or it is 0, vector is
 * forced, and any non-zero stored type skips straight to the map. Sizes, name, url and raster
 * scale are read from preferences. It also sends java.util.logging output of this class to a
 * size-limited file on external storage.
 */
package com.beldario.appid1679.start;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.DownloadHelper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends AppCompatActivity {
  EasyTracker tracker;
  public DownloadHelper downloadHelper;
  MyPreferencesManager preferencesManager;
  MapForgeDownloadReceiver downloadReceiver;
  Intent easyMapIntent;
  final String logTag = "MapTypeActivity";
  String offlineMapUrl;
  String offlineMapName;
  /**
   * Appended to the external storage root. It lives in the same mobotex folder that
   * CopyDatabaseService cleans, but only .sqlite files are deleted there.
   */
  String logFilePath = "/mobotex/log.txt";
  /**
   * Static so it outlives single instances; each onCreate that shows the chooser closes the
   * previous handler before opening a new one, so the logger holds one handler and the file lock
   * is released.
   */
  static FileHandler logFileHandler;
  private static Logger logger = Logger.getLogger(MapTypeActivity.class.getName());

  /**
   * Uses easyMapIntent, which onCreate creates, so it must not run before onCreate. It does not
   * finish this activity.
   */
  final void startEasyMapActivity() {
    startActivity(easyMapIntent);
  }

  /**
   * Reads the vector map size in bytes; a missing, empty or unparsable value gives 0, while
   * "1048576" gives 1048576.0.
   */
  private float getOfflineMapFileSize() {
    String fileSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_v2");
    float offlineMapSize = 0;
    if (fileSizeStr != null && !fileSizeStr.equals("")) {
      try {
        offlineMapSize = Float.parseFloat(fileSizeStr);
      }
      catch (NumberFormatException e) {
        // an unparsable size is treated as 0
      }
    }
    return offlineMapSize;
  }

  /**
   * The receiver for download-complete and notification-click broadcasts is registered before the
   * download starts, so the completion broadcast cannot be missed. The archive is named
   * offlineMapName plus ".zip".
   */
  public void startDownload() {
    downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, offlineMapName);
    IntentFilter filter = new IntentFilter();
    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    registerReceiver(downloadReceiver, filter);
    downloadHelper.beginDownload(getOfflineMapFileSize(), offlineMapUrl, offlineMapName + ".zip", 0, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tracker = EasyTracker.getInstance(this);
    tracker.send(MapBuilder.createEvent("start", "db updater", "activity started", null).build());
    downloadHelper = new DownloadHelper(this);
    easyMapIntent = new Intent(MapTypeActivity.this, EasyMapActivity.class);
    preferencesManager = new MyPreferencesManager(this);

    // тип карты внутри базы
    String sizeBlobDb = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
    // An empty or "0" mbtiles size means no raster map is available, so vector (2) is preset, and
    // the check below then skips the chooser.
    if (sizeBlobDb.equals("") || sizeBlobDb.equals("0")) {
      preferencesManager.saveIntPreferences("map_setting_type_user", 2);
    }

    // если тип отличный от 0, переходим к карте
    if (preferencesManager.loadIntPreferences("map_setting_type_user") != 0) {
      // CLEAR_TOP closes anything above an existing map activity in the task, so the map screen is
      // not stacked again.
      easyMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startEasyMapActivity();
    }
    else {
      tracker.send(MapBuilder.createEvent("start", "raster or vector map", "loads", null).build());
      setContentView(R.layout.map_type);

      try {
        if (logFileHandler != null) {
          logger.removeHandler(logFileHandler);
          logFileHandler.close();
        }
        // Limit 1,000,000 bytes with a single file, so once the limit is reached the same file
        // starts over. A failure here is only logged, and the screen still loads.
        logFileHandler = new FileHandler(Environment.getExternalStorageDirectory() + logFilePath, 1000000, 1);
        SimpleFormatter formatter = new SimpleFormatter();
        logFileHandler.setFormatter(formatter);
        logger.addHandler(logFileHandler);
      } catch (SecurityException e) {
        logger.log(Level.SEVERE, "SecurityException", e);
      } catch (IOException e) {
        logger.log(Level.SEVERE, "IOException", e);
      }

      // векторная карта
      TextView vectorSize = (TextView)findViewById(R.id.map_type_vector_offline__map_size);
      TextView vectorScale = (TextView)findViewById(R.id.map_type_vector_map_scale);
      TextView vectorRouting = (TextView)findViewById(R.id.map_type_vector_routing);
      TextView vectorSelect = (TextView)findViewById(R.id.map_type_vector_select);

      // растровая карта
      TextView rastSize = (TextView)findViewById(R.id.map_type_rast_offline_map_size);
      TextView rastScale = (TextView)findViewById(R.id.map_type_rast_map_scale);
      TextView rastRouting = (TextView)findViewById(R.id.map_type_rast_routing);
      TextView rastSelect = (TextView)findViewById(R.id.map_type_rast_select);

      offlineMapName = preferencesManager.loadStringPreferences("offline_map_name");
      offlineMapName = offlineMapName.replaceAll(".zip", "");
      offlineMapUrl = preferencesManager.loadStringPreferences("offline_map_url");
      // Swaps the ".zip" suffix for "-v2.zip" to match the v2 size key, so "maps/city.zip" becomes
      // "maps/city-v2.zip".
      offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");

      float fileSize;
      String bytesSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_v2");
      ColorsManager colorsManager = new ColorsManager(this);
      if (bytesSizeStr != null && !bytesSizeStr.equals("")) {
        fileSize = Float.valueOf(bytesSizeStr);
      }
      else {
        fileSize = 0;
      }
      // Shows bytes as megabytes with two decimals, so 5242880 becomes "5.00 Mb". String.format
      // uses the default locale, so the separator can be a comma.
      vectorSize.setText(getString(R.string.map_type_size) + String.format("%.2f", fileSize / (1024f * 1024f)) + " Mb");
      // The vector scale is a fixed 24, while the raster scale below comes from preferences.
      vectorScale.setText(getString(R.string.map_type_scale) + "24");
      vectorRouting.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_yes));

      vectorSelect.setBackgroundColor(colorsManager.getTitleColor());
      vectorSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          tracker.send(MapBuilder.createEvent("start", "vector map", "select", null).build());
          // Vector is saved before the dialog appears, so OK and Cancel both open the map with
          // vector selected; only OK also starts the download.
          preferencesManager.saveIntPreferences("map_setting_type_user", 2);
          AlertDialog.Builder downloadMapDialogBuilder = new AlertDialog.Builder(MapTypeActivity.this);
          downloadMapDialogBuilder.setMessage(getString(R.string.download_map));
          downloadMapDialogBuilder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // The download is registered and started before the map opens, and this activity is
              // not finished by startEasyMapActivity.
              startDownload();
              startEasyMapActivity();
            }
          });

          downloadMapDialogBuilder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              startEasyMapActivity();
            }
          });
          downloadMapDialogBuilder.show();
        }
      });

      // растровая карта
      String sizeBlobDbStr = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
      float sizeBlobDbFloat;
      if (sizeBlobDbStr != null && !sizeBlobDbStr.equals("")) {
        sizeBlobDbFloat = Float.valueOf(sizeBlobDbStr);
      }
      else {
        sizeBlobDbFloat = 0;
      }
      String scale = preferencesManager.loadStringPreferences("offline_map_scale_mbtiles");
      rastSize.setText(getString(R.string.map_type_size) + String.format("%.2f", sizeBlobDbFloat / (1024f * 1024f)) + " Mb");
      rastScale.setText(getString(R.string.map_type_scale) + scale);
      rastRouting.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_no));

      rastSelect.setBackgroundColor(colorsManager.getTitleColor());
      rastSelect.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            tracker.send(MapBuilder.createEvent("start", "raster map", "select", null).build());
            // Raster is saved as 1; its routing label above always reads "no".
            preferencesManager.saveIntPreferences("map_setting_type_user", 1);
            startEasyMapActivity();
          }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Log.d(logTag, "home click");
        // The up/home button just closes this screen.
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(logTag, "on Resume");

    ActionBar actionBar = getSupportActionBar();
    ColorsManager colorsManager = new ColorsManager(this);
    // Recolors the action bar on every resume with the same title color used for the two select
    // buttons.
    if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with activityStop in onStop, so analytics records this screen only while it is
    // visible.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
}
