/*
 * Checks sharing the user's days as a guide route. upload opens UploadRouteActivity from the trip
 * planner's menu, fills its two fields, presses send, reads the answer dialog's message and
 * dismisses it, and expects the form to finish whatever the answer was. The download screen's list
 * shows whether a route was added. Opening a listed route brings its days back into the planner.
 */
package com.beldario.appid1679.map_module.route;

import static com.beldario.appid1679.map_module.route.RouteSteps.rows;
import static com.beldario.appid1679.map_module.route.RouteSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class UploadRouteActivityTest {
  Application app;

  @Before
  public void setUp() throws Exception {
    // RouteSteps.start must run first because the tests build their days with RouteSteps.
    app = RouteSteps.start();
  }

  /** Fills the form of the planner's "Share my route" and presses the button; returns the answer shown. */
  String upload(String title, String description) throws Exception {
    RouteActivity routes = RouteSteps.routes();
    shadowOf(routes).clickMenuItem(R.id.route_list_upload);
    UploadRouteActivity form = RouteSteps.open(shadowOf(routes).getNextStartedActivity(), UploadRouteActivity.class);
    ((TextView) form.findViewById(R.id.route_upload_title)).setText(title);
    ((TextView) form.findViewById(R.id.route_upload_description)).setText(description);
    form.findViewById(R.id.route_upload).performClick();
    Host.settle(app);
    // The message is read before OK is pressed, while the dialog is still the latest one.
    String answer = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    // The form finishes after the thank-you and after both refusals alike.
    assertTrue(form.isFinishing());
    return answer;
  }

  /** The guide routes the server lists now, as the download screen shows them. */
  DownloadRouteActivity guideRoutes() throws Exception {
    return RouteSteps.open(new android.content.Intent(app, DownloadRouteActivity.class), DownloadRouteActivity.class);
  }

  @Test
  public void theUsersDaysAreSentAndTheServerListsThemForDownload() throws Exception {
    RouteMapActivity day = RouteSteps.newDay();
    RouteSteps.pick(day, 1, "Harbour Lighthouse");
    RouteSteps.pick(day, 1, "Linden Park");
    assertEquals("Thank you!", upload("Harbour and park", "An easy walk."));

    ListView list = guideRoutes().findViewById(R.id.route_download_list);
    // The route just shared is the last entry of the download list.
    View mine = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    // "Total days: 1" counts the one day made in this test.
    assertEquals("Harbour and park|An easy walk.|Total days: 1", text(mine, R.id.route_download_item_title) + "|"
        + text(mine, R.id.route_download_item_desc) + "|" + text(mine, R.id.route_download_item_count));
    mine.findViewById(R.id.route_download_item_open).performClick();
    // OK confirms taking the route. Afterwards the planner's first day is opened and must hold the
    // shared points in order.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    ListView days = RouteSteps.routes().findViewById(R.id.route_list_view);
    shadowOf(days).performItemClick(0);
    // The item click starts the day through the application, so the intent is read from
    // RouteSteps.app.
    day = RouteSteps.open(shadowOf(RouteSteps.app).getNextStartedActivity(), RouteMapActivity.class);
    assertEquals(List.of("1 Harbour Lighthouse", "2 Linden Park"), rows(day));
  }

  @Test
  public void anEmptyDayOrAnEmptyFieldIsRefusedAndNothingIsSent() throws Exception {
    // Counted before anything is tried. The count must be the same after both refusals.
    int offered = ((ListView) guideRoutes().findViewById(R.id.route_download_list)).getAdapter().getCount();
    RouteSteps.pick(RouteSteps.newDay(), 1, "Bell Tower");
    // An empty description alone is enough to refuse the upload.
    assertEquals("Please fill in all fields.", upload("Bell tower", ""));
    // A second day with no places makes the whole route refused, even though the first day has
    // one.
    RouteSteps.newDay();
    assertEquals("Some days of the route have no places.", upload("Bell tower", "Up the tower."));
    assertEquals(offered, ((ListView) guideRoutes().findViewById(R.id.route_download_list)).getAdapter().getCount());
  }
}
