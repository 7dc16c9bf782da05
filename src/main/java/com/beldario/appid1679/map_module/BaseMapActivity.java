/*
 * Shows one set of places three ways, as a list, an online map and an offline map, and switches
 * between them with the mapTrigger value ("list", "online_map" or "offline_map") through
 * showSelectedFragment and the three top tabs. onCreate builds the shared state in a set order:
 * layout, helpers, intent extras, items, fragments, then tabs. Subclasses supply the place data
 * through loadMapItems, getListAdapter, handleLocation and bindMarkerInfo. The offline map is a
 * file in external storage that is checked on every resume; when it is missing, a visible offline
 * fragment starts a download, and the archive is unzipped once its length matches the stored size.
 * Paid offline access, a bottom banner and the floating buttons are also set up here, and their
 * layout depends on whether ads are shown.
 */
package com.beldario.appid1679.map_module;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.billing.BillingHelper;
import com.beldario.appid1679.helper.ActivityInterface;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.DownloadHelper;
import com.beldario.appid1679.map_module.model.GeoPoint;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.helper.UnZipHelper;
import com.beldario.appid1679.map_module.contact_page.FavoriteContactPageActivity;
import com.beldario.appid1679.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.route.AttractionsRouteMapActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Concrete subclasses (EasyMapActivity, FavoriteMapActivity, MapActivity,
 * AttractionsRouteMapActivity) are checked with instanceof throughout to switch layout, ads,
 * contact pages and query handling, so behaviour differs per concrete screen.
 */
public abstract class BaseMapActivity extends SubActivity implements ActivityInterface {

	/**
	 * Request code for SearchActivity; its result carries search_server_id as a decimal string
	 * that onActivityResult turns into an int.
	 */
	private static final int REQUEST_CODE_CHOOSE_ONLINE_MAP = 133;
	
	/**
	 * Request code for RoutingActivity, started from onCreate when the intent asks for routing; a
	 * successful result switches to the offline map and draws the route there.
	 */
	private static final int REQUEST_CODE_ROUTE = 174;

	/**
	 * Request code whose results go straight to the billing helper.
	 */
	private static final int REQUEST_CODE_PURCHASE = 1001;

	public android.support.v7.app.AppCompatDelegate supportDelegate;
	
    protected String serverId;
    /**
     * Picks the fragment that fills the container; any value other than the three trigger strings
     * leaves the container empty in showSelectedFragment.
     */
    protected String mapTrigger = "list";

    final String TAG = "SuperMapActivity";
    final String logTag = "'SuperMapActivity";

    Logger logger = Helper.getMyLog(BaseMapActivity.class.getName());

    public Marker selectedMarker;
    /**
     * Places keyed by integer, each a map of string fields such as latitude, longitude, name, id,
     * server_id and map_id; sorting and bounds code here read it.
     */
    public SparseArray<HashMap<String, String>> mapItems;
    protected MapHelper mapListFactory;
    protected InfoWindowHelper mapPanelController;

    protected LinearLayout textQueryLayout;
    protected TextView textQuery;
    
    protected MyLocationManager locationManager;
    protected MapListViewFragment listFragment;

    android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Created once in onCreate and swapped into map_fragment_container by showSelectedFragment;
     * the same instances are reused on every switch.
     */
    public MapFragment onlineMapFragment;
    public RoutingMapFragment offlineMapFragment;

    // Top tabs
    TextView listTabView;
    TextView mapTabView;
    TextView offlineTabView;
    
    LinearLayout listTabContainer;
    LinearLayout offlineTabContainer;
    LinearLayout mapTabContainer;
    
    LinearLayout switcherLayout;
    FrameLayout fragmentContainer;

    protected ListView listView;

	public String mapType;
    /**
     * Set from the "url" extra, or "0" when the intent has no extras at all; downloadJSON also
     * builds the preference key map_url_<mapId> from it.
     */
    public String mapId = "";
    /**
     * True only when the stored offline_map_access value is 1 at creation time.
     */
    protected boolean hasOfflineAccess;
    /**
     * Set when the screen was opened for routing; showPurchaseDialog clears it and skips the
     * dialog once.
     */
    protected boolean isRoutingShow = false;
    /**
     * Set from the intent, or by the route button just before the last map kind is restored.
     */
    protected boolean needMapCenter = false;

    CircleSmallView sortButton;
    CircleView routeButton;
    CircleSmallView locationButton;

    protected DownloadHelper downloadHelper;
	/**
	 * Registered in startDownload and unregistered in onDestroy.
	 */
	MapForgeDownloadReceiver downloadReceiver;
	
	ProgressBar progressBar;
	
	protected BillingHelper billingHelper;

    /**
     * Pixel sizes converted from dp in onCreate (3, 16, 24, 50, 72 and 80 dp in field order) and
     * used for the floating button margins.
     */
    int smallMargin;
    int sideMargin;
    int baseMargin;
    int adHeight;
    int extraMargin;
    int bottomOffset;
    
    /**
     * Theme colour used for unselected tab backgrounds and for the floating button circles.
     */
    protected int titleColor;
    
    final String publicKey = "YOUR_BASE64_PUBLIC_KEY";
    
	/**
	 * Root RelativeLayout found in onCreate; the banner is added to it.
	 */
	protected RelativeLayout mainLayout;
	
	/**
	 * Ads show only when the is_show_ads flag is "1", the user has no offline map access (value 0)
	 * and a banner unit id is stored. The same test moves the floating buttons up by the banner
	 * height.
	 */
	protected boolean shouldShowAds() {
		String isShowAds = myPreferencesManager.loadStringPreferences("is_show_ads");
		int offlineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");
		String admobNumberBanner = myPreferencesManager.loadStringPreferences("admob_number_banner");
		return isShowAds.equals("1") 
				&& offlineMapAccess == 0 
				&& !admobNumberBanner.equals(""); 
	}

	private AdView adView;
	
