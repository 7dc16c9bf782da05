/*
 * Builds the bottom info panel that appears when a map item is selected, and fills it for one of
 * three uses: the general place card with favourite and routing controls, the picker used when
 * adding a place to a route, and the route-day card that reorders or deletes route points. The
 * constructor inflates a layout matching the activity type and adds it hidden to the parent; each
 * show method then looks up views that exist only in that layout. All show methods replace the
 * shared item field, and click listeners read that field when clicked, not when registered. The
 * route-day card also shares dayItems and routeIds with saveRouteOrder and rebuildIdList, and it
 * saves order changes to RoutePointsTable before redrawing the map.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.contact_page.RouteContactActivity;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1679.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1679.map_module.route.RouteMapActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class InfoWindowHelper {

    /**
     * Tag used by every Log.d call in this class.
     */
    final String logTag = "InfoWindowHelper";
    /**
     * Root of the inflated panel; hide() and show() only toggle its visibility, and every show
     * method searches it for child views.
     */
    public View view;

    BaseMapActivity activity;
    /**
     * Selected item as string key-value pairs such as name, latitude, longitude, server_id,
     * icon_url, id and my_order; each show method overwrites it.
     */
    HashMap<String, String> item;
    MyLocationManager locationManager;

    /**
     * Last known position; both stay 0 until a location is read, and startRouting keeps the
     * previous values when no new location is available.
     */
    double myLatitude = 0;
    double myLongitude = 0;
    com.google.analytics.tracking.android.EasyTracker tracker;

    /**
     * Points of the current route day, read by rebuildIdList with keys 0 to size-1.
     */
    private SparseArray<HashMap<String, String>> dayItems;
    /**
     * Route point ids in display order; saveRouteOrder stores index i as my_order i, so changing
     * the array's order and saving it is how points are reordered.
     */
    String[] routeIds;

    /**
     * Inflates the panel for the activity, places it at the bottom of parentLayout at full width,
     * and leaves it hidden until a show method runs.
     */
    public InfoWindowHelper(BaseMapActivity mapActivity, RelativeLayout parentLayout,
                            MyLocationManager myLocationManager) {
        activity = mapActivity;
        locationManager = myLocationManager;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // RouteMapActivity gets the route-day layout, the two route-picking activities share the
        // favourite-route layout, and any other activity gets the general layout;
        // showRouteDayInfo, showFavoriteInfo and showMapListInfo respectively depend on these ids.
        if (activity instanceof RouteMapActivity){
            view = inflater.inflate(R.layout.route_day_item_infowindow, null);
        } else if ((activity instanceof FavoriteRouteMapActivity) || (activity instanceof AttractionsRouteMapActivity)){
            view = inflater.inflate(R.layout.favorite_route_infowindow, null);
        } else {
            view = inflater.inflate(R.layout.infowindow, null);
        }
        tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(activity);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // In EasyMapActivity the panel is raised 50 dp above the bottom edge when ads are enabled
        // and the admob_number_banner preference is non-empty; dipToPixel's result is truncated to
        // whole pixels.
        if (activity instanceof EasyMapActivity) {
            String admobBanner = activity.myPreferencesManager.loadStringPreferences("admob_number_banner");
            if (activity.shouldShowAds() && !admobBanner.equals("")) {
                int marginsDp = 50;
                int marginsPx = (int) new Helper(activity).dipToPixel(marginsDp);
                params.setMargins(0, 0, 0, marginsPx);
            }
        }
        // Added before being hidden so the view is already attached when show() makes it visible.
        parentLayout.addView(view, params);
        view.setVisibility(View.GONE);
    }

    /**
     * Writes each id's index in routeIds as its my_order, e.g. routeIds {"7","3","9"} stores 7 as
     * 0, 3 as 1 and 9 as 2, then closes the table before reloading the map, so the redraw reads
     * the new order.
     */
    private void saveRouteOrder(View mapView, GoogleMap googleMap){
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        for(int i = 0; i < routeIds.length; i++){
            ContentValues cv = new ContentValues();
            cv.put("my_order", i);
            Log.d(logTag, "new stack= " + routeIds[i]);
            routePointsTable.update(cv, "id=?", new String[]{routeIds[i]});
        }
        routePointsTable.closeDatabase();
        refreshMap(mapView, googleMap);
    }

    /**
     * Starts a route from the current position to the selected item on the offline map, switching
     * the activity to the offline map first if needed; routeType is passed through to the graph
     * loader, "foot" or "car" from the callers here.
     */
    private void startRouting(MyPreferencesManager manager, String routeType) {
        Log.d(logTag, "myLocationManager= " + locationManager);
        Log.d(logTag, "myLocationManager.getLocation()= "
                + locationManager.getCurrentLocation());
        // When no current location is available the fields keep their earlier values, so an
        // earlier fix can still be used.
        if (locationManager != null
                && locationManager.getCurrentLocation() != null) {
            Log.d(logTag, "Получим текущие координаты");
            myLatitude = locationManager.getCurrentLocation()
                    .getLatitude();
            myLongitude = locationManager.getCurrentLocation()
                    .getLongitude();
        }
        // A position with either coordinate exactly 0 counts as not found and leads to the toast.
        if (myLatitude != 0 && myLongitude != 0) {
            // Routing runs on the offline fragment, so an online map is replaced by the offline
            // one, and setting type 1 is replaced by 2; both paths save 2 as the user's map
            // setting type.
            if (activity.mapTrigger
                    .equals("online_map")) {
                activity.highlightOfflineTab();
                activity.mapTrigger = "offline_map";
                manager.saveIntPreferences(
                        "map_setting_type_user", 2);
                activity.showSelectedFragment();
            } else {
                if (activity.getMapSettingType() == 1) {
                    manager.saveIntPreferences(
                            "map_setting_type_user", 2);
                    activity.showSelectedFragment();
                }
            }
            // Without an offline fragment nothing further happens, and no toast is shown.
            if (activity.offlineMapFragment != null) {
                activity.offlineMapFragment.startGraphLoading(routeType);
                // Waits up to 6 checks one second apart (about 6 s at most) for the graph. After
                // that the route is reloaded whether or not isGraphReady() turned true. This work
                // runs off the UI thread. The destination is read now, since another marker may
                // be selected while the graph loads.
                final double toLatitude = Double.valueOf(item.get("latitude"));
                final double toLongitude = Double.valueOf(item.get("longitude"));
                // The checks counter belongs to this one thread, so each routing request gets its
                // own count of six tries.
                new Thread() {
                    int checks = 0;

                    @Override
                    public void run() {
                        // The loop ends as soon as the graph is ready or after the sixth check; an
                        // interrupt only cuts one sleep short.
                        while (!activity.offlineMapFragment
                                .isGraphReady() && checks < 6) {
                            checks++;
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            Log.d(logTag, "checks= " + checks);
                        }
                        // Called on this background thread, not on the UI thread.
                        activity.offlineMapFragment.reloadRoute(
                                myLatitude,
                                myLongitude,
                                toLatitude,
                                toLongitude);
                    }
                }.start();
            }
        } else {
            // Shown when the position is still 0 after the lookup.
            String message = activity
                    .getString(R.string.map_my_position_not_found);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Deletes only the row; the other points keep their old my_order until saveRouteOrder
     * renumbers them.
     */
    private void removeFromRoute(String id){
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        routePointsTable.delete("id=?", new String[]{id});
        routePointsTable.closeDatabase();
    }

    /**
     * Reloads the activity's items first, then redraws whichever map was passed in: the offline
     * fragment when mapView is a mapsforge MapView, and the online fragment's markers when
     * googleMap is non-null; both can run in one call.
     */
    private void refreshMap(View mapView, GoogleMap googleMap){
        activity.loadMapItems();
        if (mapView != null
                && mapView instanceof MapView) {
            if (activity.offlineMapFragment != null) {
                activity.offlineMapFragment
                        .refreshMap();
            }
        }
        if (googleMap != null
                && activity.onlineMapFragment != null) {
            activity.onlineMapFragment.reloadMarkers();
        }
    }

    /**
     * Rebuilds routeIds from dayItems in key order, e.g. three points keyed 0, 1, 2 give an array
     * of their three ids; it expects keys to run from 0 without gaps, since get(i) returns null
     * for a missing key.
     */
    final void rebuildIdList(){
        routeIds = new String[dayItems.size()];
        for(int i = 0; i < dayItems.size(); i++){
            HashMap<String, String> dayItem = dayItems.get(i);
            Log.d(logTag, "stack= " + dayItem.get("id"));
            Log.d(logTag, "my_order= " + dayItem.get("my_order"));
            routeIds[i] = dayItem.get("id");
        }
    }

    /**
     * Hides the panel without clearing item, so a later refreshPanel still refers to the last
     * selected place.
     */
    public void hide() {
        Log.d(logTag, "Info window status = " + view);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored favourite state of the place in the open map-list panel.
     */
    public void refreshPanel() {
        // Needs item from an earlier show call, and the map_list_favorite_icon view from the
        // general layout.
        new FavoriteHelper(activity).updateFavoriteIcon(item.get("server_id"),
                view.findViewById(R.id.map_list_favorite_icon), null, null);
    }

    /**
     * Fills the favourite-route layout for choosing a place to add to a route, showing whether the
     * place is already on a route and offering to return it to the calling activity.
     */
    public void showFavoriteInfo(HashMap<String, String> selectedItem) {
        item = selectedItem;
        show();
        ColorsManager colorsManager = new ColorsManager(activity);
        int titleColor = colorsManager.getTitleColor();
        tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "info window", "loads", null).build());

        ImageView iconView = (ImageView) view
                .findViewById(R.id.favorite_route_infowindow_icon);
        TextView titleView = (TextView) view
                .findViewById(R.id.favorite_route_infowindow_title);
        TextView addressView = (TextView) view
                .findViewById(R.id.favorite_route_infowindow_address);
        TextView route = (TextView) view
                .findViewById(R.id.favorite_route_infowindow_routeinfo);

        Button add = (Button) view
                .findViewById(R.id.favorite_route_infowindow_add);
        add.setBackgroundColor(titleColor);

        // Finds route points already made from this place, using server_id, to learn which route
        // holds it.
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        SparseArray<HashMap<String, String>> routePointList = routePointsTable
                .select(new String[] { "map_id" }, "server_id=?", new String[] { item
                        .get("server_id") });

        routePointsTable.closeDatabase();

        RouteTable routeTable = new RouteTable(activity);
        SparseArray<HashMap<String, String>> routesList;

        if (routePointList.size() > 0) {
            // Route tables newer than version 1 are also filtered by this app's id; older ones are
            // matched by route id alone.
            if (routeTable.getVersion() > 1) {
                routesList = routeTable.select(new String[] { "name"}, "id=? AND app_id=?",
                        new String[] { routePointList.get(0).get("map_id"), new Settings().getAppId(activity)});
            } else {
                routesList = routeTable.select(new String[] { "name" }, "id=?",
                        new String[] { routePointList.get(0).get("map_id") });
            }
            Log.d(logTag, "routesList= " + routesList);

            routeTable.closeDatabase();

            // A place already on a route gets a grey button labelled with that route's name, in
            // place of the default add text.
            if (routesList.size() > 0) {
                route.setText(routesList.get(0).get("name"));
                add.setBackgroundColor(Color.LTGRAY);
                add.setText(routesList.get(0).get("name"));
            }
        } else {
            route.setText("");
            add.setText(activity.getString(R.string.default_add));
        }

        // The listener queries the table again when clicked, so a point added after the panel was
        // filled is still caught.
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.saveMapTriggerForRoute();
                RoutePointsTable favoriteContactPointTable = new RoutePointsTable(
                        activity);
                SparseArray<HashMap<String, String>> routePointList = favoriteContactPointTable
                        .select(new String[] { "id" }, "server_id=?",
                                new String[] { item.get("server_id") });

                favoriteContactPointTable.closeDatabase();
                // A place not yet on a route is returned to the caller as float latitude and
                // longitude plus its server_id, and the activity finishes.
                if (routePointList.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("latitude",
                            Float.valueOf(item.get("latitude")));
                    intent.putExtra("longitude",
                            Float.valueOf(item.get("longitude")));
                    intent.putExtra("search_server_id", item.get("server_id"));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    String message = activity
                            .getString(R.string.point_already_added_to_route);
                    builder.setMessage(message);
                    message = activity
                            .getString(R.string.default_ok);
                    // The OK button only closes the dialog.
                    builder.setPositiveButton(message,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    builder.show();
                }
            }

        });

        Button cancel = (Button) view
                .findViewById(R.id.favorite_route_infowindow_cancel);
        cancel.setBackgroundColor(titleColor);
        // Cancel finishes the activity without setting a result.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        String iconUrl = item.get("icon_url");

        // Null or empty icon_url loads the bundled no-image drawable instead of a URL.
        if (iconUrl != null
                && !iconUrl.equals("")) {
            com.squareup.picasso.Picasso.with(activity)
                    .load(item.get("icon_url")).into(iconView);
        } else {
            com.squareup.picasso.Picasso.with(activity)
                    .load(R.drawable.ic_noimage_small).into(iconView);
        }

        String title = item.get("name");
        if (title != null) {
            titleView.setText(title);
        }

        // The address line shows the raw coordinates, e.g. "52.5, 13.4".
        addressView.setText(item.get("latitude") + ", "
                + item.get("longitude"));
    }

    /**
     * Fills the general layout for a selected place: title, icon, coordinates, map name, favourite
     * toggle and a routing button; mapView and googleMap are handed to the favourite handler for
     * redrawing.
     */
    public void showMapListInfo(HashMap<String, String> selectedItem, final View mapView, final GoogleMap googleMap) {
        item = selectedItem;

        show();

        final String serverId = item.get("server_id");

        // Sends an analytics event carrying the app id and this place's server_id.
        com.google.analytics.tracking.android.GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0")
                .send(com.google.analytics.tracking.android.MapBuilder.createEvent("open infowindow",
                        new Settings().getAppId(activity), serverId, null).build());

        final MyPreferencesManager manager = new MyPreferencesManager(activity);

        ImageView iconView = (ImageView) view
                .findViewById(R.id.map_list_icon);
        LinearLayout controlLayout = (LinearLayout) view
                .findViewById(R.id.infowindow_control);

        TextView titleView = (TextView) view
                .findViewById(R.id.map_list_title);

        TextView addressView = (TextView) view
                .findViewById(R.id.map_list_address);

        LinearLayout favoriteView = (LinearLayout) view
                .findViewById(R.id.map_list_favorite);
        ImageView favoriteIconView = (ImageView) view
                .findViewById(R.id.map_list_favorite_icon);

        LinearLayout routingView = (LinearLayout) view
                .findViewById(R.id.map_list_routing);

        RelativeLayout infoWindowLayout = (RelativeLayout) view.findViewById(R.id.map_list_item_layout);
        // In FavoriteRouteMapActivity a tap on the card returns the place to the caller as in
        // showFavoriteInfo; elsewhere it logs an event and opens the place's contact page.
        infoWindowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity instanceof FavoriteRouteMapActivity) {
                    Intent intent = new Intent();
                    intent.putExtra("latitude",
                            Float.valueOf(item.get("latitude")));
                    intent.putExtra("longitude",
                            Float.valueOf(item.get("longitude")));
                    intent.putExtra("search_server_id", item.get("server_id"));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "info window",
                            "open details press", null).build());
                    activity.openContactPage(item);
                }
            }
        });

        LinearLayout separator = (LinearLayout) view
                .findViewById(R.id.infowindow_separator);

        // The route picker has no favourite or routing controls, so the control row and its
        // separator are hidden there and shown everywhere else.
        if (activity instanceof FavoriteRouteMapActivity) {
            controlLayout.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }

        FavoriteHelper favoriteHelper = new FavoriteHelper(activity);

        // Sets the favourite icon from the stored state and sets the tap that toggles it.
        favoriteHelper.updateFavoriteIcon(serverId, favoriteIconView, null,
                null);
        favoriteHelper.setContactFavoriteClick(favoriteView, item, mapView,
                googleMap);

        MapHelper mapHelper = new MapHelper();
        String mapName = mapHelper.getMapName(activity, serverId);

        TextView listType = (TextView) view
                .findViewById(R.id.map_list_type);

        // The map-type label is filled only when the layout contains it.
        if (listType != null) {
            listType.setText(mapName);
        }

        // Добавим возможность проложить маршрут
        routingView.setOnClickListener(new View.OnClickListener() {
            // Assigned by builder.show() below, before any choice can be tapped, so the choice
            // handler can dismiss it.
            AlertDialog dialog;

            @Override
            public void onClick(View v) {
                tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "info window",
                        "routing press", null).build());
                // Derives the graph folder from the offline map file name, e.g. "city.zip" gives
                // "city" and the folder mobotex/city-gh/city-gh/ on external storage.
                String offlineMapName = manager
                        .loadStringPreferences("offline_map_name")
                        .replaceAll(".zip", "");
                File graphFile = new File(
                        Environment.getExternalStorageDirectory(),
                        "/mobotex/" + offlineMapName + "-gh/"
                                + offlineMapName + "-gh/");
                // Without a graph folder, routing starts at once by car; with one, the user picks
                // on foot or by car first.
                if (!graphFile.exists()) {
                    startRouting(manager, "car");
                } else {
                    // Диалог выбора вида транспорта
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    String[] transportNames = {
                            activity.getString(R.string.default_by_foot),
                            activity.getString(R.string.default_by_car) };

                    // Index 0 is on foot and index 1 is by car, in the order of transportNames.
                    // dialog is set by builder.show() before any item can be clicked.
                    builder.setSingleChoiceItems(transportNames, -1,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int i) {
                                    Log.d(logTag, "i= " + i);
                                    // Any choice other than index 0 counts as by car.
                                    if (i == 0) {
                                        startRouting(manager, "foot");
                                        dialog.dismiss();
                                    } else {
                                        startRouting(manager, "car");
                                        dialog.dismiss();
                                    }
                                }
                            });
                    dialog = builder.show();
                }

            }
        });

        // Same icon rule as showFavoriteInfo: a URL when present, else the no-image drawable.
        String iconUrl = item.get("icon_url");

        if (iconUrl != null
                && !iconUrl.equals("")) {
            com.squareup.picasso.Picasso.with(activity)
                    .load(item.get("icon_url")).into(iconView);
        } else {
            com.squareup.picasso.Picasso.with(activity)
                    .load(R.drawable.ic_noimage_small).into(iconView);
        }

        String title = item.get("name");
        if (title != null) {
            titleView.setText(title);
        }

        addressView.setText(item.get("latitude") + ", "
                + item.get("longitude"));
    }

    /**
     * Fills the route-day layout for one point of a day's route: order number, name, icon,
     * distance to the next point, up/down reordering, opening its contact page, and deletion by
     * long press. dayItemList must hold the day's points keyed 0 to size-1 in route order.
     */
    public void showRouteDayInfo(HashMap<String, String> selectedItem, final View mapView,
                                 final GoogleMap map, SparseArray<HashMap<String, String>> dayItemList) {
        item = selectedItem;
        dayItems = dayItemList;
        rebuildIdList();
        show();
        // my_order is used as the point's index in routeIds and dayItems, so it must match the key
        // order of dayItemList.
        final int position = Integer.parseInt(item.get("my_order"));

        LinearLayout fromToLayout = (LinearLayout) view.findViewById(R.id.route_day_from_to);
        ImageView imageView = (ImageView) view.findViewById(R.id.route_day_icon);

        String iconUrl = item.get("icon_url");

        // Without an icon the image view is removed from the layout instead of showing a
        // placeholder.
        if (iconUrl != null
                && !iconUrl.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            com.squareup.picasso.Picasso.with(activity)
                    .load(iconUrl)
                    .placeholder(R.drawable.ic_noimage_small)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        LinearLayout orderContainer = (LinearLayout) view.findViewById(R.id.route_day_order_main);

        ImageView upView = (ImageView) view.findViewById(R.id.route_day_order_up);
        // The first point cannot move up, so its arrow is made invisible while still taking its
        // space.
        if(position == 0){
            upView.setVisibility(View.INVISIBLE);
        } else {
            upView.setVisibility(View.VISIBLE);
        }

        // Swaps this point with the previous one and saves, e.g. at position 2 the ids at indexes
        // 1 and 2 swap and receive my_order 2 and 1.
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position > 0){
                    String t = routeIds[position - 1];
                    routeIds[position - 1] = routeIds[position];
                    routeIds[position] = t;
                    saveRouteOrder(mapView, map);
                    ((RouteMapActivity)activity).reloadRoutePoints();
                }
            }
        });

        ImageView downView = (ImageView) view.findViewById(R.id.route_day_order_down);
        // The last point cannot move down.
        if(position + 1 == dayItems.size()){
            downView.setVisibility(View.INVISIBLE);
        } else {
            downView.setVisibility(View.VISIBLE);
        }

        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounded by routeIds.length, so the swap stays in range even if the arrow is
                // tapped on the last point.
                if(position + 1 < routeIds.length){
                    String t = routeIds[position + 1];
                    routeIds[position + 1] = routeIds[position];
                    routeIds[position] = t;
                    saveRouteOrder(mapView, map);
                    ((RouteMapActivity)activity).reloadRoutePoints();
                }
            }
        });

        // A short tap opens the route contact page with the point's id as an int and its map_id.
        orderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RouteContactActivity.class);
                intent.putExtra("id", Integer.valueOf(item.get("id")));
                intent.putExtra("map_id", item.get("map_id"));
                activity.startActivity(intent);
            }
        });

        // A long press asks before deleting; returning true consumes the press, so the short-tap
        // listener does not also fire.
        orderContainer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                String message = activity
                        .getString(R.string.default_delete) + "?";
                builder.setMessage(message);
                message = activity
                        .getString(R.string.default_ok);
                builder.setPositiveButton(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Deletes the row, then copies every other id into an array one
                                // shorter and saves it, e.g. {"7","3","9"} at position 1 becomes
                                // {"7","9"} with my_order 0 and 1.
                                removeFromRoute(routeIds[position]);
                                String[] newRouteIds = new String[routeIds.length - 1];
                                int k = 0;
                                for(int i = 0; i < routeIds.length; i++){
                                    String value = routeIds[i];
                                    Log.d(logTag, "i= " + i);
                                    Log.d(logTag, "value= " + value);
                                    if(value.equals(routeIds[position])){
                                        continue;
                                    }  else {
                                        Log.d(logTag, "new i= " + i);
                                        Log.d(logTag, "new value= " + value);
                                        newRouteIds[k] = value;
                                        k++;
                                    }
                                }

                                routeIds = newRouteIds;
                                saveRouteOrder(mapView, map);
                                // saveRouteOrder reloaded the activity's items without the deleted point.
                                dayItems = activity.mapItems;
                                // Rebuilds routeIds from the reloaded items so later taps use the
                                // order that remains after deletion.
                                rebuildIdList();
                                ((RouteMapActivity)activity).reloadRoutePoints();
                            }
                        });
                // Cancel leaves the route unchanged.
                builder.setNegativeButton(activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //silently
                    }
                });
                builder.show();
                return true;
            }
        });

        TextView orderTextView = (TextView) view.findViewById(R.id.route_day_order);
        // Order numbers are shown counting from 1, so my_order 0 displays as "1".
        orderTextView.setText(position + 1 + "");

        TextView nameTextView = (TextView) view.findViewById(R.id.route_day_name);
        nameTextView.setText(item.get("name"));

        // The from/to labels describe the segment to the next point, e.g. position 2 shows 3 to 4.
        TextView fromTextView = (TextView) view.findViewById(R.id.route_day_from);
        fromTextView.setText((position + 1) + "");

        TextView toTextView = (TextView) view.findViewById(R.id.route_day_to);
        toTextView.setText((position + 2) + "");

        TextView distanceTextView = (TextView) view.findViewById(R.id.route_day_distance);
        // A missing or unparsable distance shows as 0.
        double distance = 0;
        try {
            distance = Double.parseDouble(item.get("distance"));
        } catch (Exception ignored){

        }

        // Up to two decimals with trailing zeros dropped, e.g. 1234.567 shows as "1234.57" and
        // 50.0 as "50".
        DecimalFormat df = new DecimalFormat("#.##");
        String distStr = df.format(distance);

        // Only points with a next point show the segment and its distance; the last point hides
        // both.
        if (position + 1 < dayItems.size()) {
            fromToLayout.setVisibility(View.VISIBLE);
            distanceTextView.setText(distStr + " m.");
        } else {
            fromToLayout.setVisibility(View.GONE);
            distanceTextView.setText("");
        }

    }

    /**
     * Makes the panel visible; the show methods call it before filling the views.
     */
    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
