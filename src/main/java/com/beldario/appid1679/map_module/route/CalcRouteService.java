/*
 * Background service that, for a route given by the mapId extra, computes routed distances between
 * consecutive route points with an offline GraphHopper graph and stores each on the route points
 * table. onHandleIntent reads the points in my_order, asks computeDistance for each leg and writes
 * the result onto the leg's starting point. computeDistance loads the graph through loadGraph on
 * first use and keeps it in the graphHopper field for the following legs. When every point is
 * processed the service closes the table and broadcasts a completion action.
 */
package com.beldario.appid1679.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class CalcRouteService extends IntentService {

    final String logTag = "CalcRouteService";
    final String vehicle = "Foot";
    /**
     * Shared by all legs of one intent and by later intents handled by the same service instance;
     * null until loadGraph runs.
     */
    GraphHopper graphHopper;

    public CalcRouteService() {
        super("CalcRouteService");
    }

    private String computeDistance(double fromLat, double fromLon, double toLat, double toLon) {
        String distance = "";
        // If loading the graph throws, the empty string is returned and stored as that leg's
        // distance.
        if (graphHopper == null) {
            try {
                loadGraph();
            } catch (Exception ex) {
                Log.d(logTag, "Не удалось подключить карту");
                return distance;
            }
        }
        Log.d(logTag, "fromLat= " + fromLat);
        Log.d(logTag, "fromLon= " + fromLon);
        Log.d(logTag, "toLat= " + toLat);
        Log.d(logTag, "toLon= " + toLon);
        try {
            // Bidirectional Dijkstra with turn instructions off, since only the total distance of
            // the response is read.
            GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon)
                    .setAlgorithm("dijkstrabi");
            req.getHints().put("instructions",false)
                    .put("douglas.minprecision", 1);
            GHResponse resp = graphHopper.route(req);
            // The distance in metres becomes the string form of the double, for example "1234.5";
            // a routing error leaves it empty.
            distance = String.valueOf(resp.getDistance());
        } catch (Exception ex) {
            Log.d(logTag, "Ошибка при прокладке маршрута");
        }
        return distance;
    }

    private void loadGraph() {
        MyPreferencesManager preferences = new MyPreferencesManager(this);
        String mapFile = preferences.loadStringPreferences("offline_map_name");
        // Removes the archive suffix from the stored map name: "city.zip" becomes "city", so the
        // graph is loaded from external storage under mobotex/city-gh/city.
        mapFile = mapFile.replaceAll(".zip", "");
        graphHopper = new GraphHopper().forMobile();
        graphHopper.setCHWeighting("fastest");

        File graphFile = null;
        // With vehicle fixed to "Foot", the else branch builds the graph directory.
        if ("car".equals(vehicle)) {
            Log.d(logTag, "Auto");
            graphFile = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
        }else{
            Log.d(logTag, "Foot");
            graphFile = new File(Environment.getExternalStorageDirectory(), "/mobotex/"+ mapFile +"-gh/");
        }
        graphHopper.load(new File(graphFile, mapFile).getAbsolutePath());
        Log.d(logTag, "found graph " + graphHopper.getGraph().toString() + ", nodes:" + graphHopper.getGraph().getNodes());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "Начинаем расчет растояния");
        String mapId = intent.getStringExtra("mapId");
        // Without a mapId nothing is read, updated or broadcast.
        if (mapId != null) {
            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            SparseArray<HashMap<String, String>> markersInfo = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude"}, "map_id=?", new String[]{mapId}, "my_order ASC");
            for (int i = 0; i < markersInfo.size(); i++) {
                HashMap<String, String> prePoint = markersInfo.get(i);
                HashMap<String, String> nextPoint;
                // Each point is paired with the next and the last with the first: for A, B, C the
                // legs are A to B, B to C and C to A, each stored on its start point.
                if ((i + 1) < markersInfo.size()) {
                    nextPoint = markersInfo.get(i + 1);
                } else {
                    nextPoint = markersInfo.get(0);
                }
                String distance = computeDistance(Double.valueOf(prePoint.get("latitude")), Double.valueOf(prePoint.get("longitude")),
                        Double.valueOf(nextPoint.get("latitude")), Double.valueOf(nextPoint.get("longitude")));
                ContentValues cv = new ContentValues();
                cv.put("distance", distance);
                Log.d(logTag, "От " + prePoint.get("name"));
                Log.d(logTag, "до " + nextPoint.get("name"));
                Log.d(logTag, "расстояние равно= " + distance);
                routePointsTable.update(cv, "id=?", new String[]{prePoint.get("id")});
            }
            // The last point's distance is then overwritten with 0, so for A, B, C the C to A
            // value from the loop is replaced; the size check skips an empty route.
            if (markersInfo.size() > 0) {
                HashMap<String, String> lastPoint = markersInfo.get(markersInfo.size() - 1);
                ContentValues cv = new ContentValues();
                cv.put("distance", 0);
                routePointsTable.update(cv, "id=?", new String[]{lastPoint.get("id")});
            }
            routePointsTable.closeDatabase();
            // Sent after the table is closed, also when the route has no points.
            sendBroadcast(new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE"));
        }
    }
}
