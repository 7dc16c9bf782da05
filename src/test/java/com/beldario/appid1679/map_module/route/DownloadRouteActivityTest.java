/*
 * Follows a guide route from the download list into the trip planner using the RouteSteps helpers.
 * The test starts the app, fills a new day with one place, opens the download screen from the
 * planner menu and confirms the second route. The planner is then reopened and must show the
 * route's two days, with the second day listing its four stops in route order.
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
import com.beldario.appid1679.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class DownloadRouteActivityTest {
  @Test
  public void aGuideRouteReplacesTheDaysWithItsOwnInOrder() throws Exception {
    Application app = RouteSteps.start();
    // A day holding one place exists first, so that the download has a route to replace.
    RouteSteps.pick(RouteSteps.newDay(), 1, "Velmora Castle");
    RouteActivity routes = RouteSteps.routes();
    shadowOf(routes).clickMenuItem(R.id.route_list_download);
    DownloadRouteActivity download = RouteSteps.open(shadowOf(routes).getNextStartedActivity(), DownloadRouteActivity.class);
    ListView list = download.findViewById(R.id.route_download_list);
    // Row 1 is the museums route. Its title, description and day count are joined with "|" so that
    // one comparison checks all three.
    View museums = list.getAdapter().getView(1, null, list);
    assertEquals("Two days of museums|All four museums, with coffee breaks.|Total days: 2", text(museums, R.id.route_download_item_title) + "|"
        + text(museums, R.id.route_download_item_desc) + "|" + text(museums, R.id.route_download_item_count));

    museums.findViewById(R.id.route_download_item_open).performClick();
    assertEquals("Your current route will be replaced. Go on?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // Only the warning's positive button replaces the route, and the download screen then
    // finishes.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    assertTrue(download.isFinishing());

    // The planner is opened again to read the days now stored.
    routes = RouteSteps.routes();
    list = routes.findViewById(R.id.route_list_view);
    assertEquals(2, list.getAdapter().getCount());
    View second = list.getAdapter().getView(1, null, list);
    assertEquals("Day 2 4", text(second, R.id.route_item_name) + " " + text(second, R.id.route_item_points_counter));
    shadowOf(list).performItemClick(1);
    RouteMapActivity day = RouteSteps.open(shadowOf(routes).getNextStartedActivity(), RouteMapActivity.class);
    // rows gives each stop as its number followed by its name.
    assertEquals(List.of("1 Old Mill Museum", "2 Mill Pond Coffee", "3 Museum of Maritime History", "4 Harbour Bakery Cafe"), rows(day));
  }
}