	/**
	 * Only EasyMapActivity gets a banner; other subclasses never create adView, so the pause,
	 * resume and destroy calls pass over them.
	 */
	private void loadBannerAd() {
		if (this instanceof EasyMapActivity) {
			// A banner made on an earlier resume is kept, so resumes add no second one.
			if (adView == null && shouldShowAds()) {
				String admobIdBanner = myPreferencesManager.loadStringPreferences("admob_number_banner");
				adView = new AdView(this);
				adView.setAdUnitId(admobIdBanner);
				adView.setAdSize(AdSize.BANNER);

				// Reserves 50 dp under the fragment container so the banner at the bottom of
				// mainLayout does not cover the map or the list.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
				int marginInPixels = (int) (new Helper(this).dipToPixel(50));
				lp.setMargins(0,0, 0, marginInPixels);
				fragmentContainer.setLayoutParams(lp);
				
				// The banner is pinned to the bottom of mainLayout and centred horizontally.
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				mainLayout.addView(adView, rp);

				AdRequest adRequest = new AdRequest.Builder()
				.build();

				adView.loadAd(adRequest);
			}
		}
	}

	/**
	 * Returns to whichever map kind showSelectedFragment last saved. is_online_map_last is written
	 * only when an online or offline map is shown, so opening the list keeps the earlier choice.
	 */
	public void restoreMapTrigger() {
		boolean isOnlineMaplast = myPreferencesManager.loadBooleanPreferences("is_online_map_last");
		if (isOnlineMaplast) {
			mapTrigger = "online_map";
		} else {
			mapTrigger = "offline_map";
		}
		showSelectedFragment();
	}

