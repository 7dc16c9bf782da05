/*
 * Lists favorite map markers as rows so the user can pick one to add to a route. The constructor
 * reads shared state once: the title color, the app id, and a map name looked up from the first
 * marker's map_id. getView fills each row from the marker's data map and distance, and checks the
 * route points and route tables to show which route, if any, already holds the point. Tapping a
 * row calls addPointFromList, which either returns the point's coordinates to the hosting activity
 * as its result and finishes it, or shows a dialog when the point's server_id is already in the
 * route points table.
 */
package com.beldario.appid1679.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.map_module.BaseMapActivity;
import com.beldario.appid1679.map_module.FavoriteHelper;
import com.beldario.appid1679.map_module.SortedMarker;

import java.util.HashMap;
import java.util.Locale;

public class FavoriteRouteAdapter extends BaseAdapter
{

  final String TAG = "MarkersAdapter";
  Context context;
  /**
   * Rows come from this array by position; getCount reads its length, so it must be non-null while
   * the list is shown.
   */
  SortedMarker markers[];
  EasyTracker tracker;
  /**
   * Stays empty unless the constructor finds a map_list row for the first marker's map_id; every
   * row shows this same text in its type view.
   */
  String mapName;
  String appId;
  /**
   * Used for the add view background and the distance text.
   */
  int titleColor;
  FavoriteHelper favoriteHelper;
  
  /**
   * All markers are treated as sharing one map, since only markers[0]'s map_id is looked up. A
   * null or empty array, or a missing map_id, skips the query and leaves mapName empty.
   */
  public FavoriteRouteAdapter(Context context, SortedMarker markers[], EasyTracker tracker)
  {
    mapName = "";
    appId = "";
    this.context = context;
    this.markers = markers;
    this.tracker = tracker;
    titleColor = (new ColorsManager(context)).getTitleColor();
    appId = new Settings().getAppId(context);
    MapList mapList = new MapList(context, new Settings().getDbFileName(context));
    String mapId;
    if(this.markers != null && this.markers.length > 0)
    {
        mapId = this.markers[0].data.get("map_id");
    } else
    {
        mapId = "";
    }
    if(mapList.isTableExists() && mapId != null && !mapId.equals(""))
    {
      SparseArray<HashMap<String, String>> rows = mapList.select(new String[] {
    	"map_name"
      }, "map_id=?", new String[] {
    	mapId
      }, null, null, null, null);
      mapList.closeDatabase();
      // Only the first matching row's map_name is used.
      if(rows != null && rows.size() > 0)
          mapName = rows.get(0).get("map_name");
    }
    favoriteHelper = new FavoriteHelper(context);
  }

