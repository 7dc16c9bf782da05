/*
 * Copies a map point, found by its server id, into a route as a new route point placed after that
 * route's current last stop. copyMarkerToRoute first reads the sqlite value from the version table
 * and does nothing unless it exceeds 1. It then looks for the point in the markers table and, only
 * if none is found there, in the user table. The found row is converted with toValues, given the
 * route's id as map_id and route_id plus the next my_order from nextOrderFor, and inserted into
 * the route points table; each table it opens is closed after use.
 */
package com.beldario.appid1679.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.database.VersionTable;
import com.beldario.appid1679.helper.Settings;

import java.util.HashMap;
import java.util.Map;

public class RoutePointSaver {

    final String logTag = "RoutePointSaveHelper";

    Context context;

    public RoutePointSaver(Context context){
        this.context = context;

    }

    /**
     * Returns one more than the highest my_order stored for the route, or 0 when it has no points;
     * orders 0, 1 and 4 give 5. An unparseable order counts as 0, and since the maximum starts at
     * 0, a route whose only order is 0 still yields 1.
     */
    private int nextOrderFor(String routeId) {
        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        SparseArray<HashMap<String,String>> points = routePointsTable.select(new String[]{"my_order"}, "map_id=?", new String[]{routeId});

        routePointsTable.closeDatabase();

        if(points.size() == 0){
            return 0;
        }else{
            int maxOrder = 0;
            for(int i=0; i<points.size(); i++){
                HashMap<String,String> point = points.get(i);
                int myOrder = 0;
                try{
                    myOrder = Integer.parseInt(point.get("my_order"));
                }catch(Exception e){

                }

                if(myOrder>maxOrder)
                    maxOrder = myOrder;
            }

            return ++maxOrder;
        }
    }

    /**
     * The row's columns as ContentValues, every value kept as a String. The source "id" is left
     * out, so route_points gives the copy its own.
     */
    static ContentValues toValues(HashMap<String, String> row) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> column : row.entrySet()) {
            if (!column.getKey().equals("id")) cv.put(column.getKey(), column.getValue());
        }
        return cv;
    }

    public void copyMarkerToRoute(String searchServerId,String routeId) {
        Log.d(logTag,"search_server_id= "+searchServerId);
        Settings settings =new Settings();
        String dbFileName = settings.getDbFileName(context);

        VersionTable versionTable = new VersionTable(context,dbFileName);

        int sqliteVersion = 0;

        // The sqlite value is read only from the version table's first row; a missing table or row
        // leaves it at 0, which skips the copy.
        if(versionTable.isTableExists())
        {
            SparseArray<HashMap<String,String>> versionCodes = versionTable.select(new String[]{"sqlite"});
            if(versionCodes != null && versionCodes.size() != 0){
                // Integer.valueOf throws if the stored value is not numeric.
                sqliteVersion =Integer.valueOf(versionCodes.get(0).get("sqlite"));
            }

        }

        versionTable.closeDatabase();

        if(sqliteVersion>1){
            // The column list has no "id", so the copied marker row carries no key of its own.
            String[] columns = new String[]{"latitude", "longitude", "name","icon_url","server_id", "more_info_url", "favorite","map_id","author","gallery_author","gallery","user_point","address","description","tel_ext","website","email","opening_hours","descriptionAuthor","descriptionUrl","ratingPlus","ratingMinus"};

            MarkersTable markersTable = new MarkersTable(context,dbFileName);

            SparseArray<HashMap<String,String>> markersList = markersTable.select(columns,   "server_id=?", new String[]{searchServerId});


            markersTable.closeDatabase();

            if(markersList != null && markersList.size()>0){

                ContentValues cv = toValues(markersList.get(0));

                // The marker's own map_id is overwritten with the target route, and route_id is
                // set to the same value.
                cv.put("map_id", routeId);
                cv.put("route_id",cv.getAsString("map_id"));
                // nextOrderFor is queried only after the point is found, so a failed lookup leaves
                // route points untouched.
                cv.put("my_order", nextOrderFor(routeId));

                RoutePointsTable routePointsTable = new RoutePointsTable(context);
                routePointsTable.insert(cv);
                routePointsTable.closeDatabase();

            }else{
                UserTable userTable = new UserTable(context);

                // The user table is searched only when its version is at least 1, and it is closed
                // on both branches.
                if(userTable.getVersion()>=1){

                    SparseArray<HashMap<String,String>> usersList = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{searchServerId});

                    if(usersList != null && usersList.size()>0){


                        // Same conversion as for markers; toValues drops any id column that
                        // allUserColumns includes.
                        ContentValues cv = toValues(usersList.get(0));


                        cv.put("map_id", routeId);
                        cv.put("route_id", cv.getAsString("map_id"));
                        cv.put("my_order", nextOrderFor(routeId));



                        RoutePointsTable routePointsTable = new RoutePointsTable(context);
                        routePointsTable.insert(cv);
                        routePointsTable.closeDatabase();

                    }

                }
                userTable.closeDatabase();

            }

        }




    }

}