	/**
	 * Adapter of the list view; when it is a MarkersAdapter, this class re-sorts its markers
	 * itself.
	 */
	protected abstract BaseAdapter getListAdapter();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		logger.info("Get request to onActivityResult");
        if (requestCode == REQUEST_CODE_CHOOSE_ONLINE_MAP) {
            if (resultCode == RESULT_OK) {
                String strSearchServerId = data.getStringExtra("search_server_id");
                // The extra must be a decimal string; the parsed id becomes serverId for the
                // online map.
                int searchServerId = Integer.valueOf(strSearchServerId);
                onSearchServerSelected(searchServerId);
            }
        }
        if (requestCode == REQUEST_CODE_PURCHASE) {
			billingHelper.handlePurchaseResult(resultCode, data);
        }
        if (requestCode == REQUEST_CODE_ROUTE && resultCode == RESULT_OK) {
            // The directions are drawn on the offline map from the points RoutingActivity returns.
            mapTrigger = "offline_map";
            showSelectedFragment();
            // The graph for the returned routing type is loaded before reloadRoute; each
            // coordinate defaults to 0 when its extra is absent.
            offlineMapFragment.startGraphLoading(data.getStringExtra("routingType"));
            offlineMapFragment.reloadRoute(data.getDoubleExtra("startLat", 0), data.getDoubleExtra("startLng", 0),
                    data.getDoubleExtra("endLat", 0), data.getDoubleExtra("endLng", 0));
        }
	}
	
	/**
	 * Subclass hook called with the current location; refreshMapViews passes null for both circles
	 * when the list adapter is not a MarkersAdapter.
	 */
	protected abstract void handleLocation(Location currentLocation, CircleView favoriteCircle, CircleSmallView favoriteSmallCircle);

	protected abstract void loadMapData();
	
	/**
	 * All four conditions must hold: no offline access, the device language differs from the
	 * stored default start language, the offline map is not marked free ("0"), and a default
	 * language is stored. For example, access 0, default "en", device "de" and paid flag "1" gives
	 * true, while device "en" gives false.
	 */
	private boolean needsPurchaseDialog() {
		int offlineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");
		String isOfflineMapPaid = myPreferencesManager.loadStringPreferences("is_offline_map_paid");
		String defaultLanguage = myPreferencesManager.loadStringPreferences("start_default_language");
		String currentLanguage = Locale.getDefault().getLanguage();
		
		return (offlineMapAccess != 1 && !currentLanguage.equals(defaultLanguage) && !isOfflineMapPaid.equals("0") && !defaultLanguage.equals(""));
	}
	
	/**
	 * Does nothing for a null map.
	 */
	public void openContactPage(HashMap<String, String> map) {
		if (map != null) {
			String itemServerId = map.get("server_id");
			String idString = map.get("id");
			// Stays -1 when the id field is absent or not an integer, e.g. "12a".
			int id = -1;
			if (idString != null) {
				try {
					id = Integer.parseInt(idString);
				} catch (NumberFormatException e) {
				}
			}
			String localMapId = map.get("map_id");

			// Favourites open on the pages of all favourites; other places on those of their map.
			Intent intent = new Intent(this, this instanceof FavoriteMapActivity && "1".equals(map.get("favorite"))
					? FavoriteContactPageActivity.class : NormalContactPageActivity.class);
			intent.putExtra("id", id);
			if (itemServerId != null) {
				intent.putExtra("server_id", itemServerId);
			}
			intent.putExtra("map_type", mapType);
			intent.putExtra("title", map.get("name"));
			// map_id is sent only when the item has one. An EasyMapActivity with ignoreMapId set
			// still sends the key, but with a null value.
			if (localMapId != null) {
				if (this instanceof EasyMapActivity && ((EasyMapActivity) this).ignoreMapId) {
					localMapId = null;
				}
				intent.putExtra("map_id", localMapId);
			}
			Log.d(TAG, "localMapId = " + localMapId);
			Log.d(TAG, "id = " + id);
			Log.d(TAG, "server_id = " + itemServerId);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be inflated into the drawer before any findViewById,
        // mainLayout must exist before InfoWindowHelper receives it, and the tab views must be
        // found before the first showSelectedFragment highlights them.
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView  = null;
		if (this instanceof EasyMapActivity) {
			// EasyMapActivity uses its own layout; both layouts must provide the ids looked up
			// below.
			contentView = inflater.inflate(R.layout.easy_map, null, false);
		} else {
            contentView = inflater.inflate(R.layout.map, null, false);
		}
        // Added at index 0, so the content comes before the drawer's other children.
        mDrawer.addView(contentView, 0);

        logger.info("Start SuperMapActivity");
		easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "loads counter", "loads", null).build());
        mapListFactory = new MapHelper(myPreferencesManager);
		
		if (myPreferencesManager.loadIntPreferences("offline_map_access") == 1) {
			hasOfflineAccess = true;
		}
		
		billingHelper = new BillingHelper(this, false);
		billingHelper.scheduleQueryPurchases();

        String newMapTrigger = "";
        
		mainLayout = (RelativeLayout) findViewById(R.id.map_main);

        // Shared with InfoWindowHelper and used to sort markers by the current location; it is
        // disconnected in onStop.
        locationManager = new MyLocationManager(this, logTag);
        mapPanelController = new InfoWindowHelper(this, mainLayout, locationManager);
        
        Bundle extras = getIntent().getExtras();

        Intent intentChoice;
        if (extras != null) {
            // A missing "url" leaves mapId null even though extras exist; only a null Bundle sets
            // "0".
            mapId = extras.getString("url");
            // A map's places from Yelp (the service keeps only type 11) near the map's last centre.
            if (mapId != null && !mapId.equals("") && !myPreferencesManager.loadStringPreferences("latitude_center").equals("")) {
                startService(new Intent(this, YelpService.class).putExtra("mapId", mapId)
                    .putExtra("latitude", (double) myPreferencesManager.loadFloatPreferences("last_latitude"))
                    .putExtra("longitude", (double) myPreferencesManager.loadFloatPreferences("last_longitude")));
            }
            serverId = extras.getString("server_id");
            needMapCenter = extras.getBoolean("is_need_map_center");
            boolean backToMainMenu = extras.getBoolean("backToMainMenu");
            boolean needSearch = extras.getBoolean("isNeedShowSearch");
            // The search and routing screens can both be started from one intent; their results
            // return through onActivityResult.
            if (needSearch) {
                intentChoice = new Intent(this, SearchActivity.class);
                if (backToMainMenu) {
                    intentChoice.putExtra("backToMainMenu", true);
                }
                startActivityForResult(intentChoice, REQUEST_CODE_CHOOSE_ONLINE_MAP);
            }
            isRoutingShow = extras.getBoolean("isRoutingShow");
            if (isRoutingShow) {
				// Stores the user's map setting as 2, which getMapSettingType reads as offline.
				myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);
                intentChoice = new Intent(this, RoutingActivity.class);
                if (backToMainMenu) {
                    intentChoice.putExtra("backToMainMenu", true);
                }
                startActivityForResult(intentChoice, REQUEST_CODE_ROUTE);
            }
            // Applied further down, once the fragments and tabs exist.
            newMapTrigger = extras.getString("map_trigger");
        } else {
            mapId = "0";
        }

        progressBar = (ProgressBar) findViewById(R.id.map_indeterminate_bar);
        
        // Items are loaded here and again in onResume, refreshMapViews and setQueryText.
        loadMapItems();

        fragmentManager = getSupportFragmentManager();

        switcherLayout = (LinearLayout) findViewById(R.id.map_switcher_layout);
        textQueryLayout = (LinearLayout) findViewById(R.id.map_text_query_layout);

		// Tapping the query bar passes null to setQueryText.
		textQueryLayout.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					setQueryText(null);
			}
		}));

		textQuery = (TextView) findViewById(R.id.map_text_query);

		// The null checks keep fragments that are already set, so each is created at most once per
		// activity instance.
		if (onlineMapFragment == null) {
            // Create new fragment
			onlineMapFragment = new MapFragment();
        }

		if (listFragment == null) {
			listFragment = new MapListViewFragment();
		}

		if (offlineMapFragment == null) {
            // Create new fragment
            offlineMapFragment = new RoutingMapFragment();
        }        				
		
        // Top Tabs
        fragmentContainer = (FrameLayout) findViewById(R.id.map_fragment_container);
        
        listTabContainer = (LinearLayout) findViewById(R.id.map_switch_to_list_container);
        offlineTabContainer = (LinearLayout) findViewById(R.id.map_switch_to_offline_map_container);
        mapTabContainer = (LinearLayout) findViewById(R.id.map_switch_to_map_container);
        
        ColorsManager colorsManager = new ColorsManager(this);
    	titleColor = colorsManager.getTitleColor();
        
        listTabView = (TextView) findViewById(R.id.map_switch_to_list);
        // The pressed state is added first because a StateListDrawable uses the first state that
        // matches; WILD_CARD then matches every other state. Each tab gets fresh instances below,
        // so the three views do not share one drawable.
        ColorDrawable normalBackground = new ColorDrawable(titleColor);
        ColorDrawable pressedBackground = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        states.addState(StateSet.WILD_CARD, normalBackground);

        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listTabView.setBackground(states);
        } else {
            listTabView.setBackgroundDrawable(states);
        }
        if (this instanceof EasyMapActivity) {
        	listTabView.setText(getString(R.string.directory).toUpperCase());
        } else {
        	listTabView.setText(listTabView.getText().toString().toUpperCase());
        }


        logger.info("mapTrigger is " + mapTrigger);
        // From another view this switches to the list. Tapping the list tab again in
        // EasyMapActivity clears the items and reloads the list instead.
        listTabView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mapTrigger.equals("list")) {
                    mapTrigger = "list";
                    showSelectedFragment();
                } else {
					if (BaseMapActivity.this instanceof EasyMapActivity) {
						if (mapItems != null) {
							mapItems.clear();
						}
						((EasyMapActivity)BaseMapActivity.this).resetList();
						((EasyMapActivity)BaseMapActivity.this).reloadList();
					}
				}
            }
        });

        mapTabView = (TextView) findViewById(R.id.map_switch_to_map);
        normalBackground = new ColorDrawable(titleColor);
        pressedBackground = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        states.addState(StateSet.WILD_CARD, normalBackground);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
            mapTabView.setBackground(states);
        } else {
            mapTabView.setBackgroundDrawable(states);
        }
        mapTabView.setText(mapTabView.getText().toString().toUpperCase());
        // Tapping the active tab again does nothing.
        mapTabView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mapTrigger.equals("online_map")) {
                    mapTrigger = "online_map";
                    showSelectedFragment();
                }
            }
        });
        
        offlineTabView = (TextView) findViewById(R.id.map_switch_to_offline_map);
        normalBackground = new ColorDrawable(titleColor);
        pressedBackground = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        states.addState(StateSet.WILD_CARD, normalBackground);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            offlineTabView.setBackground(states);
        } else {
        	offlineTabView.setBackgroundDrawable(states);
        }
        offlineTabView.setText(offlineTabView.getText().toString().toUpperCase());
        offlineTabView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mapTrigger.equals("offline_map")) {
                    mapTrigger = "offline_map";
                    showSelectedFragment();
                }
            }
        });
        
        
        // Shows the default "list" fragment first, then replaces it when the intent gave a
        // map_trigger.
        showSelectedFragment();

        if (newMapTrigger != null && !newMapTrigger.equals("")) {
            mapTrigger = newMapTrigger;
            showSelectedFragment();
        }

		// onPause, startDownload and cancelDownload all rely on this helper.
		downloadHelper = new DownloadHelper(this);

		sortButton = (CircleSmallView) findViewById(R.id.easy_map_circle_small);
		routeButton = (CircleView) findViewById(R.id.easy_map_circle);
		locationButton = (CircleSmallView) findViewById(R.id.easy_map_circle_small_second);

		// Margins are computed once here, so setupRouteButton, setupLocationButton and
		// setupSortButton must run after onCreate.
		Helper helper = new Helper(this);
		smallMargin = (int) helper.dipToPixel((float)3.0);
		sideMargin = (int) helper.dipToPixel((float)16.0);
		baseMargin = (int) helper.dipToPixel((float)24.0);
		adHeight = (int) helper.dipToPixel((float)50.0);
		extraMargin = (int) helper.dipToPixel((float)72.0);
		bottomOffset = (int) helper.dipToPixel((float)80.0);
	}

	/**
	 * Mode 1 makes the button a return-to-map control that restores the last map kind and centres
	 * it; any other mode opens the right drawer for directions.
	 */
	public void setupRouteButton(final int mode) {
		if (routeButton != null) {
			int titleColor = new ColorsManager(this).getTitleColor();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) routeButton.getLayoutParams();

			if (this instanceof EasyMapActivity) {
				if (shouldShowAds()) {
					// With a banner, the bottom margin grows by the banner height: 16 dp + 50 dp =
					// 66 dp above the bottom edge.
					lp.setMargins(0, 0, sideMargin, sideMargin + adHeight);
				} else {
					lp.setMargins(0, 0, sideMargin, sideMargin);
				}
			} else {
				lp.setMargins(0, 0, sideMargin, sideMargin);
			}

			routeButton.setLayoutParams(lp);
			routeButton.setVisibility(View.VISIBLE);
			if (mode == 1) {
				routeButton.setIcon(getResources().getDrawable(R.drawable.ic_map_white_24dp));
			} else {
				routeButton.setIcon(getResources().getDrawable(R.drawable.ic_directions_white_24dp));
			}
			routeButton.setCircleBackGround(titleColor);
			// bringToFront keeps the button drawn above the fragment container.
			routeButton.bringToFront();
			routeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode == 1) {
						needMapCenter = true;
						restoreMapTrigger();
					} else {
						 mDrawer.openDrawer(Gravity.RIGHT);
					}
				}
			});
		}
	}

	/**
	 * The location button sits 24 dp from the right edge. Its bottom margin starts at 24 dp (74 dp
	 * with a banner) and is then raised by 80 + 72 dp, ending at 176 dp (226 dp with a banner),
	 * above the sort button.
	 */
	public void setupLocationButton(final int mode) {
		if (locationButton != null) {
			int titleColor = new ColorsManager(this).getTitleColor();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

			if (this instanceof EasyMapActivity) {
				if (shouldShowAds()) {
					lp.setMargins(0, 0, baseMargin, baseMargin + adHeight);
				} else {
					lp.setMargins(0, 0, baseMargin, baseMargin);
				}
			} else {
				lp.setMargins(0, 0, baseMargin, baseMargin);
			}

			locationButton.setLayoutParams(lp);
			locationButton.setVisibility(View.VISIBLE);
			// lp is the same object set just above, so this second setLayoutParams replaces the
			// first bottom margin.
			lp.setMargins(0,0, lp.rightMargin, lp.bottomMargin + bottomOffset + extraMargin);
			locationButton.setLayoutParams(lp);
			locationButton.setCircleBackGround(titleColor);
			locationButton.bringToFront();
			// In mode 1 the icon is updated on sortButton and this button also toggles the sort
			// order; in other modes it centres the visible map on the user's position.
			if (mode == 1) {
				updateSortIcon(myPreferencesManager.loadIntPreferences("maplist_sort_type"));
				locationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSortType();
					}
				});
			} else {
				locationButton.setIcon(getResources().getDrawable(R.drawable.ic_my_location_white_24dp));
				locationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateVisibleFragments();
					}
				});
			}
		}
	}

	/**
	 * The sort button ends 24 + 80 = 104 dp from the bottom (154 dp with a banner).
	 */
	public void setupSortButton(final int mode) {
		if (sortButton != null) {
			int titleColor = new ColorsManager(this).getTitleColor();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sortButton.getLayoutParams();

			if (this instanceof EasyMapActivity) {
				if (shouldShowAds()) {
					lp.setMargins(0, 0, baseMargin, baseMargin + adHeight);
				} else {
					lp.setMargins(0, 0, baseMargin, baseMargin);
				}
			} else {
				lp.setMargins(0, 0, baseMargin, baseMargin);
			}

			sortButton.setLayoutParams(lp);
			sortButton.setVisibility(View.VISIBLE);
			lp.setMargins(0,0, lp.rightMargin, lp.bottomMargin + bottomOffset);
			sortButton.setLayoutParams(lp);
			sortButton.setCircleBackGround(titleColor);
			sortButton.bringToFront();
			// Mode 1 hides the location button, so calling setupLocationButton after this shows it
			// again.
			if (mode == 1) {
				updateSortIcon(myPreferencesManager.loadIntPreferences("maplist_sort_type"));
				locationButton.setVisibility(View.GONE);
				sortButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSortType();
					}
				});
			} else {
				// In other modes the button reloads the items and refreshes whichever views are
				// visible.
				sortButton.setIcon(getResources().getDrawable(R.drawable.ic_gamepad_white_24dp));
				sortButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshMapViews();
					}
				});
			}
		}
	}

	/**
	 * Reloads the items, then updates only the fragments that are visible at that moment.
	 */
	public void refreshMapViews() {
		Log.d(TAG, "server id = " + serverId);
		Log.d(TAG, "map id = " + mapId);

		loadMapItems();

		if (listFragment != null) {
			if (listFragment.isVisible()) {
				BaseAdapter adapter = getListAdapter();
				// A MarkersAdapter gets the items sorted against the current location; any other
				// adapter is left to the subclass's handleLocation.
				if (adapter != null && adapter instanceof MarkersAdapter) {
					((MarkersAdapter) adapter).setMarkers(mapListFactory.buildSortedMarkers(locationManager.getCurrentLocation(), mapItems));
				} else {
					handleLocation(locationManager.getCurrentLocation(), null, null);
				}
			}
		}

		if (onlineMapFragment != null) {
			if (onlineMapFragment.isVisible()) {
				onlineMapFragment.reloadMarkers();
				onlineMapFragment.moveToCurrentPoint();
			}
		}

		if (offlineMapFragment != null) {
			if (offlineMapFragment.isVisible()) {
				offlineMapFragment.refreshMap();
				// Centres on the route when at least one route response exists, and otherwise on
				// the first point.
				if (offlineMapFragment.routeResponses.size() > 0) {
					offlineMapFragment.centerOnRoute();
				} else {
					offlineMapFragment.centerOnFirstPoint();
				}
			}
		}
	}

	public void saveMapTriggerForRoute() {
		myPreferencesManager.saveStringPreferences("map_trigger_for_add_point_to_route", mapTrigger);
	}

	/**
	 * Runs only when needsPurchaseDialog holds, and a screen opened for routing skips it once.
	 * Otherwise a counter stored in preferences goes up on every call. Counts 1 to 4 offer a free
	 * try and show the tries left (count 1 shows 4, count 4 shows 1). From 5 on, the dialog offers
	 * only buying or cancelling.
	 */
	protected void showPurchaseDialog() {
		if (needsPurchaseDialog()) {
			if (isRoutingShow) {
				isRoutingShow = false;
			} else {
				int counter = myPreferencesManager.loadIntPreferences("offline_map_show_calculate_counter");
				counter++;
				myPreferencesManager.saveIntPreferences("offline_map_show_calculate_counter", counter);
				if (counter < 5) {
					easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "free", "loads", null).build());
					
			    	AlertDialog.Builder alert = new AlertDialog.Builder(BaseMapActivity.this);
			    	alert.setCancelable(false);
			    	
			    	alert.setMessage(getString(R.string.buy_access_or_use_it_free));
			    			
					alert.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
				        	easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "free", "press buy", null).build());
							billingHelper.buyOrShowPremium();

							if (offlineMapFragment != null) {
								// Buying sets the fragment's myLocationPending flag; declining
								// clears it.
								offlineMapFragment.myLocationPending = true;
							}
						}
					});

					alert.setNegativeButton(getString(R.string.try_for_free) + " (" + (5 - counter) + ")", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
				        	easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "free", "press try for free", null).build());
							if (offlineMapFragment != null) {
								offlineMapFragment.myLocationPending = false;
							}
						}
					});
					// The shown dialog is passed to the billing helper along with the purchase
					// query.
					billingHelper.queryPurchases(alert.show());
				} else {
					easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "only paid", "loads", null).build());
			    	AlertDialog.Builder alert = new AlertDialog.Builder(BaseMapActivity.this);
			    	alert.setCancelable(false);
			    	
			    	alert.setMessage(getString(R.string.click_buy));
			    			
					alert.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
				        	easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "only paid", "press buy", null).build());
							billingHelper.buyOrShowPremium();

							if (offlineMapFragment != null) {
								offlineMapFragment.myLocationPending = true;
							}
						}
					});

					alert.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
				        	easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("buy alert", "only paid", "press cancel", null).build());
							// Cancelling without buying leaves the offline map and shows the
							// online one.
							mapTrigger = "online_map";
							if (offlineMapFragment != null) {
								offlineMapFragment.myLocationPending = false;
							}
							showSelectedFragment();
						}
					});
					
					billingHelper.queryPurchases(alert.show());
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// The billing service is unbound only when the helper holds one.
		if(billingHelper.billingService != null) {
			unbindService(billingHelper.serviceConnection);
		}

		if (downloadReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is only logged.
			try {
				unregisterReceiver(downloadReceiver);
			} catch (IllegalArgumentException e) {
				logger.log(Level.FINE, "IllegalArgumentException", e);
			}
		}
	}
	
    @Override
    public void onPause() {
		if (adView != null) {
			adView.pause();
		}
        super.onPause();
		// isSuperMapActivityResumed is 1 between onResume and onPause and 0 otherwise.
		myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 0);
	    downloadHelper.downloading = false;
    }

    /**
     * Called from onCreate, onResume, refreshMapViews and setQueryText; every call here ignores
     * the return value.
     */
    protected abstract SparseArray<HashMap<String, String>> loadMapItems();
    
    @Override
    public void onResume() {
		super.onResume();
		loadBannerAd();
		if (adView != null) {
			adView.resume();
		}
		myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 1);

		// The items and the offline map file are checked again on every resume, so a map that was
		// unzipped or deleted in the meantime is picked up.
		loadMapItems();
		checkOfflineMapState();
	}

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) {
            // Stops location use when the screen stops; the manager is built in onCreate.
            locationManager.disconnect();
        }
    }
    
    /**
     * OK passes the typed text to setQueryText; Cancel leaves the query unchanged.
     */
    protected void showQueryInputDialog() {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
    	alert.setMessage(getString(R.string.eanter_text));
    	final EditText text = new EditText(this);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        alert.setView(text);
    	    	
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = text.getText().toString();
                setQueryText(value);
          }
        });

        alert.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          
          }
        });

        alert.show();
    }
    
    public void showSelectedFragment() {
    	Log.d(TAG, "mapTrigger = " + mapTrigger);
		// Clears the container's views before the replace transaction is committed.
		fragmentContainer.removeAllViewsInLayout();

    	if (mapTrigger.equals("online_map")) {
            // Only the online and offline branches record is_online_map_last, and
            // restoreMapTrigger depends on this.
            myPreferencesManager.saveBooleanPreferences("is_online_map_last", true);
            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "types counter", "online map", null).build());
            
            highlightMapTab();
    		fragmentManager.beginTransaction().replace(R.id.map_fragment_container, onlineMapFragment).commit();
    	} else if (mapTrigger.equals("list")) {
            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "types counter", "list", null).build());

			highlightListTab();
			fragmentManager.beginTransaction().replace(R.id.map_fragment_container, listFragment).commit();
    	} else if (mapTrigger.equals("offline_map")) {
            myPreferencesManager.saveBooleanPreferences("is_online_map_last", false);
            easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "types counter", "offline map", null).build());

            highlightOfflineTab();
    		fragmentManager.beginTransaction().replace(R.id.map_fragment_container, offlineMapFragment).commit();
    	}
    }

	/**
	 * An empty stored name counts as missing, as does an absent .map file.
	 */
	boolean isOfflineMapMissing() {
		String mapName = getOfflineMapName();

		return !getOfflineMapFile(mapName).exists() || mapName.equals("");
	}

    /**
     * When the map is missing and the offline fragment is visible, that fragment starts a
     * download. When the map exists, the fragment's map view is made visible. EasyMapActivity also
     * gets callbacks for both cases.
     */
    public void checkOfflineMapState() {
		if (isOfflineMapMissing()) {
			Log.d(TAG, "Offline map NOT exist");
            if (offlineMapFragment != null) {
				if (offlineMapFragment.isVisible()) {
					offlineMapFragment.startDownload();
				}
            }
			if (this instanceof EasyMapActivity) {
				((EasyMapActivity) this).onOfflineMapMissing();
				((EasyMapActivity) this).refreshOfflineMapState();
			}
		} else {
			Log.d(TAG, "Offline map exist");
            if (offlineMapFragment != null) {
				if (offlineMapFragment.isVisible()) {
					if (offlineMapFragment.mapView != null) {
						offlineMapFragment.mapView.setVisibility(View.VISIBLE);
					}
				}
            }
			if (this instanceof EasyMapActivity) {
				((EasyMapActivity) this).onOfflineMapExists();
			}
		}
	}

	protected abstract void bindMarkerInfo(HashMap<String, String> map, View mapInfoContainer, GoogleMap googleMap);

	File getOfflineMapFile(String mapName) {
		// Example: the name "city" gives <external storage>/mobotex/city-gh/city.map.
		File storageDir = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/");
		return new File(storageDir, mapName + ".map");
	}

	protected String getOfflineMapName() {
		String archiveName = myPreferencesManager.loadStringPreferences("offline_map_name");
		// replaceAll treats ".zip" as a regular expression, so the dot matches any character;
		// "city.zip" gives "city".
		return archiveName.replaceAll(".zip", "");
	}

	/**
	 * The receiver handles download-complete and notification-click broadcasts and is unregistered
	 * in onDestroy. The archive is saved as <name>.zip, with the expected size from
	 * getOfflineMapFileSize.
	 */
	public void startDownload() {
        Log.d(TAG, "startDownload");
		// Without the server's settings there is no map to fetch.
		if (getOfflineMapUrl().equals("")) {
			return;
		}

		String mapName = getOfflineMapName();
		downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapName);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(downloadReceiver, intentFilter);
		downloadHelper.beginDownload(getOfflineMapFileSize(), getOfflineMapUrl(), mapName + ".zip", 0, true);

		if (this instanceof EasyMapActivity) {
			((EasyMapActivity) this).onDownloadStarted();
		}
	}

	private String getOfflineMapUrl() {
		String offlineMapUrl = myPreferencesManager.loadStringPreferences("offline_map_url");
		// String.replace swaps every literal ".zip", so ".../city.zip" becomes ".../city-v2.zip".
		// An empty URL stays empty, which is what startDownload tests for.
		return offlineMapUrl.replace(".zip", "-v2.zip");
	}

	/**
	 * Returns 0 when the stored size is empty or not a number, e.g. "12MB"; otherwise the parsed
	 * byte count, so "1048576" gives 1048576.0.
	 */
	protected float getOfflineMapFileSize() {
		float result = 0;
		String offlineMapFileSize = myPreferencesManager.loadStringPreferences("offline_map_file_size_v2");
		if (offlineMapFileSize != null) {
			if (!offlineMapFileSize.equals("")) {
				try {
					result = Float.parseFloat(offlineMapFileSize);
				} catch (NumberFormatException e) {
				}
			}
		}
		return result;
	}

	protected void unzipOfflineMap() {
        Log.d(TAG, "Start unzip");

		String mapName = getOfflineMapName();

		File zipFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + ".zip");

        Log.d(TAG, "Start unzip");
        Log.d(TAG, "!getMapFile(mapFileName).exists() = " + !getOfflineMapFile(mapName).exists());
        Log.d(TAG, "zipFile.exists() = " + zipFile.exists());
        Log.d(TAG, "zipFile.length()==getMapDataSize() = " + (zipFile.length() == getOfflineMapFileSize()));
        Log.d(TAG, "zipFile.length() = " + zipFile.length());
        Log.d(TAG, "getMapDataSize() = " + getOfflineMapFileSize());
		// Unzip a fully downloaded archive when the map file is not there yet
		if (!getOfflineMapFile(mapName).exists() && zipFile.exists() && zipFile.length() == getOfflineMapFileSize()) {
            Log.d(TAG, "Start unzip 2");
			UnZipHelper zipHelper = new UnZipHelper();
			zipHelper.unzipFile(this, zipFile, null, null, easyTracker);
		}
	}

	/**
	 * The larger of the two signed spans is chosen before abs is applied, then mapped to a zoom
	 * band. Spans under 0.056 give 12, each wider band lowers the level, and 256 or more gives 1.
	 * Example: spans 0.3 and 0.1 pick 0.3, which gives 10; a span of 5 gives 7.
	 */
	private int calculateZoomLevel(double deltaLatmax, double deltaLatmin, double deltaLonmax, double deltaLonmin) {
		double deltaLat = deltaLatmax - deltaLatmin;
		double deltaLon = deltaLonmax - deltaLonmin;
		double maxDistance;
		
		if (deltaLat > deltaLon) {
			maxDistance = deltaLat;
		} else {
			maxDistance = deltaLon;
		}
		maxDistance = Math.abs(maxDistance);
		Log.d(TAG, "maxDistance= " + maxDistance);
		int zoomLevel;
		if (maxDistance < 0.056) {
			zoomLevel = 12;
		} else if (maxDistance >= 0.056 && maxDistance < 0.23) {
			zoomLevel = 11;
		} else if (maxDistance >= 0.23 && maxDistance < 0.45) {
			zoomLevel = 10;
		} else if (maxDistance >= 0.45 && maxDistance < 0.9) {
			zoomLevel = 9;
		} else if (maxDistance >= 0.9 && maxDistance < 4) {
			zoomLevel = 8;
		} else if (maxDistance >= 4 && maxDistance < 8) {
			zoomLevel = 7;
		} else if (maxDistance >= 8 && maxDistance < 16) {
			zoomLevel = 6;
		} else if (maxDistance >= 16 && maxDistance < 32) {
			zoomLevel = 5;
		} else if (maxDistance >= 32 && maxDistance < 64) {
			zoomLevel = 4;
		} else if (maxDistance >= 64 && maxDistance < 128) {
			zoomLevel = 3;
		} else if (maxDistance >= 128 && maxDistance < 256) {
			zoomLevel = 2;
		} else {
			zoomLevel = 1;
		}
		
		return zoomLevel;
	}
	
	protected int getBorderZoom() {
    	String left = myPreferencesManager.loadStringPreferences("map_border_left");
    	String bottom = myPreferencesManager.loadStringPreferences("map_border_bottom");
    	String right = myPreferencesManager.loadStringPreferences("map_border_right");
    	String top = myPreferencesManager.loadStringPreferences("map_border_top");

    	// Each border stays 0.0 when it is missing or not a number. Example: left 10, right 10.5,
    	// bottom 50, top 50.2 give spans 0.5 and 0.2, so zoom 9.
    	double leftDouble = 0.0;
    	double rightDouble = 0.0;
    	double topDouble = 0.0;
    	double bottomDouble = 0.0;

    	if (left != null && !left.equals("")) {
    		try {
    			leftDouble = Double.parseDouble(left);
    		} catch (NumberFormatException e) {
    			leftDouble = 0.0;
    		}
    	}
    	if (bottom != null && !bottom.equals("")) {
    		try {
    			bottomDouble = Double.parseDouble(bottom);
    		} catch (NumberFormatException e) {
    			bottomDouble = 0.0;
    		}
    	}
    	if (right != null && !right.equals("")) {
    		try {
    			rightDouble = Double.parseDouble(right);
    		} catch (NumberFormatException e) {
    			rightDouble = 0.0;
    		}
    	}
    	if (top != null && !top.equals("")) {
    		try {
    			topDouble = Double.parseDouble(top);
    		} catch (NumberFormatException e) {
    			topDouble = 0.0;
    		}
    	}

		// Passed as (right, left, top, bottom), so the spans are right - left and top - bottom.
		return calculateZoomLevel(rightDouble, leftDouble, topDouble, bottomDouble);
	}

	protected GeoPoint getBoundsCenter() {
    	// The start extremes are set so that the first valid item replaces them.
    	double maxLatitude = Integer.MIN_VALUE;
    	double minLatitude = Integer.MAX_VALUE;
    	double maxLongitude = Integer.MIN_VALUE;
    	double minLongitude = Integer.MAX_VALUE;

    	if (mapItems != null) {
	    	// Items are looked up by keys 0 to size-1, so this expects the array's keys to run
	    	// from 0 without gaps.
	    	for (int i = 0; i < mapItems.size(); i++)  {
	    		HashMap<String, String> map = mapItems.get(i);
	    		String latitude = map.get("latitude");
	    		double latitudeValue;
	    		try {
	    			latitudeValue = Double.valueOf(latitude);
	    		} catch (NumberFormatException | NullPointerException e) {
					// Items with a missing or non-numeric latitude or longitude are skipped.
					continue;
	    		}

	    		String longitude = map.get("longitude");
	    		double longitudeValue;
	    		try {
	    			longitudeValue = Double.valueOf(longitude);
	    		} catch (NumberFormatException | NullPointerException e) {
					continue;
	    		}

	    		if (latitudeValue < minLatitude) {
	    			minLatitude = latitudeValue;
	    		}
	    		if (latitudeValue > maxLatitude) {
	    			maxLatitude = latitudeValue;
	    		}
	    		if (longitudeValue < minLongitude) {
	    			minLongitude = longitudeValue;
	    		}
	    		if (longitudeValue > maxLongitude) {
	    			maxLongitude = longitudeValue;
	    		}
	    	}
    	}

    	// With no valid items the extremes keep their start values: the centre becomes (-0.5,
    	// -0.5) and the span of 4294967295 gives zoom 1.
    	GeoPoint geoPoint = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
    	// The zoom level travels in the point's altitude field.
    	geoPoint.setAltitude(calculateZoomLevel(maxLatitude, minLatitude, maxLongitude, minLongitude));

    	return geoPoint;
	}
	
	/**
	 * Each pair is put in order first, so arguments may arrive swapped. Example: latitudes 10 and
	 * 12 with longitudes 30 and 29 give the centre (11, 29.5) and spans 2 and 1, so zoom 8.
	 */
	protected GeoPoint getCenterPoint(double maxLatitude, double minLatitude, double maxLongitude, double minLongitude) {
		double left, right, bottom, top;

		if (maxLatitude > minLatitude) {
			left = minLatitude;
			right = maxLatitude;
		} else {
			left = maxLatitude;
			right = minLatitude;
		}
		
		if (maxLongitude > minLongitude) {
			bottom = minLongitude;
			top = maxLongitude;
		} else {
			bottom = maxLongitude;
			top = minLongitude;
		}
		
        GeoPoint centerPoint = new GeoPoint((right + left) / 2, (top + bottom) / 2);

        centerPoint.setAltitude(calculateZoomLevel(right, left, top, bottom));
        
        return centerPoint;
	}
	
	public void cancelDownload() {
		downloadHelper.stopDownload(0);
	}

	/**
	 * Assumes all three buttons were found in the layout; unlike the setup methods, this has no
	 * null checks.
	 */
	protected void hideFloatingButtons() {
		routeButton.setVisibility(View.GONE);
		sortButton.setVisibility(View.GONE);
		locationButton.setVisibility(View.GONE);
	}

	/**
	 * Sort type 1 shows the distance icon, using the _mi variant when the country code is US or
	 * UK; any other value shows ic_az_sort.
	 */
	private void updateSortIcon(int sortType) {
		if (sortType == 1) {
			if (!Locale.getDefault().getCountry().equals("US") && !Locale.getDefault().getCountry().equals("UK")) {
				sortButton.setIcon(getResources().getDrawable(R.drawable.ic_az_distance));
			} else {
				sortButton.setIcon(getResources().getDrawable(R.drawable.ic_az_distance_mi));
			}
		} else {
			sortButton.setIcon(getResources().getDrawable(R.drawable.ic_az_sort));
		}
	}

	/**
	 * Flips the stored sort type: 1 becomes 0 and any other value becomes 1. It then re-sorts the
	 * list when the adapter is a MarkersAdapter.
	 */
	private void toggleSortType() {
		int sortType = 0;
		if (myPreferencesManager.loadIntPreferences("maplist_sort_type") == 1) {
			myPreferencesManager.saveIntPreferences("maplist_sort_type", 0);
		} else {
			myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);
			sortType = 1;
		}
		updateSortIcon(sortType);
		BaseAdapter adapter = getListAdapter();
		if (adapter != null && adapter instanceof MarkersAdapter) {
			((MarkersAdapter) adapter).setMarkers(mapListFactory.buildSortedMarkers(locationManager.getCurrentLocation(), mapItems));
		}
	}
	
	/**
	 * The selected tab gets a white container and fully opaque text; the other two keep the theme
	 * colour, with text at alpha 153 of 255, about 60%.
	 */
	protected void highlightListTab() {
		listTabContainer.setBackgroundColor(Color.WHITE);
		offlineTabContainer.setBackgroundColor(titleColor);
        mapTabContainer.setBackgroundColor(titleColor);

		listTabView.setTextColor(Color.argb(255, 255, 255, 255));
        mapTabView.setTextColor(Color.argb(153, 255, 255, 255));
        offlineTabView.setTextColor(Color.argb(153, 255, 255, 255));
	}

	protected void highlightMapTab() {
		listTabContainer.setBackgroundColor(titleColor);
		offlineTabContainer.setBackgroundColor(titleColor);
        mapTabContainer.setBackgroundColor(Color.WHITE);

		listTabView.setTextColor(Color.argb(153, 255, 255, 255));
        mapTabView.setTextColor(Color.argb(255, 255, 255, 255));
        offlineTabView.setTextColor(Color.argb(153, 255, 255, 255));
	}
	
	protected void highlightOfflineTab() {
		listTabContainer.setBackgroundColor(titleColor);
		offlineTabContainer.setBackgroundColor(Color.WHITE);
		mapTabContainer.setBackgroundColor(titleColor);
		
		listTabView.setTextColor(Color.argb(153, 255, 255, 255));
        mapTabView.setTextColor(Color.argb(153, 255, 255, 255));
        offlineTabView.setTextColor(Color.argb(255, 255, 255, 255));
	}
	
	/**
	 * A non-zero offline_map_type extra wins and is returned as it is. Otherwise a user setting of
	 * 1 or 2 is used, and failing that, the server setting maps 0 to 1 (online) and anything else
	 * to 2 (offline). Example: no extra, user 0 and server 3 give 2.
	 */
	protected int getMapSettingType() {
		int mapSettingType = 1;
		int mapSettingOfflineType = 0;

    	Bundle extras = getIntent().getExtras();

    	if (extras != null) {
    		mapSettingOfflineType = extras.getInt("offline_map_type");
    	}
    	
    	if (mapSettingOfflineType == 0) {
    		// 1 - online, 2 - offline
	    	mapSettingType = myPreferencesManager.loadIntPreferences("map_setting_type_user");
	    	
	    	if (mapSettingType == 1) {
	    		mapSettingType = 1;
	    	} else if (mapSettingType == 2) {
	    		mapSettingType = 2;
	    	} else {
	    		// No user's setting: use the server one
	    		mapSettingType = myPreferencesManager.loadIntPreferences("map_setting_type_server");
	    		// 0 - online, otherwise offline
	    		if (mapSettingType == 0) {
	    			mapSettingType = 1;
	    		} else {
	    			mapSettingType = 2;
	    		}
	    	}
    	} else {
    		mapSettingType = mapSettingOfflineType;
    	}
    	
    	return mapSettingType;
    }

    @Override
    public void downloadJSON() {
		MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
		String mapUrl = preferencesManager.loadStringPreferences("map_url_" + mapId);
		MyTaskGet myTaskGet = new MyTaskGet(this, "MapActivity", null);
		if (!mapUrl.equals("")) {
			myTaskGet.execute(mapUrl);
		}
    }

	/**
	 * Only a screen showing the list switches to the online map; a map already on screen stays,
	 * with serverId updated.
	 */
	public void onSearchServerSelected(int id) {
		mapType = "Normal";
		serverId = String.valueOf(id);

		if (mapTrigger.equals("list")) {
			mapTrigger = "online_map";
			highlightMapTab();
			showSelectedFragment();
		}
	}
    
    /**
     * Used after the query changes, so both map fragments redraw from the new items.
     */
    private void refreshFragments() {
    	if (offlineMapFragment != null) {
    		offlineMapFragment.refreshMap();
    	}
    	
    	if (onlineMapFragment != null) {
    		onlineMapFragment.reloadMarkers();
    	}
    }
    
    /**
     * A null query comes from tapping the query bar. The query is stored on
     * AttractionsRouteMapActivity or MapActivity, the items are reloaded and that screen's adapter
     * is re-sorted; other subclasses only get refreshFragments.
     */
    private void setQueryText(String query) {
    	if (this instanceof AttractionsRouteMapActivity) {
    		((AttractionsRouteMapActivity) this).searchText = query;
    		loadMapItems();
    		if (((AttractionsRouteMapActivity) this).routeAdapter != null) {
				((AttractionsRouteMapActivity) this).routeAdapter.setMarkers(mapListFactory.buildSortedMarkers(locationManager.getCurrentLocation(), mapItems));
			}
    	}
    	if (this instanceof MapActivity) {
    		((MapActivity) this).queryText = query;
    		loadMapItems();

			if (((MapActivity) this).markersAdapter != null) {
				((MapActivity) this).markersAdapter.setMarkers(mapListFactory.buildSortedMarkers(locationManager.getCurrentLocation(), mapItems));
			}
    	}
    	refreshFragments();
    }

	/**
	 * Centres each visible map on the user's position and leaves hidden fragments alone.
	 */
	private void updateVisibleFragments() {
		if (onlineMapFragment != null) {
			if (onlineMapFragment.isVisible()) {
				onlineMapFragment.moveToMyLocation();
			}
		}
		if (offlineMapFragment != null) {
			if (offlineMapFragment.isVisible()) {
				offlineMapFragment.centerOnMyPosition();
			}
		}
	}
}
