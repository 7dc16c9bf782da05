/*
 * Abstract base for screens that share a navigation drawer, analytics and ads. onCreate inflates
 * the drawer layout, picks the main database file and fills the drawer list from the left menu
 * table. It then updates two preference counters: one shows a rate prompt on every seventh
 * creation until the user accepts, the other requests an interstitial each time it reaches 4, if
 * ads are on and offline map access is absent. Subclasses may call loadLeftMenu to wrap their own
 * content back in the drawer, and supply the action bar title when no title extra is passed.
 */
package com.beldario.appid1679.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.LeftMenu;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.menu.LeftMenuAdapter;

import java.util.HashMap;

public abstract class SubActivity extends AppCompatActivity implements SubInterface {
    public EasyTracker easyTracker;
    public MyPreferencesManager myPreferencesManager;
    private InterstitialAd interstitial;
    public DrawerLayout mDrawer;
    /**
     * Count of sub-screen creations, persisted under sub_activity_counter and used for the rate
     * prompt.
     */
    private int activityCounter = 0;
    /**
     * Cycles from 0 to 4 through ads_counter; an interstitial is requested only when it reads 4.
     */
    private int adsCounter;
    private String tempAdmobNumber = "ADMOB_INTERSTITIAL_UNIT_ID";
    private String admobNumberForSingleGuide = "ADMOB_SINGLE_GUIDE_UNIT_ID";
    /**
     * Becomes 1 once the user accepts the rate prompt, which stops further prompts.
     */
    int isNeedAskRateApp;
    final String LOG_TAG = "SubActivity";
    /**
     * Set in onCreate from Settings.getDbFileName before the left menu table is read.
     */
    public String mainDbFileName = "";


