/*
 * Turns flight search results into list rows. Each item is a flat string map with price, currency,
 * hash_map_counter and per-leg keys ending in a leg index. A row has six leg blocks. getView looks
 * up all views, hides every block, then walks the legs from the last index down. For each leg it
 * shows the block, turns stored date and airport ids back into text through reverse lookups in
 * dateIds and airportIds, and formats the duration. Along the way it collects the distinct carrier
 * names for the row title. The view fields are shared by all rows and reset on each call.
 */
package com.beldario.appid1679.flights;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlightsResultAdapter extends BaseAdapter {
    final String tag = "FlightsResultAdapter";

    Context context;
    ArrayList<HashMap<String, String>> items;
    /**
     * Like the per-leg fields below, these hold only the views of the row bound last, since every
     * getView call overwrites them.
     */
    TextView priceView;
    TextView priceValue;
    TextView titleView;
    /**
     * Read once in the constructor and used as the background of every row's price view.
     */
    int titleColor;
    /**
     * One Calendar shared by all rows, reset with setTime for each leg date before the day and
     * month are read.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Maps a "yyyy-MM-dd" date text to the integer id that items store under departure_date_N.
     * getView searches it by value to get from the id back to the date text.
     */
    HashMap<String, Integer> dateIds;
    /**
     * Maps an airport name to the integer id stored under departure_name_N and arrival_name_N, and
     * is searched by value the same way.
     */
    HashMap<String, Integer> airportIds;

    /**
     * Six slots per leg field. Leg index N (0 to 5) in an item's keys is shown in the view
     * numbered N+1, chosen by the *View(int) helpers.
     */
    TextView departureDate1;
    TextView departureDate2;
    TextView departureDate3;
    TextView departureDate4;
    TextView departureDate5;
    TextView departureDate6;
    TextView arrivalTime1;
    TextView arrivalTime2;
    TextView arrivalTime3;
    TextView arrivalTime4;
    TextView arrivalTime5;
    TextView arrivalTime6;
    TextView arrivalName1;
    TextView arrivalName2;
    TextView arrivalName3;
    TextView arrivalName4;
    TextView arrivalName5;
    TextView arrivalName6;
    TextView departureTime1;
    TextView departureTime2;
    TextView departureTime3;
    TextView departureTime4;
    TextView departureTime5;
    TextView departureTime6;
    TextView departureName1;
    TextView departureName2;
    TextView departureName3;
    TextView departureName4;
    TextView departureName5;
    TextView departureName6;
    TextView duration1;
    TextView duration2;
    TextView duration3;
    TextView duration4;
    TextView duration5;
    TextView duration6;

    /**
     * One layout block per leg. All are hidden at the start of each getView, and only the current
     * item's legs are shown again.
     */
    LinearLayout block1;
    LinearLayout block2;
    LinearLayout block3;
    LinearLayout block4;
    LinearLayout block5;
    LinearLayout block6;

    /**
     * The colour is read from ColorsManager only here, so a later colour change is not picked up
     * by an existing adapter.
     */
    public FlightsResultAdapter(Context context, ArrayList<HashMap<String, String>> items, HashMap<String, Integer> dateIds, HashMap<String, Integer> airportIds) {
        this.context = context;
        ColorsManager colorsManager = new ColorsManager(this.context);
        this.titleColor = colorsManager.getTitleColor();
        this.items = items;
        this.dateIds = dateIds;
        this.airportIds = airportIds;
    }

    @Override
    public int getCount() {
        // Follows the current items list, which updateItems can replace.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with the parent for its layout params but not attached to it, since AdapterView
        // adds rows itself.
        if (convertView==null) convertView = inflater.inflate(R.layout.flights_result_item, parent, false);

        // Every view is looked up again on each call because the fields are shared by all rows.
        // The block lookups must come before hideBlocks, which uses them.
        priceValue = (TextView) convertView.findViewById(R.id.flights_result_item_price_value);
        titleView = (TextView) convertView.findViewById(R.id.flights_result_item_title);
        priceView = (TextView) convertView.findViewById(R.id.flights_result_item_price);
        priceView.setBackgroundColor(titleColor);
        departureDate1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_1);
        departureDate2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_2);
        departureDate3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_3);
        departureDate4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_4);
        departureDate5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_5);
        departureDate6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_6);
        arrivalTime1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_1);
        arrivalTime2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_2);
        arrivalTime3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_3);
        arrivalTime4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_4);
        arrivalTime5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_5);
        arrivalTime6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_6);
        arrivalName1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_1);
        arrivalName2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_2);
        arrivalName3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_3);
        arrivalName4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_4);
        arrivalName5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_5);
        arrivalName6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_6);
        departureTime1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_1);
        departureTime2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_2);
        departureTime3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_3);
        departureTime4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_4);
        departureTime5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_5);
        departureTime6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_6);
        departureName1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_1);
        departureName2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_2);
        departureName3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_3);
        departureName4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_4);
        departureName5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_5);
        departureName6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_6);
        duration1 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_1);
        duration2 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_2);
        duration3 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_3);
        duration4 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_4);
        duration5 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_5);
        duration6 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_6);
        block1 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_1);
        block2 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_2);
        block3 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_3);
        block4 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_4);
        block5 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_5);
        block6 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_6);

        HashMap<String, String> flight = items.get(position);

        // Shows "price CURRENCY", for example "120" and "usd" give "120 USD". If either key is
        // missing, the price view keeps whatever text it had.
        if (flight.get("price")!=null && flight.get("currency")!=null) {
            priceValue.setText(flight.get("price")+" "+flight.get("currency").toUpperCase());
        }

        hideBlocks();

        // Without a non-empty hash_map_counter, no leg block is shown and the title is not set. A
        // non-numeric counter makes parseInt throw NumberFormatException.
        if (flight.get("hash_map_counter")!=null) {
            String count = flight.get("hash_map_counter");
            if (!count.equals("")) {
                int countInt = Integer.parseInt(count);

                String operatingCarrierName = "";

                // The counter is the number of legs and is decremented before use, so a counter of
                // 2 runs the body with 1, 0 and then -1. At -1, showBlock shows nothing and the
                // view helpers fall back to the first slot; keys ending in -1 are written only if
                // present. The loop ends only when the counter reaches -1, so it expects a count
                // of 0 or more.
                while (countInt!=-1) {
                    countInt--;

                    showBlock(countInt);

                    // Wrapping both sides in ", " matches whole names only. With "Air A, Air B"
                    // collected, the candidate "Air" looks for ", Air, " in ", Air A, Air B, ",
                    // finds nothing and is appended. Because legs run backwards, the names appear
                    // in reverse leg order.
                    if (flight.get("operating_carrier_name_"+countInt)!=null && !(", " + operatingCarrierName + ", ").contains(", " + flight.get("operating_carrier_name_"+countInt) + ", ")) {
                        if (operatingCarrierName.equals("")) operatingCarrierName = flight.get("operating_carrier_name_" + countInt);
                        else operatingCarrierName += ", " + flight.get("operating_carrier_name_" + countInt);
                    }

                    if (flight.get("departure_date_"+countInt)!=null) {
                        Date date = null;
                        try {
                            String departure_date_original = flight.get("departure_date_" + countInt);
                            String departure_date = "";
                            // Reverse lookup: the item holds an id, and the date is the key whose
                            // id matches it as text. If several keys match, the last one met in
                            // HashMap order wins.
                            for (Map.Entry<String, Integer> entry : dateIds.entrySet()) {
                                if (entry.getValue().toString().equals(departure_date_original)) departure_date = entry.getKey();
                            }
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            // If no id matches, an empty string is parsed. The ParseException is
                            // swallowed, and the date view is cleared below.
                            date = dateFormat.parse(departure_date);
                        } catch(ParseException pe){}
                        // Shows the day number, a space and the short month name in the default
                        // locale. A date that did not parse clears the view.
                        if (date!=null) {
                            calendar.setTime(date);
                            String localDate = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                            departureDateView(countInt).setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + localDate);
                        } else departureDateView(countInt).setText("");
                    }

                    // Departure and arrival times are shown exactly as stored in the item.
                    if (flight.get("departure_"+countInt)!=null) {
                        departureTimeView(countInt).setText(flight.get("departure_"+countInt));
                    }
                    if (flight.get("departure_name_"+countInt)!=null) {
                        String departure_name_original = flight.get("departure_name_"+countInt);
                        String departure_name = "";
                        // The same reverse lookup over airportIds. An id with no match sets the
                        // name to empty text instead of leaving the old one.
                        for (Map.Entry<String, Integer> entry : airportIds.entrySet()) {
                            if (entry.getValue().toString().equals(departure_name_original)) departure_name = entry.getKey();
                        }
                        departureNameView(countInt).setText(departure_name);
                    }

                    if (flight.get("arrival_"+countInt)!=null) {
                        arrivalTimeView(countInt).setText(flight.get("arrival_"+countInt));
                    }
                    if (flight.get("arrival_name_"+countInt)!=null) {
                        String arrival_name_original = flight.get("arrival_name_"+countInt);
                        String arrival_name = "";
                        for (Map.Entry<String, Integer> entry : airportIds.entrySet()) {
                            if (entry.getValue().toString().equals(arrival_name_original)) arrival_name = entry.getKey();
                        }
                        arrivalNameView(countInt).setText(arrival_name);
                    }

                    if (flight.get("duration_"+countInt)!=null) {
                        // Durations are stored in minutes and shown as hours:minutes.
                        durationView(countInt).setText(formatDuration(flight.get("duration_"+countInt)));
                    }
                }
                // Set to the collected carrier names, and empty when no leg has one.
                titleView.setText(operatingCarrierName);
            }
        }

        return convertView;
    }

    /**
     * Turns a count of minutes into H:MM with zero-padded minutes. "125" gives 125/60 = 2 and
     * 125%60 = 5, so "2:05", and "60" gives "1:00". Null, empty or non-numeric input returns
     * "0:00".
     */
    private String formatDuration(String durationStr) {
        String result = "0:00";
        if (durationStr!=null && !durationStr.equals("")) {
            try {
                int duration = Integer.valueOf(durationStr);
                String hours = String.valueOf(duration / 60);
                String minutes = String.valueOf(duration % 60);
                if (minutes.length()==1) minutes = "0" + minutes;
                result = hours+":"+minutes;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Maps leg index 0-5 to duration slot 1-6, and any other index to slot 1. The five helpers
     * below follow the same rule for their own fields.
     */
    private TextView durationView(int counter) {
        TextView duration = duration1;
        switch (counter) {
            case 0:
                duration = duration1;
                break;
            case 1:
                duration = duration2;
                break;
            case 2:
                duration = duration3;
                break;
            case 3:
                duration = duration4;
                break;
            case 4:
                duration = duration5;
                break;
            case 5:
                duration = duration6;
                break;
        }
        return duration;
    }

    private TextView arrivalNameView(int counter) {
        TextView arrivalName = arrivalName1;
        switch (counter) {
            case 0:
                arrivalName = arrivalName1;
                break;
            case 1:
                arrivalName = arrivalName2;
                break;
            case 2:
                arrivalName = arrivalName3;
                break;
            case 3:
                arrivalName = arrivalName4;
                break;
            case 4:
                arrivalName = arrivalName5;
                break;
            case 5:
                arrivalName = arrivalName6;
                break;
        }
        return arrivalName;
    }

    private TextView arrivalTimeView(int counter) {
        TextView arrivalTime = arrivalTime1;
        switch (counter) {
            case 0:
                arrivalTime = arrivalTime1;
                break;
            case 1:
                arrivalTime = arrivalTime2;
                break;
            case 2:
                arrivalTime = arrivalTime3;
                break;
            case 3:
                arrivalTime = arrivalTime4;
                break;
            case 4:
                arrivalTime = arrivalTime5;
                break;
            case 5:
                arrivalTime = arrivalTime6;
                break;
        }
        return arrivalTime;
    }

    private TextView departureNameView(int counter) {
        TextView departureName = departureName1;
        switch (counter) {
            case 0:
                departureName = departureName1;
                break;
            case 1:
                departureName = departureName2;
                break;
            case 2:
                departureName = departureName3;
                break;
            case 3:
                departureName = departureName4;
                break;
            case 4:
                departureName = departureName5;
                break;
            case 5:
                departureName = departureName6;
                break;
        }
        return departureName;
    }

    private TextView departureTimeView(int counter) {
        TextView departureTime = departureTime1;
        switch (counter) {
            case 0:
                departureTime = departureTime1;
                break;
            case 1:
                departureTime = departureTime2;
                break;
            case 2:
                departureTime = departureTime3;
                break;
            case 3:
                departureTime = departureTime4;
                break;
            case 4:
                departureTime = departureTime5;
                break;
            case 5:
                departureTime = departureTime6;
                break;
        }
        return departureTime;
    }

    private TextView departureDateView(int counter) {
        TextView departureDate = departureDate1;
        switch (counter) {
            case 0:
                departureDate = departureDate1;
                break;
            case 1:
                departureDate = departureDate2;
                break;
            case 2:
                departureDate = departureDate3;
                break;
            case 3:
                departureDate = departureDate4;
                break;
            case 4:
                departureDate = departureDate5;
                break;
            case 5:
                departureDate = departureDate6;
                break;
        }
        return departureDate;
    }

    /**
     * Shows the block for leg index 0-5. Any other index changes nothing.
     */
    private void showBlock(int count) {
        switch (count) {
            case 0:
                block1.setVisibility(View.VISIBLE);
                break;
            case 1:
                block2.setVisibility(View.VISIBLE);
                break;
            case 2:
                block3.setVisibility(View.VISIBLE);
                break;
            case 3:
                block4.setVisibility(View.VISIBLE);
                break;
            case 4:
                block5.setVisibility(View.VISIBLE);
                break;
            case 5:
                block6.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Needed because a recycled row keeps the block visibility left by the item it showed before.
     */
    private void hideBlocks() {
        block1.setVisibility(View.GONE);
        block2.setVisibility(View.GONE);
        block3.setVisibility(View.GONE);
        block4.setVisibility(View.GONE);
        block5.setVisibility(View.GONE);
        block6.setVisibility(View.GONE);
    }

    /**
     * A null list is ignored and the old items stay. Otherwise the given list itself becomes the
     * data, and notifyDataSetChanged makes the list rebind its rows.
     */
    protected void updateItems(ArrayList<HashMap<String, String>> newItems) {
        if (newItems!=null) {
            items = newItems;
            notifyDataSetChanged();
            Log.d(tag, "new array size= "+items.size());
        }
    }
}
