/*
 * Startup screen. onCreate wires up the views and calls loadSettings, which requests the
 * center-menu URL through MyTaskGet. DataHandler.handleData takes the settings object, copies the
 * known keys into the preferences, and compares sqlite_hash with the hash stored for this app id.
 * From that it finishes or opens the map, installs the database from the assets, or downloads a
 * new one. Any download failure shows the retry button, which runs loadSettings again.
 */
package com.beldario.appid1679.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.DownloadHelper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Loads the app's settings from the server (the last answer is kept for offline starts), stores
 * them in the preferences and installs the content database: downloaded when the server names a
 * new one, else from the assets; CopyDatabaseService then opens the main map.
 */
public class StartActivity extends Activity {
  /**
   * Preference holding the last full settings reply, read back by loadCached.
   */
  static final String CACHE_KEY = "start_settings_json";
  /**
   * Only keys present in a reply are copied, so a key the server leaves out keeps its earlier
   * stored value.
   */
  static final String[] SERVER_KEYS = {"offline_map_name", "offline_map_url",
      "offline_map_file_size_v2", "offline_map_file_size_mbtiles", "offline_map_scale_mbtiles",
      "map_border_left", "map_border_bottom", "map_border_right", "map_border_top", "latitude_center",
      "longitude_center", "is_show_ads", "admob_number", "admob_number_banner", "top_banner_url",
      "banner_author", "is_offline_map_paid", "start_default_language", "telephone", "pop_up_items"};

  public DataHandler dataHandler = new DataHandler();
  MyPreferencesManager preferences;
  DownloadHelper downloadHelper;
  EasyTracker tracker;
  ProgressBar progressBar;
  TextView status;
  Button retry;

  /**
   * A missing key or a JSON null gives ""; any other value gives its toString, so the number 12.5
   * becomes "12.5".
   */
  static String value(JSONObject json, String key) {
    return json.get(key) == null ? "" : json.get(key).toString();
  }

  public class DataHandler {

    /**
     * Stored text that fails to parse gives null, which handleData treats as having no settings.
     */
    public Object loadCached() {
      try {
        return new JSONParser().parse(preferences.loadStringPreferences(CACHE_KEY));
      } catch (ParseException e) {
        return null;
      }
    }

    public void handleData(Object data) {
      // Null or anything that is not a JSON object, such as an array, installs the assets database
      // with an empty hash.
      if (!(data instanceof JSONObject)) {
        installDatabase("");
        return;
      }
      JSONObject settings = (JSONObject) data;
      preferences.saveStringPreferences(CACHE_KEY, settings.toJSONString());
      for (String key : SERVER_KEYS) {
        if (settings.get(key) != null) {
          preferences.saveStringPreferences(key, value(settings, key));
        }
      }
      if (settings.get("map_setting_type_server") != null) {
        // parseInt throws on any non-integer text, such as "2.0".
        preferences.saveIntPreferences("map_setting_type_server", Integer.parseInt(value(settings, "map_setting_type_server")));
      }
      String newHash = value(settings, "sqlite_hash");
      String dbUrl = value(settings, "sqlite_url");
      // A missing size becomes 0; a present one is parsed as a float.
      float dbSize = settings.get("sqlite_size") == null ? 0 : Float.parseFloat(value(settings, "sqlite_size"));
      // The stored hash is kept separately for each app id.
      String oldHash = preferences.loadStringPreferences("sqlite_hash_" + new Settings().getAppId(StartActivity.this));
      // All three conditions are needed. If the new and stored hashes are both "abc" and the flag
      // is 0, nothing is installed. With the flag at 1 the database is installed or downloaded
      // again. An empty hash never counts as up to date.
      if (!newHash.equals("") && newHash.equals(oldHash) && preferences.loadIntPreferences("is_db_need_update") == 0) {
        // The content is up to date: back to the map already open, unless the launch asks for it.
        if (getIntent().getBooleanExtra("is_need_easymap_activity", false)) {
          openMap();
        } else {
          finish();
        }
      } else if (dbUrl.equals("")) {
        // With no URL, the assets copy is installed and the new hash (possibly empty) is passed
        // on.
        installDatabase(newHash);
      } else {
        downloadDatabase(newHash, dbUrl, dbSize);
      }
    }
  }

  /**
   * Also run by the retry button, so the button, the progress bar and the status text are reset
   * first.
   */
  final void loadSettings() {
    retry.setVisibility(View.GONE);
    progressBar.setProgress(0);
    status.setText(R.string.start_loading_settings);
    new MyTaskGet(this, "StartActivity").execute(new Settings().getCenterMenuUrl(this));
  }

  final void installDatabase(String hash) {
    status.setText(R.string.start_installing);
    // The hash travels in the "newHash" extra.
    startService(new Intent(this, CopyDatabaseService.class).putExtra("newHash", hash));
  }

  final void downloadDatabase(String hash, String url, float size) {
    // A refused start takes the same path as a failed download.
    if (!downloadHelper.beginDownload(size, url, "main.sqlite", 2, true)) {
      onDownloadFailed();
      return;
    }
    StartDownloadReceiver receiver = new StartDownloadReceiver(tracker, this, downloadHelper, preferences);
    receiver.setNewHash(hash);
    // The receiver is registered for both download completion and clicks on the download
    // notification.
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    registerReceiver(receiver, filter);
    status.setText(R.string.start_downloading);
    downloadHelper.showProgress(progressBar, null, null, 2);
  }

  final void openMap() {
    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the map does not
    // return to this screen.
    startActivity(new Intent(this, EasyMapActivity.class).putExtra("map_trigger", "offline_map")
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }

  public void onDownloadFailed() {
    downloadHelper.stopProgress();
    status.setText(R.string.start_download_failed);
    retry.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.start_activity);
    preferences = new MyPreferencesManager(this);
    downloadHelper = new DownloadHelper(this);
    tracker = EasyTracker.getInstance(this);
    progressBar = (ProgressBar) findViewById(R.id.start_activity_progress);
    status = (TextView) findViewById(R.id.start_activity_status);
    retry = (Button) findViewById(R.id.start_activity_retry);
    retry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadSettings();
      }
    });
    // The first load starts at once; later loads only happen through the retry button.
    loadSettings();
  }
}
