/*
 * Search screen with three tabs (POI, address and coordinates) that share one fragment container.
 * The tab listeners change searchMode and call replaceFragment, which recolours the tabs and swaps
 * in the fragment for that mode. The three fragments are built once in onCreate and reused on
 * every switch. onCreate must find the tabs and containers and load the title colour before its
 * final replaceFragment call, because the highlight methods use them. A location manager is
 * created here and disconnected in onStop, and Back or home can return to MainActivity when the
 * intent asks for it.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.MainActivity;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.helper.TipTabActivity;

import java.util.logging.Logger;

/**
 * Contains logic for showing different search screens.
 */
public class SearchActivity extends SubActivity {

  /**
   * Log tag.
   */
  final String logTag = "SearchActivity";

  // Which search mode is currently selected: POI, address or coordinates.
  String searchMode = "POI";

  TextView poiTab;
  TextView addressTab;
  TextView coordinatesTab;

  LinearLayout poiContainer;
  LinearLayout addressContainer;
  LinearLayout coordinatesContainer;

  // The master type passed in the intent.
  String masterType = "";

  /**
   * A java.util.logging logger obtained from Helper, used alongside android.util.Log.
   */
  Logger LOG = Helper.getMyLog(SearchActivity.class.getName());

  android.support.v4.app.FragmentManager fragmentManager;
  public AddressFragment addressFragment;
  PoiSearchFragment poiFragment;
  SearchCoordinatesFragment coordinatesFragment;

  MyLocationManager tracker;
  
	com.google.analytics.tracking.android.EasyTracker analytics;
  
   /**
    * Title colour from ColorsManager; the containers of unselected tabs use it as their
    * background.
    */
   int titleColor;

  /**
   * Reference to the FragmentContainer 
   */
  FrameLayout fragmentContainer;

  /**
   * Reference to the preferencesManager
   */
  MyPreferencesManager preferences;

  /**
   * If came from the Main Menu, previous screen was the Main Menu screen, we need to 
   * add the Main Menu as the parent, so that when the 'Back' key is pressed, the
   * user goes back to the main menu screen.
   */
  boolean backToMainMenu;

