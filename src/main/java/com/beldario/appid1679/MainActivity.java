/*
 * Builds the main menu screen inside the drawer and shows the weather. onCreate reads the menu
 * rows from the content database, ordered by buttons_order. For each row it adds one full-width
 * button that hands the row's type, url and title to IntentChooser. It then starts a MyTaskGet
 * request for the weather, and onWeatherLoaded turns a result into the weather line or hides that
 * line.
 */
package com.beldario.appid1679;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.database.MainMenu;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * Main menu: one button per row of the content database's main_menu, opened through
 * IntentChooser, and the weather from the app's server.
 */
public class MainActivity extends SubActivity {
  /**
   * The device language and the app id are appended in onCreate, so each request ends in
   * lang=<code>&appId=<id>.
   */
  static final String WEATHER_URL = Settings.MAIN_URL2 + "/api.php?action=getWeather&lang=";

  public void onWeatherLoaded(Object result) {
    TextView weather = (TextView) findViewById(R.id.main_menu_activity_weather);
    // Any result other than a JSONObject, null included, hides the line, so the screen shows no
    // weather text at all.
    if (result instanceof JSONObject) {
      JSONObject json = (JSONObject) result;
      weather.setText(getString(R.string.main_menu_weather, json.get("temp"), json.get("description")));
      weather.setVisibility(View.VISIBLE);
    } else {
      weather.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflated with mDrawer only for its layout params and not attached, then added at index 0 so
    // it comes before the drawer's other children. The findViewById calls below find its views
    // only after this add.
    View content = LayoutInflater.from(this).inflate(R.layout.main_menu_activity, mDrawer, false);
    mDrawer.addView(content, 0);

    LinearLayout buttons = (LinearLayout) findViewById(R.id.main_menu_activity_buttons);
    int titleColor = new ColorsManager(this).getTitleColor();
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Converts 8 dp to pixels for the screen density, e.g. 16 px at density 2.0.
    params.bottomMargin = (int) Helper.dipToPixels(this, 8);
    MainMenu mainMenu = new MainMenu(this, mainDbFileName);
    SparseArray<HashMap<String, String>> items = mainMenu.select(new String[]{"title", "type", "url"}, "buttons_order ASC");
    // Closed right after the query; the buttons use only the returned maps.
    mainMenu.closeDatabase();
    // Rows are read with get(i) for i from 0 to size-1, which relies on select keying its rows by
    // position.
    for (int i = 0; i < items.size(); i++) {
      // Declared final so each click listener captures its own row, and each button opens only
      // that row's target.
      final HashMap<String, String> item = items.get(i);
      Button button = new Button(this);
      button.setText(item.get("title"));
      button.setBackgroundColor(titleColor);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          new IntentChooser(MainActivity.this, item.get("type"), item.get("url"), item.get("title"));
        }
      });
      buttons.addView(button, params);
    }

    // The language comes from the default locale, e.g. "de" gives ...lang=de&appId=...
    new MyTaskGet(this, "WeatherWidget").execute(WEATHER_URL + Locale.getDefault().getLanguage() + "&appId=" + Settings.ID);
  }

  @Override
  public void setActionBarTitle() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.app_name);
    }
  }
}
