/*
 * Shows the stops of one route day as an ordered list whose rows can be opened, moved up or down,
 * or deleted after confirmation. Rows are built from items, a SparseArray keyed by list position
 * whose maps carry id, my_order, name, icon_url, distance and map_id. Each reorder or delete edits
 * the parallel orderIds array. saveOrder then writes each array index back to the route point rows
 * as my_order, and reload pulls fresh items from the hosting RouteMapActivity before the list
 * redraws and distances are recalculated. The context must be that activity, since reload and the
 * button handlers cast it.
 */
package com.beldario.appid1679.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.map_module.contact_page.RouteContactActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

class RouteDayAdapter extends BaseAdapter {
    final String logTag = "RouteItemsAdapter";
    Context context;
    SparseArray<HashMap<String,String>> items;
    /**
     * getView overwrites these view fields on every call, so they only point at the most recently
     * bound row; the click handlers use the captured locals layout, order and item instead.
     */
    LinearLayout fromToLayout;
    ImageView iconView;
    TextView orderView;
    TextView nameView;
    TextView fromView;
    TextView toView;
    TextView distanceView;
    ImageView upButton;
    ImageView downButton;
    /**
     * Route point ids in display order. saveOrder stores index i as my_order, and the handlers
     * index this array by a row's my_order, so the two must agree; saveOrder renumbers them 0..n-1
     * to keep that true.
     */
    String[] orderIds;
    /**
     * my_order of the row to flash lavender on its next bind, or -1 for none. The move handlers
     * set it to the row's new position, and it is cleared as soon as that row is drawn.
     */
    int highlightedOrder = -1;

    RouteDayAdapter(Context context, SparseArray<HashMap<String,String>> items){
        this.context = context;
        this.items = items;
        loadOrderIds();
    }

    /**
     * Deletes one route point row by its id, opening and closing the table within the call.
     */
    final void removePoint(String id){

        RoutePointsTable pointsTable = new  RoutePointsTable(context);
        pointsTable.delete("id=?", new String[]{id});
        pointsTable.closeDatabase();
    }

    // writes each point's position in orderIds back as its my_order
    final void saveOrder(){

        RoutePointsTable pointsTable = new RoutePointsTable(context);

        for(int i = 0; i < orderIds.length; i++){
            ContentValues values = new ContentValues();
            values.put("my_order", i);
            Log.d(logTag,"new stack= "+orderIds[i]);

            pointsTable.update(values,"id=?", new String[]{orderIds[i]});
        }

        pointsTable.closeDatabase();

        // Reloading replaces items and rebuilds orderIds from the stored order, so the list
        // redraws in the new sequence.
        reload();
    }

    /**
     * Rebuilds orderIds from the items keys 0..size-1, so it reflects whatever order items
     * currently holds and discards any unsaved swap.
     */
    final void loadOrderIds(){

        orderIds = new String[items.size()];
        for(int i=0; i<items.size();i++){
            HashMap<String,String> item = items.get(i);

            Log.d(logTag,"stack= "+item.get("id"));
            Log.d(logTag,"my_order= "+item.get("my_order"));

            orderIds[i] = item.get("id");
        }
    }

