/*
 * Offline route planning screen. onCreate inflates its layout into the base class drawer, wires
 * the start, end and find buttons and the foot and car radios, and hands them to a RoutingHelper.
 * Points picked on other screens come back through onActivityResult and are written into that
 * helper. The radio listeners keep the helper's useCar flag in step with the selection. The
 * location manager is started, paused and disconnected with the activity lifecycle, and the
 * travel-mode bar is shown only when an offline routing directory exists on external storage.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldario.appid1679.MainActivity;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.SubActivity;

import java.io.File;

public class RoutingActivity extends SubActivity {
  final String logTag = "RoutingActivity";
	com.google.analytics.tracking.android.EasyTracker analytics;
  RoutingHelper routePlanner;
  TextView errorText;
  /**
   * Set from the "backToMainMenu" intent extra. When true, Back and the home button open
   * MainActivity instead of the default handling.
   */
  boolean backToMainMenu;
  MyLocationManager locationManager;
  RadioButton footRadio;
  RadioButton carRadio;
  MyPreferencesManager preferences;

  @Override
  public void setActionBarTitle() {
    // The default title is set only when the launching intent carries no "title" extra.
    if (getIntent().getStringExtra("title") == null) {
      android.support.v7.app.ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(getString(R.string.routing_get_directions));
      }
    }
  }

  /**
   * Stores the start or end point picked on another screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

    // Request 464 carries the start point and 741 the end point, and each needs RESULT_OK. A
    // missing latitude or longitude extra reads as 0.0.
    if (requestCode == 464 && resultCode == RESULT_OK) {
      double latitude = data.getDoubleExtra("latitude", 0.0);
      double longitude = data.getDoubleExtra("longitude", 0.0);
      String startName = data.getStringExtra("name");
      routePlanner.setStartCoordinates(latitude, longitude);
      routePlanner.setStartText(startName);
    }

    if (requestCode == 741 && resultCode == RESULT_OK) {
      double latitude = data.getDoubleExtra("latitude", 0.0);
      double longitude = data.getDoubleExtra("longitude", 0.0);
      String endName = data.getStringExtra("name");
      routePlanner.setEndCoordinates(latitude, longitude);
      routePlanner.setEndText(endName);
    }
  }
  
  @SuppressWarnings("deprecation")
@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(logTag, "onCreate");

    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View myContentsView = inflater.inflate(R.layout.routing, null, false);
    // The layout is added at index 0 of mDrawer rather than passed to setContentView. The view
    // lookups below depend on this line running first.
    mDrawer.addView(myContentsView, 0);

    backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
    analytics  = com.google.analytics.tracking.android.EasyTracker.getInstance(this);

	analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "loads counter", "loads", null).build());
    
    errorText = ((TextView) findViewById(R.id.routing_buy_error));

    locationManager = new MyLocationManager(this, logTag);
    TextView routingTitle = (TextView) findViewById(R.id.routing_title);
    // The heading joins two strings; for example "Get directions" and "offline" give "Get
    // directions (offline):".
    routingTitle.setText(getString(R.string.routing_get_directions) + " (" + getString(R.string.default_offline) + "):");

    ColorsManager colorsManager = new ColorsManager(this);
    int titleColor = colorsManager.getTitleColor();
    LinearLayout radioBar = (LinearLayout) findViewById(R.id.routing_radioBar);
    preferences = new MyPreferencesManager(this);
    // For a stored name of city.zip the checked directory is <external
    // storage>/mobotex/city-gh/city-gh/. The radio bar is visible only when that directory exists;
    // otherwise it keeps its layout space but is hidden.
    String mapFileName = preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
    File file = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapFileName + "-gh/" + mapFileName
        + "-gh/");
    if (file.exists()) {
      radioBar.setVisibility(View.VISIBLE);
    } else {
      radioBar.setVisibility(View.INVISIBLE);
    }

    footRadio = (RadioButton) findViewById(R.id.routing_foot_radio);
    footRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checked state is acted on. The car listener's event from
        // carRadio.setChecked(false) therefore does nothing, and the two listeners do not keep
        // calling each other.
        if (buttonView.isChecked()) {
          carRadio.setChecked(false);
          footRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
          carRadio.setBackgroundColor(getResources().getColor(R.color.White));
          routePlanner.useCar = false;
        }
      }
    });
    carRadio = (RadioButton) findViewById(R.id.routing_car_radio);
    carRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirrors the foot listener: checking car unchecks foot, swaps the Lavender and White
        // backgrounds and puts the planner in car mode.
        if (buttonView.isChecked()) {
          footRadio.setChecked(false);
          carRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
          footRadio.setBackgroundColor(getResources().getColor(R.color.White));
          routePlanner.useCar = true;
        }
      }
    });


    Button start = (Button) findViewById(R.id.routing_start_point);
    start.setBackgroundColor(titleColor);
    start.setText(getString(R.string.routing_from));

    Button end = (Button) findViewById(R.id.routing_end_point);
    end.setText(getString(R.string.routing_to));
    end.setBackgroundColor(titleColor);

    Button find = (Button) findViewById(R.id.routing_generate_route);
    find.setText(getString(R.string.routing_get_directions));
    find.setBackgroundColor(titleColor);

    // Created last so every button it receives is already set up; the radio listeners keep its
    // car mode current.
    routePlanner = new RoutingHelper(this, analytics, preferences, locationManager, carRadio.isChecked(), start, end, find);
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(logTag, "onPause");

    if (locationManager != null) {
      // Location updates stop while the screen is paused and restart in onResume. onStop then
      // disconnects the manager.
      locationManager.stopPeriodicUpdates();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (locationManager != null) {
      locationManager.startPeriodicUpdates();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (locationManager != null) {
      locationManager.disconnect();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first Back event (repeat count 0) is taken over. CLEAR_TOP clears the activities
    // above an existing MainActivity in the task.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && backToMainMenu) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        if (backToMainMenu) {
          Intent intent = new Intent(this, MainActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          return true;
        }
      // When backToMainMenu is false, the home case falls through to here and the base class
      // handles it.
      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