  /**
   * server_id is the key that decides whether a point is already on a route. The context is cast
   * to Activity, so the adapter must be hosted by an Activity.
   */
  private void addPointFromList(HashMap<String, String> marker)
  {
    // Runs before the duplicate check, so it happens on every tap, added or not.
    if( (context instanceof BaseMapActivity))
      ((BaseMapActivity)context).saveMapTriggerForRoute();
    RoutePointsTable pointsTable = new RoutePointsTable(context);
    if(pointsTable.select(new String[] {
      "id"
    }, "server_id=?", new String[] {
      marker.get("server_id")
    }).size() == 0)
    {
      tracker.send(MapBuilder.createEvent("route activity", "add", "add from list", null).build());
      Intent intent = new Intent();
      // A missing latitude or longitude, or text that is not a number, throws here.
      intent.putExtra("latitude", Float.valueOf(marker.get("latitude")));
      intent.putExtra("longitude", Float.valueOf(marker.get("longitude")));
      intent.putExtra("search_server_id", marker.get("server_id"));
      Activity activity = (Activity)context;
      // The caller receives latitude, longitude and search_server_id.
      activity.setResult(Activity.RESULT_OK, intent);
      // setResult must come before finish so the caller receives the point.
      activity.finish();
    } else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(context.getString(R.string.point_already_added_to_route));
      builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener()
      {
        // Empty on purpose: OK only dismisses the dialog.
        public void onClick(DialogInterface dialog, int which)
        {
        }
      });
      builder.show();
    }
  }

  public void setMarkers(SortedMarker markers[])
  {
    this.markers = markers;
    // Tells the list to redraw from the new array.
    notifyDataSetChanged();
  }

  public int getCount()
  {
    return markers.length;
  }

  public Object getItem(int position)
  {
    return null;
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  /**
   * Reuses the recycled view when given, but builds a new holder and looks up every child view on
   * each call; the holder is never stored on the view.
   */
  public View getView(int position, View view, ViewGroup parent)
  {
    View itemView;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    FavoriteRouteViewHolder holder = new FavoriteRouteViewHolder();
    if(view == null)
    	itemView = inflater.inflate(R.layout.favorite_route_adapter, parent, false);
    else
    	itemView = view;
    holder.titleView = (TextView)itemView.findViewById(R.id.favorite_route_adapter_title);
    holder.citeView = (TextView)itemView.findViewById(R.id.favorite_route_adapter_cite);
    holder.typeView = (TextView)itemView.findViewById(R.id.favorite_route_adapter_type);
    holder.iconView = (ImageView)itemView.findViewById(R.id.favorite_route_adapter_icon);
    holder.addView = (TextView)itemView.findViewById(R.id.favorite_route_adapter_add);
    holder.routeNumberView = (TextView)itemView.findViewById(R.id.favorite_route_adapter_route_number);
    final HashMap<String, String> markerData = markers[position].data;
    // Starts in the title color; it turns gray below when the point is already on a route.
    holder.addView.setBackgroundColor(titleColor);

    if(markerData.get("name") != null)
      holder.titleView.setText(markerData.get("name").toString());
    // A distance of 0 shows no distance text.
    if(markers[position].distance != 0.0F)
    {
      // Only the US and GB country codes get miles; every other locale gets kilometers.
      if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB"))
      {
        // The distance is in kilometers and is divided by 1.609344: 10 km gives 6.2137, shown as
        // "6.21".
        float miles = (float)(markers[position].distance / 1.609344D);

        // Formats with the default locale, so the decimal separator may be a comma.
        String distanceText = String.format("%.2f", miles);

        holder.citeView.setText(distanceText + " " + context.getString(R.string.default_mills));
      } else
      {
        String distanceText = String.format("%.2f", markers[position].distance);

        holder.citeView.setText(distanceText + " " + context.getString(R.string.default_kilometers));
      }
      holder.citeView.setTextColor(titleColor);
    } else
      holder.citeView.setText("");
    RoutePointsTable pointsTable = new RoutePointsTable(context);
    // Created when absent so the select below has a table to read before any route exists.
    pointsTable.createTableIfNotExists();

	// The map_id column of a point row holds the id of its row in the route table.
	SparseArray<HashMap<String, String>> rows = pointsTable.select(new String[] {
		"map_id"
	    }, "server_id=?", new String[] {
		markerData.get("server_id")
	    });
    if(rows.size() > 0)
    {
      HashMap<String, String> pointRow = rows.get(0);
      RouteTable routeTable = new RouteTable(context);
      // Above version 1 the route must also carry this app's app_id; version 1 matches on id
      // alone.
      if(pointsTable.getVersion()>1){
      	rows = routeTable.select(new String[] {
        "name"
      	}, "id=? AND app_id=?", new String[] {
        	pointRow.get("map_id"), appId
      		});    
      }else{
        rows = routeTable.select(new String[] {
        "name"
      	}, "id=?", new String[] {
        pointRow.get("map_id")
      	});
      }
      
      routeTable.closeDatabase();
      // A point whose route row is not found (gone, or of another app_id) shows "no route".
      String routeName = rows.size() > 0 ? rows.get(0).get("name") : context.getString(R.string.no_route);
      // Upper-cased for display: a route named "Day 2" shows as "DAY 2".
      holder.routeNumberView.setText(routeName.toUpperCase());
      holder.addView.setText(routeName.toUpperCase());
      // Gray marks a point already on a route; its add view shows the route name instead of the
      // add label.
      holder.addView.setBackgroundColor(Color.GRAY);
    } else
    {
      holder.routeNumberView.setText(context.getString(R.string.no_route).toUpperCase());
      holder.addView.setText(context.getString(R.string.default_add));
    }
    pointsTable.closeDatabase();
    String iconUrl = markerData.get("icon_url");
    // A null or empty icon_url hides the icon with GONE so it takes no space; otherwise Picasso
    // shows the placeholder until the image loads.
    if(iconUrl != null && !iconUrl.equals(""))
    {
      holder.iconView.setVisibility(View.VISIBLE);
      Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(holder.iconView);
    } else
    {
      holder.iconView.setVisibility(View.GONE);
    }
    // Ends as mapName when that is non-empty and as "" when it is null or empty.
    String typeText = mapName;
    if(typeText != null && !typeText.equals("")){
    	typeText = mapName;
    }
    else{
      typeText = "";
    }
    holder.typeView.setText(typeText);
    // Set on every bind, so a recycled view always acts on the marker now at its position;
    // markerData is final so the listener can capture it.
    itemView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        addPointFromList(markerData);
      }
    });
    return itemView;
  }

}
