/*
 * Checks how the flight results screen turns a parsed search answer into list rows. The helpers
 * build two proposals as JSON text, json-simple parses them, and the result is passed straight to
 * onFlightsLoaded; each row is then read back as text through the list adapter.
 */
package com.beldario.appid1679.flights;

import static com.beldario.appid1679.ScreenSteps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FlightsResultActivityTest {
  /**
   * Builds one flight leg as JSON; carrier, date and times are fixed, so legs differ only in their
   * airports and their duration in minutes.
   */
  static String leg(String from, String to, int minutes) {
    return "{\"operating_carrier\":\"QV\",\"departure\":\"" + from + "\",\"arrival\":\"" + to + "\",\"departure_date\":\"2030-01-07\","
        + "\"departure_time\":\"07:10\",\"arrival_time\":\"08:05\",\"duration\":" + minutes + "}";
  }

  /**
   * Wraps the legs in one proposal with a single segment; the price is spliced in unquoted, so it
   * must be a JSON number such as 1205 or 99.5.
   */
  static String proposal(String currency, String price, String... legs) {
    return "{\"terms\":{\"velmora-tickets\":{\"currency\":\"" + currency + "\",\"price\":" + price + "}},"
        + "\"segment\":[{\"flight\":[" + String.join(",", legs) + "]}]}";
  }

  @Test
  public void proposalsBecomeRowsCheapestFirstOfAtMostSixLegsWithHoursAndMinutes() throws Exception {
    mainMap();
    // The search id matches no search, so the rows come from the answer handed to onFlightsLoaded
    // below.
    FlightsResultActivity result = Robolectric.buildActivity(FlightsResultActivity.class,
        new Intent(app(), FlightsResultActivity.class).putExtra("search_id", "unknown")).setup().get();
    Host.settle(app());
    result.onFlightsLoaded(new JSONParser().parse("[{\"proposals\":["
        + proposal("eur", "1205", leg("VLQ", "CQW", 65), leg("CQW", "SQH", 600), leg("SQH", "XQX", 135), leg("XQX", "BQR", 5),
            leg("BQR", "LQB", 0), leg("LQB", "VLQ", 59), leg("VLQ", "CQW", 61))
        + "," + proposal("usd", "99.5", leg("VLQ", "CQW", 601)) + "]}]"));

    ListView list = result.findViewById(R.id.flights_result_list);
    assertEquals(View.GONE, result.findViewById(R.id.flights_result_empty).getVisibility());
    // The 99.5 USD proposal is listed first although it came second in the answer, its currency is
    // shown upper case and its 601-minute leg reads 10:01.
    assertEquals("Velmora Air Price 99.5 USD 7 Jan 07:10 Velmora Airport 08:05 Carrowick International 10:01",
        text(list.getAdapter().getView(0, null, list)));
    View row = list.getAdapter().getView(1, null, list);
    assertTrue(text(row).startsWith("Velmora Air Price 1205 EUR 7 Jan 07:10 Velmora Airport 08:05 Carrowick International 1:05 "));
    // XQX has no airport name in the data, so the bare code is shown in its place.
    assertTrue(text(row).contains("Sundhaven Airport 08:05 XQX 2:15"));
    int[] durations = {R.id.flights_result_item_duration_1, R.id.flights_result_item_duration_2, R.id.flights_result_item_duration_3,
        R.id.flights_result_item_duration_4, R.id.flights_result_item_duration_5, R.id.flights_result_item_duration_6};
    StringBuilder shown = new StringBuilder();
    for (int id : durations) shown.append(((TextView) row.findViewById(id)).getText()).append(' ');
    // Minutes become hours:minutes, 65 → 1:05, 600 → 10:00, 5 → 0:05, 0 → 0:00; the seventh leg
    // (61 minutes) has no seventh slot, so only six are shown.
    assertEquals("1:05 10:00 2:15 0:05 0:00 0:59 ", shown.toString());
    assertEquals(View.VISIBLE, row.findViewById(R.id.flights_result_block_6).getVisibility());
  }
}
