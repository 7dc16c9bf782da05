/*
 * Routes the user to the first screen and then finishes, so it does not stay on the back stack.
 * The id-entry or security screen comes first when Settings enables it. Otherwise the stored
 * database hash decides between the map and StartActivity.
 */
package com.beldario.appid1679.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;

public class MainStart extends Activity {
  MyPreferencesManager preferencesManager;
  final String logTag = "MainStart";

  /**
   * The database counts as current only when a hash is stored for this app id and
   * is_db_need_update is 0; CopyDatabaseService writes both after a copy that did not fail.
   */
  private boolean isDbUpToDate(String sqliteHash) {
    int needReloadDb = preferencesManager.loadIntPreferences("is_db_need_update");
    return (!sqliteHash.equals("") && needReloadDb == 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    preferencesManager = new MyPreferencesManager(this);
    if (Settings.isUserCanChangeId || Settings.isSecurityStart) {
      // When both flags are set, the id-entry screen wins.
      startActivity(new Intent(this, Settings.isUserCanChangeId ? EnterAppIdActivity.class : SecurityStartActivity.class));
      finish();
      return;
    }
    String key = "sqlite_hash_" + new Settings().getAppId(this);
    String sqliteHash = preferencesManager.loadStringPreferences(key);

    if (isDbUpToDate(sqliteHash)) {
      // переходим к активити с картой
      Intent easyMapActivityIntent = new Intent(this, EasyMapActivity.class);
      easyMapActivityIntent.putExtra("map_trigger", "offline_map");
      easyMapActivityIntent.putExtra("is_need_start_activity", true);
      startActivity(easyMapActivityIntent);
    }
    else {
      // переходим к стартовому активити
      Intent startActivityIntent = new Intent(this, StartActivity.class);
      startActivityIntent.putExtra("is_need_easymap_activity", true);
      startActivity(startActivityIntent);
    }
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(logTag, "on Resume");
  }
}