    /**
     * Fetches a fresh item set from the hosting RouteMapActivity, rebuilds orderIds and asks the
     * list to redraw; the cast fails unless context is a RouteMapActivity.
     */
    public void reload(){
        RouteMapActivity activity = (RouteMapActivity)context;
        items = activity.loadMapItems();
        loadOrderIds();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * No item object or stable id is offered: callers get null and 0 for every position.
     */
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


        // A recycled row is reused when given, so every view state below is set on both branches
        // to clear what the previous row left.
        if (convertView == null) {
            view = inflater.inflate(R.layout.route_day_item, parent, false);
        }else{
            view = convertView;
        }

        final HashMap<String,String> item = items.get(position);
        if(item != null){

            // my_order must hold an integer string; it drives the row number, the from/to labels
            // and which orderIds slot the buttons swap.
            final int order = Integer.parseInt(item.get("my_order"));

            fromToLayout =(LinearLayout) view.findViewById(R.id.route_day_from_to);
            iconView = (ImageView) view.findViewById(R.id.route_day_icon);

            String iconUrl = item.get("icon_url");


            // A missing or empty icon_url hides the icon; otherwise Picasso loads it and shows a
            // placeholder meanwhile.
            if(iconUrl != null && !iconUrl.equals("")){
                iconView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(iconView);
            }else
               iconView.setVisibility(View.GONE);


            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.route_day_order_main);
            // The row that was just moved is drawn lavender and restored to the clickable
            // background one second later. Clearing highlightedOrder at once means later rebinds
            // of the same row draw normally.
            if (highlightedOrder != -1 && highlightedOrder == order) {

                layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // setBackground exists from API 16 (Jelly Bean); older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                        }
                        else{
                            layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                        }

                    }
                }, 1000);

                highlightedOrder = -1;
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                else
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
            }


            upButton = (ImageView) view.findViewById(R.id.route_day_order_up);
            // The first row has nowhere to move up to, so its button is hidden but keeps its space
            // (INVISIBLE, not GONE).
            if(position == 0)
                upButton.setVisibility(View.INVISIBLE);
            else
                upButton.setVisibility(View.VISIBLE);

            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

                    // After a one-second lavender flash the row swaps with the one above. Example:
                    // orderIds [a,b,c] with order 2 become [a,c,b]; saveOrder stores c as 1 and b
                    // as 2, and highlightedOrder 1 flashes c in its new place.
                    if (order > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                highlightedOrder = order - 1;
                                Log.d(logTag, "orderChanged= " + highlightedOrder);

                                Log.d(logTag, "currentOrder= " + order);

                                // Rebuilding from items first drops any stale array left by an
                                // earlier action before the swap is applied.
                                loadOrderIds();

                                Log.d(logTag, "stack.length= " + orderIds.length);


                                String aboveId = orderIds[order - 1];
                                orderIds[order - 1] = orderIds[order];
                                orderIds[order] = aboveId;

                                saveOrder();
                                ((RouteMapActivity) context).calculateDistances();

                            }
                        }, 1000);
                    }
                }
            });

            downButton = (ImageView) view.findViewById(R.id.route_day_order_down);
            // Hidden on the last row, where there is nothing below to swap with.
            if(position + 1 == items.size())
                downButton.setVisibility(View.INVISIBLE);
            else
                downButton.setVisibility(View.VISIBLE);

            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The bound is checked inside the delayed task, against the array as
                            // it is after the delay; a row already at the end gets the flash and
                            // nothing more.
                            if(order + 1 < orderIds.length){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                                }
                                else{
                                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                                }
                                highlightedOrder = order + 1;

                                loadOrderIds();

                                // Mirror of the up move: orderIds [a,b,c] with order 0 become
                                // [b,a,c], and highlightedOrder 1 flashes a in its new slot.
                                String belowId = orderIds[order+1];
                                orderIds[order+1] =  orderIds[order];
                                orderIds[order] = belowId;


                                saveOrder();

                                ((RouteMapActivity) context).calculateDistances();
                            }
                        }
                    }, 1000);


                }
            });


            layout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RouteContactActivity.class);
                    // id is passed as an Integer extra, so it must be numeric; map_id stays a
                    // String.
                    intent.putExtra("id", Integer.valueOf(item.get("id")));
                    intent.putExtra("map_id", item.get("map_id"));
                    context.startActivity(intent);
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setMessage(context.getString(R.string.default_delete) + "?");
                    alert.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Items are reloaded only when orderIds is missing or empty; otherwise
                            // the current array decides which id orderIds[order] names.
                            if(orderIds == null || orderIds.length == 0)
                                loadOrderIds();

                            removePoint(orderIds[order]);

                            // Copies every id except the deleted one, matched by value. Example:
                            // [a,b,c] with order 1 gives [a,c], which saveOrder renumbers to a=0,
                            // c=1.
                            String[] remainingIds = new String[orderIds.length-1];
                            int j = 0;
                            for(int i = 0;i<orderIds.length;i++){
                                String value = orderIds[i];

                                Log.d(logTag, "i= "+i);
                                Log.d(logTag, "value= "+value );

                                if(!value.equals(orderIds[order])){
                                    Log.d(logTag, "new i= "+i);
                                    Log.d(logTag, "new value= "+value);

                                    remainingIds[j] = value;
                                    j++;
                                }
                            }

                            orderIds = remainingIds;

                            // Renumbering closes the gap left by the deleted row, so my_order
                            // stays contiguous for the index-based swaps.
                            saveOrder();

                            loadOrderIds();

                            ((RouteMapActivity) context).calculateDistances();
                        }
                    });

                    alert.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

                    alert.show();

                    // Returning true consumes the long press, so the row's plain click does not
                    // also open the contact page.
                    return true;
                }
            });

            // my_order is zero-based; the labels show it one-based, and the "to" label names the
            // next stop.
            orderView = (TextView) view.findViewById(R.id.route_day_order);
            orderView.setText(""+(order+1));

            nameView = (TextView) view.findViewById(R.id.route_day_name);
            nameView.setText(item.get("name"));

            fromView = (TextView) view.findViewById(R.id.route_day_from);
            fromView.setText(""+(order+1));

            toView = (TextView) view.findViewById(R.id.route_day_to);
            toView.setText(""+(order+2));

            distanceView = (TextView) view.findViewById(R.id.route_day_distance);

            // A missing or unparseable distance shows as 0. "#.##" keeps at most two decimals and
            // drops trailing zeros, so 2.5 prints as "2.5" and 0.0 as "0".
            double distance = 0.0;
            try{
                distance = Double.parseDouble(item.get("distance"));
            }catch(Exception e){}

            String distanceText = new DecimalFormat("#.##").format(distance);

            // Only rows with a following stop show the leg to it; the last stop hides the from/to
            // block and clears the distance text.
            if(order+1 < items.size()){
                fromToLayout.setVisibility(View.VISIBLE);
                distanceView.setText(distanceText+" m.");
            }else{

                fromToLayout.setVisibility(View.GONE);
                distanceView.setText("");
            }


        }

        return view;
    }


}
