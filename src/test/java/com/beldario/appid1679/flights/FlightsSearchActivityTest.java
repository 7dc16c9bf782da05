/*
 * Drives the flight search screen the way a user does, from the menu entry through spinners, date
 * dialogs and the Search button, and checks the result rows that follow. open() must run first,
 * because every helper reads the search field it sets. The last two tests call the screen's IP
 * listeners directly, walking the retry and fallback path that supplies the user's IP when Search
 * is pressed without one.
 */
package com.beldario.appid1679.flights;

import static com.beldario.appid1679.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.network.JsonSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FlightsSearchActivityTest {
  FlightsSearchActivity search;

  /** The flights screen as the app's menu opens it. */
  FlightsSearchActivity open() throws Exception {
    Activity map = mainMap();
    new IntentChooser(map, "flights", "", null);
    // next(map) yields the screen that the IntentChooser call started from the map.
    return search = (FlightsSearchActivity) next(map);
  }

  void select(int spinner, int position) {
    ((Spinner) search.findViewById(spinner)).setSelection(position);
  }

  void pickDate(int button, int year, int month, int day) throws Exception {
    search.findViewById(button).performClick();
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months count from zero, so callers pass 1 for January and one is taken off here.
    dialog.updateDate(year, month - 1, day);
    dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    Host.settle(app());
  }

  /** Airports by name: 0 Brennmoor, 1 Carrowick, 2 Lissard Bay, 3 Sundhaven, 4 Velmora. 2030-01-07 is a Monday. */
  void route(int from, int to, Integer returnDay) throws Exception {
    select(R.id.flights_search_origin, from);
    select(R.id.flights_search_destination, to);
    pickDate(R.id.flights_search_start_date, 2030, 1, 7);
    if (returnDay != null) pickDate(R.id.flights_search_end_date, 2030, 1, returnDay);
  }

  FlightsResultActivity results() throws Exception {
    search.findViewById(R.id.flights_search_button).performClick();
    Host.settle(app());
    // A search_id extra must be on the started results intent; peeking leaves that intent in place
    // for next(search) to take.
    assertNotNull(shadowOf(search).peekNextStartedActivity().getStringExtra("search_id"));
    return (FlightsResultActivity) next(search);
  }

  static List<String> rows(Activity results) {
    ListView list = results.findViewById(R.id.flights_result_list);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list)));
    return out;
  }

  static List<Integer> prices(List<String> rows) {
    List<Integer> out = new ArrayList<>();
    // Pulls the whole number before " EUR" out of a row; a row with no such price comes back
    // unchanged from replaceAll, and parseInt then throws, failing the test.
    for (String row : rows) out.add(Integer.parseInt(row.replaceAll(".*Price (\\d+) EUR.*", "$1")));
    return out;
  }

  @Test
  public void returnSearchBetweenTwoAirportsShowsTheFlightsCheapestFirst() throws Exception {
    open();
    Spinner origin = search.findViewById(R.id.flights_search_origin);
    assertEquals("Velmora Airport (VLQ)", text(origin.getAdapter().getView(4, null, origin)));
    route(4, 1, 9);
    // The form reads back as one string: both airports, both dates, the default Economy class and
    // the default passenger counts 1, 0 and 0.
    assertEquals("From Velmora Airport (VLQ) To Carrowick International (CQW) 2030-01-07 2030-01-09 Economy Adults 1 Children 0 Infants 0 Search",
        text((View) search.findViewById(R.id.flights_search_start_date).getParent()));
    List<String> rows = rows(results());
    assertEquals(9, rows.size());
    // Prices rise down the list, and equal prices such as the two 198 fares are both kept.
    assertEquals(List.of(123, 143, 148, 168, 173, 178, 198, 198, 228), prices(rows));
    assertEquals("Carrow Jet Price 123 EUR 7 Jan 12:40 Velmora Airport 13:30 Carrowick International 0:50"
        + " 9 Jan 14:10 Carrowick International 15:00 Velmora Airport 0:50", rows.get(0));
  }

  @Test
  public void oneWayShowsOneLegEachAndANoMatchSaysSo() throws Exception {
    open();
    // Pressing Search before any date is picked stops at a toast.
    search.findViewById(R.id.flights_search_button).performClick();
    assertEquals("Choose a departure date.", ShadowToast.getTextOfLatestToast());
    route(4, 1, null);
    List<String> rows = rows(results());
    assertEquals(List.of(64, 89, 119), prices(rows));
    assertEquals("Carrow Jet Price 64 EUR 7 Jan 12:40 Velmora Airport 13:30 Carrowick International 0:50", rows.get(0));

    route(4, 2, null);
    FlightsResultActivity none = results();
    // Route 4 to 2 has no flights, so the list is empty and the empty label carries the message.
    assertEquals(List.of(), rows(none));
    assertEquals("No flights found.", text(none.findViewById(R.id.flights_result_empty)));
  }

  @Test
  public void theSearchIsSignedAndTheClassSentAsItsCode() throws Exception {
    open();
    route(4, 1, 9);
    // Class position 1 is sent below as trip class C; adults position 1 means two adults, as the
    // 2:1:1 in the signed string shows.
    select(R.id.flights_search_class, 1);
    select(R.id.flights_search_adults, 1);
    select(R.id.flights_search_children, 1);
    select(R.id.flights_search_infants, 1);
    List<String> rows = rows(results());
    // Two adults, a child and an infant in business class: 3.1 fares, each 2.5 times the economy one.
    assertEquals(Math.round(123 * 3.1 * 2.5), (long) prices(rows).get(0));

    String logged = "";
    // The last "jsonObject= " message logged under FlightsHelper holds the request body;
    // substring(12) drops that 12-character prefix.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlightsHelper")) if (item.msg.startsWith("jsonObject= ")) logged = item.msg.substring(12);
    JSONObject sent = (JSONObject) new JSONParser().parse(logged);
    assertEquals("C", sent.get("trip_class"));
    // The signed string joins the fixed account fields, the passenger counts, then each segment as
    // date, destination and origin, then the class code and the IP the request carried.
    String signed = "YOUR_API_TOKEN:travelapp.example:en:YOUR_MARKER:2:1:1:2030-01-07:CQW:VLQ:2030-01-09:VLQ:CQW:C:" + sent.get("user_ip");
    // The signature is MD5 over the UTF-8 bytes, written as 32 lower-case hex digits; %032x
    // restores leading zeros that BigInteger drops.
    assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))), sent.get("signature"));
  }

  @Test
  public void withoutAnIpTheSearchAsksForOneRetriesAndFallsBackToThePublicService() throws Exception {
    Host.serveBindings(app(), JsonSpiceService.class);
    open();
    route(4, 1, null);
    // No IP yet when Search is pressed: it is asked for first.
    search.userIp = null;
    search.findViewById(R.id.flights_search_button).performClick();
    Host.settle(app());
    assertNotNull(shadowOf(search).getNextStartedActivity());
    // The app's server does not answer: the request is sent again.
    search.userIp = null;
    // searchPending marks a search that waits for an IP; with it set, the failure leads to a new
    // request, and userIp being set afterwards shows that the retry brought an IP.
    search.searchPending = true;
    search.primaryListener.onRequestFailure(new SpiceException("no answer"));
    assertTrue(Host.settleUntil(app(), () -> shadowOf(search).getNextStartedActivity() != null));
    assertNotNull(search.userIp);
    // It answers without an IP: the public service is asked.
    search.userIp = null;
    search.searchPending = true;
    search.primaryListener.onRequestSuccess("{}");
    assertTrue(Host.settleUntil(app(), () -> shadowOf(search).peekNextStartedActivity() != null));
    assertNotNull(search.userIp);
    // Once the public service gives an IP, the pending one-way search goes on, with the same three
    // fares as the earlier one-way test.
    assertEquals(List.of(64, 89, 119), prices(rows(next(search))));
  }

  @Test
  public void anIpAnswerThatIsNoJsonIsAskedForAgainAtMostThreeTimes() throws Exception {
    Host.serveBindings(app(), JsonSpiceService.class);
    open();
    // The app's server and the public service both answer with a page that is no JSON.
    AtomicInteger asked = new AtomicInteger();
    // Port 0 lets the system choose any free port on the loopback address.
    HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    busy.createContext("/", ex -> {
      asked.incrementAndGet();
      // 17 is the byte length of "<html>busy</html>".
      ex.sendResponseHeaders(200, 17);
      ex.getResponseBody().write("<html>busy</html>".getBytes());
      ex.close();
    });
    busy.start();
    String port = System.getProperty("http.proxyPort");
    // Pointing http.proxyPort at this server sends the app's HTTP requests through it, so each IP
    // request is counted in asked.
    System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
    try {
      // Two answers that are not JSON, one per listener; each may be asked for again up to three
      // times, so six requests are expected in all.
      search.primaryListener.onRequestSuccess("<html>busy</html>");
      search.fallbackListener.onRequestSuccess("<html>busy</html>");
      Host.settleUntil(app(), () -> asked.get() >= 6);
      // A further second of settling gives any seventh request time to arrive before the count is
      // checked.
      for (int i = 0; i < 10; i++) {
        Thread.sleep(100);
        Host.settle(app());
      }
      assertEquals(6, asked.get());
    } finally {
      // The old proxy port is restored even when an assertion fails, so later tests are not
      // affected.
      System.setProperty("http.proxyPort", port);
      busy.stop(0);
    }
  }
}
