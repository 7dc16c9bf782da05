/*
 * Settings screen that fills a ListView through MapSettingsAdapter with one row, titled by the map
 * type string. More rows means more entries in the titles array passed to the adapter.
 */
package com.beldario.appid1679.map_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.SubActivity;

public class MapSettingsActivity extends SubActivity {
  final String logTag = "MapSettingsActivity";

  @Override
  public void setActionBarTitle() {
    // The title is left unchanged here.
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(logTag, "onCreate");

    setContentView(R.layout.map_settings_activity);

    String mapTypeTitle = getString(R.string.map_settings_type);
    // A one-element array, so the adapter gets exactly one row.
    final String titles[] = { mapTypeTitle };


    ListView list = (ListView) findViewById(R.id.map_settings_lv);

    MapSettingsAdapter adapter = new MapSettingsAdapter(this, titles);
    list.setAdapter(adapter);
  }

}