    /**
     * Builds the drawer list header: the banner image from top_banner_url, or a hidden image frame
     * when that URL is empty, then the author text and a button that opens the guide link through
     * IntentChooser. The button and its separator show only when Settings.isEasyMap is set.
     */
    private View getHeader() {
        String imageLink = myPreferencesManager.loadStringPreferences("top_banner_url");
        String author = myPreferencesManager.loadStringPreferences("banner_author");

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View drawer_header = inflater.inflate(R.layout.drawer_header_for_offlinemaps, null, false);

        final ImageView imageView = (ImageView) drawer_header.findViewById(R.id.drawer_header_for_offlinemaps_image);
        final FrameLayout imageFrame = (FrameLayout) drawer_header.findViewById(R.id.drawer_header_for_image_frame);
        if (!imageLink.equals("")) {
            Picasso.with(this).load(imageLink).into(imageView);
        }
        else {
            imageFrame.setVisibility(View.GONE);
        }

        TextView textView = (TextView) drawer_header.findViewById(R.id.drawer_header_for_offlinemaps_author);
        textView.setText(author);

        final LinearLayout button = (LinearLayout) drawer_header.findViewById(R.id.drawer_header_for_offlinemaps_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new IntentChooser(SubActivity.this, "link_to_single_guide", "com.beldario.cityguides", "");
            }
        });
        final FrameLayout separator = (FrameLayout) drawer_header.findViewById(R.id.drawer_header_for_offlinemaps_separator);



        if (Settings.isEasyMap) {
            button.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }
        else {
            button.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        return drawer_header;
    }

    /**
     * Called from the ad listener once loading finishes; the isLoaded check skips showing an ad
     * that is not ready.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public abstract void setActionBarTitle();

    /**
     * Puts the drawer back around the content of a subclass that replaced it with setContentView.
     */
    @Override
    public void loadLeftMenu() {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        // Already wrapped, for example on a second call, so nothing is moved; otherwise the drawer
        // would be added into itself.
        if (content == mDrawer) return;
        // A view can have only one parent, so the content must leave the content frame before the
        // drawer can take it.
        root.removeView(content);
        // Index 0 puts the subclass content first, where DrawerLayout expects its main content,
        // ahead of the drawer list.
        mDrawer.addView(content, 0);
        setContentView(mDrawer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreferencesManager = new MyPreferencesManager(this);

        // The drawer layout is the initial content; subclasses that call setContentView replace it
        // and use loadLeftMenu to restore it.
        setContentView(R.layout.drawer_n_activity);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        Settings settings = new Settings();
        mainDbFileName = settings.getDbFileName(SubActivity.this);
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);

        // The header takes list position 0, and the click handler subtracts the header count.
        if (Settings.SHOW_OFFLINE_MAP) {
            drawerList.addHeaderView(getHeader());
        }


        LeftMenu leftMenu = new LeftMenu(this, mainDbFileName);

        // Without the table no adapter or click listener is set.
        if (leftMenu.isTableExists()) {

            final SparseArray<HashMap<String, String>> menuItemsFromDB = leftMenu.select(
                    new String[]{"item_name", "item_type", "item_url", "button_id"},
                    "button_index ASC");

            final SparseArray<HashMap<String, String>> menuItems;

            // Menu type 1 rebuilds the list: an offers item goes right after the first table row,
            // several item types are dropped, and a premium access item closes the list. Other
            // menu types use the table rows unchanged.
            if (Settings.MENU_TYPE == 1) {
                menuItems = new SparseArray<HashMap<String, String>>();
                // Starts at 0 because menuItems was just created; it holds the next free key.
                int amount = menuItems.size();

                // Runs one step past the row count because step 1 adds the offers item instead of
                // reading a row; step 0 reads key 0, and steps 2, 3 and on read keys 1, 2 and on.
                for (int i = 0; i < menuItemsFromDB.size() + 1; i++) {
                    if (i == 1) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("item_name", getString(R.string.offers));
                        item.put("item_type", "invitation");
                        item.put("item_url", "");
                        menuItems.append(amount, item);
                    } else {
                        HashMap<String, String> item = menuItemsFromDB.get(i == 0 ? i : i - 1);
                        // An empty menu table has no first item.
                        if (item == null) continue;

                        // these item types are not shown in the left menu
                        if (item.get("item_type").equals("map")
                                || item.get("item_type").equals("flights")
                                || item.get("item_type").equals("map_editable")
                                || item.get("item_type").equals("search")
                                || item.get("item_type").equals("routing")
                                || item.get("item_type").equals("link")
                                || item.get("item_type").equals("review")) {
                            // A dropped row jumps past amount++, so the keys stay dense. Example:
                            // rows A, B of type map and C give A at 0, offers at 1, C at 2, then
                            // premium access at 3.
                            continue;
                        }
                        // Favorites rows are dropped too, with the same effect on the keys.
                        if (item.get("item_type").equals("favorites")) {
                            continue;
                        }
                        menuItems.append(amount, item);
                    }
                    amount++;
                }

                HashMap<String, String> premiumAccess = new HashMap<String, String>();
                premiumAccess.put("item_name", getString(R.string.disable_advertising));
                premiumAccess.put("item_type", "premium_access");
                premiumAccess.put("item_url", "");
                // Keyed by the current size, so it lands right after the last kept item.
                menuItems.append(menuItems.size(), premiumAccess);
            } else {
                menuItems = menuItemsFromDB;
            }


            // An empty result leaves the list without an adapter or click handling.
            if (menuItems.size() != 0) {
                LeftMenuAdapter adapter = new LeftMenuAdapter(this, menuItems);
                drawerList.setAdapter(adapter);

                //clicks
                drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The drawer closes on every click, header clicks included.
                        mDrawer.closeDrawers();

                        // positions below the header count are header views
                        if (position >= drawerList.getHeaderViewsCount()) {

                            // Subtracting the header count maps a list position onto the dense
                            // keys, with or without the SHOW_OFFLINE_MAP header.
                            HashMap<String, String> item = menuItems.get(position - drawerList.getHeaderViewsCount());
                            Log.d(LOG_TAG, "position = " + position);
                            String itemUrl = item.get("item_url");
                            // The listener only runs after onCreate has finished, by which time
                            // easyTracker is set.
                            easyTracker.send(MapBuilder.createEvent("left_menu", "item press", "item press", null).build());

                            String type = item.get("item_type");
                            String itemName = item.get("item_name");

                            // Map items show their points on the current map when possible, and
                            // every other type, offers and premium access included, goes to
                            // IntentChooser. Menu type 1 already drops map rows, so this branch
                            // matters only for other menu types.
                            if (!type.equals("map")) {
                                new IntentChooser(SubActivity.this, type, itemUrl, itemName);
                            } else {
                                showPointsToMap(type, itemUrl, itemName);
                            }
                        }
                    }
                });
            }
        }
        // The rows are held in menuItems, so the database can close before any click arrives.
        leftMenu.closeDatabase();

        easyTracker = EasyTracker.getInstance(this);

        String isShowAds =  myPreferencesManager.loadStringPreferences("is_show_ads");
        String admobNumber = myPreferencesManager.loadStringPreferences("admob_number");
        int isOfflineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");

        adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");

        // The title comes from the title extra when present, otherwise from the subclass.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                String actionBarTitle = getIntent().getStringExtra("title");

                if (actionBarTitle != null) {
                    actionBar.setTitle(actionBarTitle);
                } else {
                    setActionBarTitle();
                }
            }
        }
        //rate_it
        activityCounter = myPreferencesManager.loadIntPreferences("sub_activity_counter");
        isNeedAskRateApp = myPreferencesManager.loadIntPreferences("is_need_ask_rate_app");
        // The increment and save happen on every creation, whatever the prompt state.
        activityCounter++;
        myPreferencesManager.saveIntPreferences("sub_activity_counter", activityCounter);

        if (isNeedAskRateApp == 0) {
            // At counts 7, 14, 21 and so on the prompt appears; Cancel does not set the flag, so
            // it returns at the next multiple.
            if (activityCounter % 7 == 0) {

                easyTracker.send(MapBuilder.createEvent("rate it", "show", "loads",
                        null).build());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.rate_the_app));
                builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        easyTracker.send(MapBuilder.createEvent("rate it", "ok click", "loads",
                                null).build());

                        // Saving 1 stops all later prompts, even if the store cannot be opened
                        // below.
                        isNeedAskRateApp = 1;
                        myPreferencesManager.saveIntPreferences("is_need_ask_rate_app", isNeedAskRateApp);

                        final String appPackageName = getApplicationContext().getPackageName();
                        String link = "market://details?id=" + appPackageName;
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse(link));
                        try {
                            // A market link needs a store app; without one, the
                            // ActivityNotFoundException becomes a toast.
                            startActivity(rateIntent);
                        }catch (ActivityNotFoundException anf){
                            Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        easyTracker.send(MapBuilder.createEvent("rate it", "cancel click", "loads",
                                null).build());
                    }
                });

                builder.show();
            }
        }



        // At 4 the counter resets to 0 whether or not an ad is requested; otherwise it grows by
        // one, so requests come every fifth creation.
        if (adsCounter == 4) {

            // Ads need is_show_ads set to "1" and no offline map access.
            if (isShowAds.equals("1") && isOfflineMapAccess == 0) {
                Log.d(LOG_TAG, "Показ рекламы включен");

                interstitial = new InterstitialAd(this);
                // Single-guide builds use the fixed unit id instead of the stored one.
                if (Settings.isSingle) {
                    admobNumber = admobNumberForSingleGuide;
                }
                interstitial.setAdUnitId(admobNumber);
                AdRequest adRequestInter = new AdRequest.Builder()
                        .build();

                interstitial.loadAd(adRequestInter);

                // The ad is shown as soon as it loads, over whatever this screen displays by then.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                    }
                });
            }
            adsCounter = 0;
        }
        else {

            adsCounter++;
        }
        // Saved on every creation, so the cycle continues across screens and launches.
        myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(LOG_TAG, "home click");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On an EasyMapActivity the points are loaded into the open map and the drawer is closed,
     * instead of opening a new screen; elsewhere IntentChooser handles the item.
     */
    final void showPointsToMap(String type, String itemUrl, String itemName) {
        if (this instanceof EasyMapActivity) {
            EasyMapActivity easyMapActivity = ((EasyMapActivity) this);
            easyMapActivity.showPoints(itemUrl);
            easyMapActivity.refreshPoints();
            easyMapActivity.mDrawer.closeDrawers();
        }
        else {
            new IntentChooser(SubActivity.this, type, itemUrl, itemName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the title color on every resume and shows the Up arrow on all screens except
        // EasyMapActivity; Up finishes the activity in onOptionsItemSelected.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                ColorsManager colorsManager = new ColorsManager(this);
                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
                if (!(this instanceof EasyMapActivity)) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics sees when this screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
