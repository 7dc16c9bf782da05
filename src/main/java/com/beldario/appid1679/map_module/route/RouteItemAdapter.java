/*
 * Lists routes, showing each one's name, the number of its stored route points, their summed
 * distance in kilometres and estimated car and walking times. Each getView queries the route
 * points table for the rows whose map_id equals the route's id. It then hands the formatted
 * distance text to updateTimeViews, which parses it back to compute the times. The time views must
 * be looked up for the current row before that call, since it writes through the carTimeView and
 * footTimeView fields.
 */
package com.beldario.appid1679.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteItemAdapter extends BaseAdapter {
    Context context;
    SparseArray<HashMap<String,String>> items;
    TextView nameView;
    TextView distanceView;
    TextView pointsCountView;
    TextView carTimeView;
    TextView footTimeView;


    public RouteItemAdapter(Context context, SparseArray<HashMap<String,String>> items){
        this.context = context;
        this.items = items;

    }

    // estimated travel times at 40 km/h by car and 5 km/h on foot
    private void updateTimeViews(String distanceText) {
        // Both times stay "-:--" when the text is zero or cannot be parsed.
        String carTime = "-:--";
        String footTime = "-:--";
        double distanceInKm = 0.0;
        try{
            // The comma swap handles a locale that formats decimals with a comma, so "1,5" becomes
            // 1.5.
            distanceInKm = Double.parseDouble(distanceText.replace(",", "."));

        }catch(Exception e){
        }

        if(distanceInKm != 0){
            // Example: 1.5 km gives 2.25 car minutes, shown as "0:02", and 18 foot minutes, shown
            // as "0:18"; fractional minutes are truncated, not rounded.
            double carMinutes = distanceInKm / 40.0 * 60;
            double footMinutes = distanceInKm / 5.0 * 60;
            carTime = String.format("%d:%02d", (int)((carMinutes)/60), (int)(carMinutes)%60);
            footTime = String.format("%d:%02d", (int)((footMinutes)/60), (int)(footMinutes)%60);
        }

        if(carTimeView != null)
            carTimeView.setText(carTime);
        if(footTimeView != null)
            footTimeView.setText(footTime);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {
            view = inflater.inflate(R.layout.route_item, parent, false);
        }else{
            view = convertView;
        }

        HashMap<String,String> item = items.get(position);
        if(item != null){
            nameView = (TextView) view.findViewById(R.id.route_item_name);
            nameView.setText(item.get("name"));

            carTimeView =  (TextView) view.findViewById(R.id.route_item_car_time);
            footTimeView =  (TextView) view.findViewById(R.id.route_item_foot_time);

            // A database table is opened for every bound row and closed on each branch below.
            RoutePointsTable pointsTable = new RoutePointsTable(context);

            if(pointsTable.isTableExists()){

                // Route points belong to a route through map_id, matched here against the route
                // item's id.
                SparseArray<HashMap<String,String>> points = pointsTable.select(new String[]{"id", "distance"}, "map_id=?", new  String[]{item.get("id")});

                pointsTable.closeDatabase();

                pointsCountView = (TextView) view.findViewById(R.id.route_item_points_counter);
                if(points != null){
                    pointsCountView = (TextView) view.findViewById(R.id.route_item_points_counter);
                    pointsCountView.setText(""+points.size());

                    Double totalDistance = 0.0;
                    double distance;
                    // Distance values are metres. The sum stops at the first value that fails to
                    // parse and keeps what was added so far.
                    for(int i =0; i<points.size();i++){
                        HashMap<String,String> point = points.get(i);

                        try{
                            distance = Double.parseDouble(point.get("distance"));
                            totalDistance = totalDistance+distance;

                        }catch(Exception e){
                            break;
                        }

                    }

                    distanceView = (TextView) view.findViewById(R.id.route_item_distance);
                    // Converts metres to kilometres before formatting, so 1500 m shows as "1.5
                    // km".
                    String distanceText = new DecimalFormat("#.##").format(totalDistance/1000);


                    updateTimeViews(distanceText);

                    distanceView.setText(distanceText+" km");

                }else{
                    pointsCountView.setText("0");
                }
            }else{

                pointsTable.closeDatabase();
            }
        }

        return view;
    }


}