  @Override
  public void setActionBarTitle() {
    if (getIntent().getStringExtra("title") == null) {
      android.support.v7.app.ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(getString(R.string.default_search));
      }
    }
  }

  /**
   * The selected tab's container turns white and its text fully opaque white. The other two
   * containers take titleColor, and their text becomes white at alpha 153, which is 60% of 255.
   * The two other highlight methods apply the same pattern to their own tab.
   */
  private void highlightPoiTab() {
    poiContainer.setBackgroundColor(Color.WHITE);
    addressContainer.setBackgroundColor(titleColor);
    coordinatesContainer.setBackgroundColor(titleColor);
    poiTab.setTextColor(Color.WHITE);
    addressTab.setTextColor(Color.argb(153, 255, 255, 255));
    coordinatesTab.setTextColor(Color.argb(153, 255, 255, 255));
  }

  private void highlightCoordinatesTab() {
    poiContainer.setBackgroundColor(titleColor);
    addressContainer.setBackgroundColor(titleColor);
    coordinatesContainer.setBackgroundColor(Color.WHITE);
    poiTab.setTextColor(Color.argb(153, 255, 255, 255));
    addressTab.setTextColor(Color.argb(153, 255, 255, 255));
    coordinatesTab.setTextColor(Color.WHITE);
  }

  private void highlightAddressTab() {
    poiContainer.setBackgroundColor(titleColor);
    addressContainer.setBackgroundColor(Color.WHITE);
    coordinatesContainer.setBackgroundColor(titleColor);
    poiTab.setTextColor(Color.argb(153, 255, 255, 255));
    addressTab.setTextColor(Color.WHITE);
    coordinatesTab.setTextColor(Color.argb(153, 255, 255, 255));
  }

  private void showTipOnFirstRun() {
    // Show the search tip only if it was not shown yet.
    if (preferences.loadIntPreferences("tip_tab_key_search") == 0) {
      Intent intent = new Intent(SearchActivity.this, TipTabActivity.class);
      intent.putExtra("tip_key", 1);
      startActivity(intent);
    }
  }

  /**
   * Must run after onCreate has set fragmentContainer, fragmentManager, the tabs, the containers,
   * the fragments and titleColor. Views still in the container are cleared first, then the
   * fragment matching searchMode takes its place. Any other searchMode value only clears the
   * container.
   */
  public void replaceFragment() {
    Log.d(logTag, "replaceFragment");

    fragmentContainer.removeAllViewsInLayout();

    if (searchMode.equals("POI")) {
      highlightPoiTab();

      // commit() schedules the transaction, so the fragment appears after this method returns, not
      // during it.
      fragmentManager.beginTransaction().replace(R.id.search_fragment_container, poiFragment)
          .commit();
    } else if (searchMode.equals("address")) {
      highlightAddressTab();

      fragmentManager.beginTransaction().replace(R.id.search_fragment_container, addressFragment)
          .commit();
    } else if (searchMode.equals("coordinates")) {
      highlightCoordinatesTab();

      fragmentManager.beginTransaction().replace(R.id.search_fragment_container, coordinatesFragment)
          .commit();
    }

  }

  /**
   * Hide the keyboard when this is called.
   */
  protected void hideKeyboard () {
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      //Find the currently focused view, so we can grab the correct window token from it.
      View view = getCurrentFocus();
      // When nothing has focus there is no window token to pass, so the keyboard is left as it is.
      if (view != null) {
        IBinder token = view.getWindowToken();
        if (token != null) {
          imm.hideSoftInputFromWindow(token, 0);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LOG.info("SearchActivity start");

    setContentView(R.layout.search);
    super.loadLeftMenu();
    analytics  = com.google.analytics.tracking.android.EasyTracker.getInstance(this);

	analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "loads counter", "loads", null).build());
    tracker = new MyLocationManager(this, logTag);

    fragmentContainer = (FrameLayout) findViewById(R.id.search_fragment_container);
    fragmentManager = getSupportFragmentManager();

    preferences = new MyPreferencesManager(this);
    // Runs before the tabs are set up, so the tip screen is started while this screen is still
    // being created.
    showTipOnFirstRun();

    // Each fragment is created once here, and the same instance is swapped back in on later tab
    // switches.
    if (poiFragment == null) {
      poiFragment = new PoiSearchFragment();
    }
    if (addressFragment == null) {
      addressFragment = new AddressFragment();
    }
    if (coordinatesFragment == null) {
      coordinatesFragment = new SearchCoordinatesFragment();
    }

    ColorsManager colorsManager = new ColorsManager(this);
    titleColor = colorsManager.getTitleColor();

    poiContainer = (LinearLayout) findViewById(R.id.search_switch_to_POI_container);
    addressContainer = (LinearLayout) findViewById(R.id.search_switch_to_address_container);
    coordinatesContainer = (LinearLayout) findViewById(R.id.search_switch_to_coordinates_container);

    poiTab = (TextView) findViewById(R.id.search_switch_to_POI);
    poiTab.setBackgroundColor(titleColor);
    // The layout's label text is shown upper-cased.
    poiTab.setText(poiTab.getText().toString().toUpperCase());
    poiTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d(logTag, "showList= " + searchMode);
        // Tapping the tab that is already selected does nothing, so the current fragment is not
        // replaced again.
        if (!searchMode.equals("POI")) {
          searchMode = "POI";
          replaceFragment();
        }
      }
    });

    addressTab = (TextView) findViewById(R.id.search_switch_to_address);
    addressTab.setBackgroundColor(titleColor);
    addressTab.setText(addressTab.getText().toString().toUpperCase());
    addressTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!searchMode.equals("address")) {
          searchMode = "address";
          replaceFragment();
        }
      }
    });

    coordinatesTab = (TextView) findViewById(R.id.search_switch_to_coordinates);
    coordinatesTab.setBackgroundColor(titleColor);
    coordinatesTab.setText(coordinatesTab.getText().toString().toUpperCase());
    coordinatesTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!searchMode.equals("coordinates")) {
          searchMode = "coordinates";
          replaceFragment();
        }
      }
    });

    // Set the type of master screen.
    masterType = getIntent().getStringExtra("master_type");

    backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);

    // Add the list fragments
    replaceFragment();
  }

  @Override
  public void onStop() {
    super.onStop();

    if (tracker != null) {
      // The location manager built in onCreate is disconnected whenever the screen stops.
      tracker.disconnect();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first Back event with backToMainMenu set opens MainActivity with CLEAR_TOP and
    // consumes the key; every other key press goes to the base class.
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
      // Reached by fall-through from the home case when backToMainMenu is false.
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
