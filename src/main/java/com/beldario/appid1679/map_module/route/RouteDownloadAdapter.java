/*
 * Shows downloadable routes from a JSON array, each row with a title, description and day count,
 * and replaces the local route when a row's open button is pressed. The click checks for existing
 * routes of this app and asks before overwriting them; onDownloadResponse then takes the route's
 * points array and passes it to saveRoute. saveRoute clears the old rows and inserts one route row
 * per day, named "Day 1", "Day 2" and so on, and linkPointsToRoute copies each day's markers into
 * its new route through RoutePointSaver. The hosting DownloadRouteActivity is finished only when
 * the number of routes read back equals the number of days.
 */
package com.beldario.appid1679.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Settings;

import java.util.HashMap;

public class RouteDownloadAdapter extends BaseAdapter {

    Context context;
    /**
     * Each element is expected to be a JSON object with optional title, description and points
     * keys.
     */
    org.json.simple.JSONArray items;

    /**
     * Limits reads and deletes to this app's routes when the route table is past version 1.
     */
    String appId = "";
    
    EasyTracker tracker;
    
    public RouteDownloadAdapter(Context context, org.json.simple.JSONArray items, EasyTracker tracker){
        super();
        
        this.context = context;        
        this.items = items;
        this.tracker = tracker;
        
        appId = new Settings().getAppId(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int pos) {
        return null;
    }

    public long getItemId(int pos) {
        return 0;
    }

    /**
     * Child views are looked up and a new click listener is set on every call, so a recycled row
     * always acts on the data at its current position.
     */
    public View getView(final int pos, View view, ViewGroup parent) {
        RouteDownloadViewHolder holder = new RouteDownloadViewHolder();
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view == null)
        {
            view = inflater.inflate(R.layout.route_download_item, parent, false);
        }
        
        holder.titleView = (TextView)view.findViewById(R.id.route_download_item_title);        
        holder.descriptionView = (TextView)view.findViewById(R.id.route_download_item_desc);
        holder.countView = (TextView)view.findViewById(R.id.route_download_item_count);
        holder.openButton = (Button)view.findViewById(R.id.route_download_item_open);
        holder.openButton.setBackgroundColor(new ColorsManager(context).getTitleColor());
        
        
        // Final so the click listener and dialog can capture this route.
        final Object data = items.get(pos);
        
        if(data != null){
            // An element that is not a JSON object throws ClassCastException here.
            org.json.simple.JSONObject route = (org.json.simple.JSONObject)data;
            Object titleData = route.get("title");
            if(titleData != null){
                holder.titleView.setText(titleData.toString());
            }

            Object descData = route.get("description");
            if(descData != null){
                holder.descriptionView.setText(descData.toString());
            }

            Object pointsData = route.get("points");
            if(pointsData != null){
                org.json.simple.JSONArray pointsArray = (org.json.simple.JSONArray)pointsData;
                // points holds one inner array per day, so its size is the day count: three inner
                // arrays show "Total days: 3".
                String days = "Total days: " + pointsArray.size();
                holder.countView.setText(days);
            }
        }
        
        holder.openButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                RouteTable routes = new RouteTable(context);
                routes.createTableIfNotExists();
                SparseArray<HashMap<String, String>> insertedRoutes = null;
                // Above version 1 only this app's routes count; version 1 counts every route row.
                if(routes.getVersion()>1){
                    insertedRoutes = routes.select(new String[]{"id"}, "app_id=?", new String[]{appId});
                }else{
                    insertedRoutes = routes.select(new String[]{"id"});    
                }
                routes.closeDatabase();

                // Existing routes will be replaced, so the user must confirm first; with none, the
                // download starts straight away.
                if(insertedRoutes.size() > 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.your_route_will_deleted));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onDownloadResponse(data);
                        }
                    });
                    // Cancel only closes the dialog and leaves the current route as it is.
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            
                        }
                    });
                    builder.show();
                }else{
                    onDownloadResponse(data);    
                }    
            }
        });

        return view;
    }

    /**
     * Sends the download event, then hands the route's points array to saveRoute; a route without
     * a points key reaches saveRoute as null, which changes nothing.
     */
    private void onDownloadResponse(Object data){
        tracker.send(MapBuilder.createEvent("route activity", "download", "download press = " + context.getPackageName(), null).build());

        if(data != null){
            org.json.simple.JSONObject route = (org.json.simple.JSONObject)data;
            
            Object titleData = route.get("title");
            if(titleData != null){
                titleData.toString();
            }

            Object descData = route.get("description");
            if(descData != null){
                descData.toString();
            }

            Object pointsData = route.get("points");
            if(pointsData != null){
                org.json.simple.JSONArray pointsArray = (org.json.simple.JSONArray)pointsData;
                saveRoute(pointsArray);    
            }else{
                saveRoute(null);
            }
        }
    }

    /**
     * Order matters: old rows are deleted, new day rows inserted, and only then are points linked,
     * because linking reads the new rows back to get their ids.
     */
    private void saveRoute(org.json.simple.JSONArray routePoints){
        if(routePoints != null){
            //remove all route data from tables and add new data
            RouteTable routes = new RouteTable(context);
            // Above version 1 only this app's routes are deleted; version 1 deletes every route
            // row.
            if(routes.getVersion()>1){
                routes.delete("app_id=?", new String[]{appId});
            }else{
                routes.delete();    
            }

            RoutePointsTable pointsTable = new RoutePointsTable(context);
            if(pointsTable.isTableExists()){
                // All route points are deleted whenever the table exists, with no app_id filter.
                pointsTable.delete();
            }
            pointsTable.closeDatabase();
        
            // One route row per day, numbered from 1: a points array of three days inserts "Day
            // 1", "Day 2" and "Day 3".
            for(int i = 0; i < routePoints.size(); i++){
                ContentValues routeData = new ContentValues();
                routeData.put("name", "Day " + (i + 1));
                routeData.put("type", "user");
                // The app_id column is only written when the table version has it.
                if(routes.getVersion()>1){
                    routeData.put("app_id", appId);    
                }
                
                routes.insert(routeData);
            }
            routes.closeDatabase();
            linkPointsToRoute(routePoints);
        }
    }

    /**
     * Pairs day i of the JSON with the i-th route id read back, so it needs the select to return
     * the new rows in insertion order; saveRoute has just removed the older ones.
     */
    private void linkPointsToRoute(org.json.simple.JSONArray parentRouteArray){
        RoutePointSaver saver = new RoutePointSaver(context);

        RouteTable routes = new RouteTable(context);
        SparseArray<HashMap<String, String>> insertedRoutes = null;
        if(routes.getVersion()>1){
            insertedRoutes = routes.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        }else{
            insertedRoutes = routes.select(new String[]{"id"});    
        }
        routes.closeDatabase();

        // When the counts differ, no points are copied and the activity stays open.
        if(insertedRoutes.size() == parentRouteArray.size()){
            for(int i = 0; i < parentRouteArray.size(); i++){
                Object routeData = parentRouteArray.get(i);                
                String routeId = insertedRoutes.get(i).get("id");
                if(routeData != null){
                    org.json.simple.JSONArray pointsArray = (org.json.simple.JSONArray)routeData;
                    for(int l = 0; l < pointsArray.size(); l++){
                        Object markerData = pointsArray.get(l);                                                
                        if(markerData != null){                         
                            // Each marker goes to the saver as its JSON text together with the id
                            // of the route it belongs to.
                            saver.copyMarkerToRoute(markerData.toString(), routeId);    
                        }
                    }
                }
            }

            // Finishing only happens when the adapter is hosted by DownloadRouteActivity.
            if(context instanceof DownloadRouteActivity){
                DownloadRouteActivity activity = (DownloadRouteActivity)context;
                activity.finish();
            }    
        }
    }
}
