/*
 * Tests the trip planner, RouteActivity. It is reached from the main menu's "Trip planner" button,
 * adds days through its menu, opens a day in RouteMapActivity, and starts the download and upload
 * screens. A second test writes an older user_db file before the planner opens it and checks that
 * the days stored in that version are still listed. setUp starts the app through RouteSteps before
 * each test.
 */
package com.beldario.appid1679.map_module.route;

import static com.beldario.appid1679.map_module.route.RouteSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import com.beldario.appid1679.MainActivity;
import com.beldario.appid1679.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
  Application app;

  @Before
  public void setUp() throws Exception {
    app = RouteSteps.start();
  }

  /**
   * Searches the view tree depth first for a Button whose text equals label, and returns null if
   * none matches. A view that is not a ViewGroup ends the loop at once.
   */
  static Button button(View view, String label) {
    if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return (Button) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      Button found = button(((ViewGroup) view).getChildAt(i), label);
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void mainMenuOpensThePlannerWhichAddsAndOpensDaysAndReachesDownloadAndUpload() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Host.settle(app);
    // The button starts RouteActivity, and that intent is built into the planner in the next line.
    button(main.getWindow().getDecorView(), "Trip planner").performClick();
    RouteActivity routes = Robolectric.buildActivity(RouteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    assertEquals("Trip planner", routes.getSupportActionBar().getTitle());

    // Two adds create two days. Row 1 is the new Day 2, with 0 points and 0 km.
    shadowOf(routes).clickMenuItem(R.id.route_list_add);
    shadowOf(routes).clickMenuItem(R.id.route_list_add);
    ListView list = routes.findViewById(R.id.route_list_view);
    View second = list.getAdapter().getView(1, null, list);
    // Name, point count and distance are joined with spaces for a single comparison.
    assertEquals("Day 2 0 0 km", text(second, R.id.route_item_name) + " " + text(second, R.id.route_item_points_counter) + " "
        + text(second, R.id.route_item_distance));

    // Clicking row 1 opens the day in RouteMapActivity with the day's name as its title.
    shadowOf(list).performItemClick(1);
    Intent day = shadowOf(routes).getNextStartedActivity();
    assertEquals(RouteMapActivity.class.getName(), day.getComponent().getClassName());
    assertEquals("Day 2", day.getStringExtra("title"));
    RouteMapActivity opened = RouteSteps.open(day, RouteMapActivity.class);
    assertEquals("Day 2", opened.getSupportActionBar().getTitle());

    shadowOf(routes).clickMenuItem(R.id.route_list_download);
    assertEquals(DownloadRouteActivity.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());
    shadowOf(routes).clickMenuItem(R.id.route_list_upload);
    assertEquals(UploadRouteActivity.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void daysOfAnEarlierVersionStayAfterTheUpgrade() {
    // user_db of an earlier version (3) whose route table has app_id already
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("user_db.sqlite"), null);
    // The route table already has the app_id column before the app touches the file.
    db.execSQL("CREATE TABLE route (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type TEXT NOT NULL, app_id INTEGER NOT NULL)");
    db.execSQL("INSERT INTO route (name, type, app_id) VALUES ('Day 1', 'user', 1679)");
    // Version 3 is stored so that the app sees this file as an earlier version when it opens it.
    db.setVersion(3);
    // The handle is closed so that the planner opens the file through its own code.
    db.close();
    ListView list = RouteSteps.routes().findViewById(R.id.route_list_view);
    assertEquals("Day 1", text(list.getAdapter().getView(0, null, list), R.id.route_item_name));
  }
}
