/*
 * Checks MapActivity as the app's menus load it. fromMenu lets IntentChooser pick the screen class
 * for a type and value, builds that class with the started intent and settles pending work; other
 * test classes reuse it. Each test installs the guide content first. The tests cover the place
 * list's text filter and name sort, the colouring of the circle buttons, and opening on a single
 * place by server id.
 */
package com.beldario.appid1679.map_module;

import static com.beldario.appid1679.map_module.easymap.EasyMapActivityTest.map;
import static com.beldario.appid1679.map_module.easymap.EasyMapActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.IntentChooser;
import com.google.android.gms.maps.GoogleMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
  final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void install() throws Exception {
    Host.installContent();
  }

  /** Builds the screen a menu item of this type and value opens. */
  static Activity fromMenu(String type, String value, String title) throws Exception {
    // The class named in the intent is loaded, so the caller casts to the screen it expects;
    // asSubclass throws ClassCastException if the name is not an Activity.
    Application app = RuntimeEnvironment.getApplication();
    Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(menu, type, value, title);
    Intent intent = shadowOf(menu).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
        .asSubclass(Activity.class), intent).setup().get();
    // Settling ensures loads started by the screen have finished before the caller asserts.
    Host.settle(app);
    return screen;
  }

  @Test
  public void aMapsPlacesAreListedFilteredByTextAndSortedFromTheMenu() throws Exception {
    MapActivity activity = (MapActivity) fromMenu("map", "2", "Museums");
    ListView list = (ListView) activity.findViewById(R.id.map_listView);
    assertEquals(4, list.getAdapter().getCount());

    // The search dialog's view is an EditText, and OK applies its text as the filter.
    shadowOf(activity).clickMenuItem(R.id.map_favorite_list_action_bar_search);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText("mill");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    // names reads the first rows; "mill" leaves one match.
    assertEquals("Old Mill Museum", names(list, 1));
    assertEquals(1, list.getAdapter().getCount());
    // The active query is echoed in the bar above the list.
    assertEquals("mill", ((TextView) activity.findViewById(R.id.map_text_query)).getText().toString());

    // A tap on the query bar clears the filter.
    activity.findViewById(R.id.map_text_query_layout).performClick();
    // With the filter cleared, all four places return.
    assertEquals(4, list.getAdapter().getCount());
    shadowOf(activity).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_name);
    assertEquals("Velmora City Museum,Gallery of Modern Art,Museum of Maritime History,Old Mill Museum", names(list, 4));
  }

  @Test
  public void theCircleButtonsKeepTheirColourAndLeaveTheSharedShapeAsItIs() throws Exception {
    Activity activity = fromMenu("map", "2", "Museums");
    for (int id : new int[] {R.id.easy_map_circle, R.id.easy_map_circle_small}) {
      // Each circle's background is a StateListDrawable whose current GradientDrawable carries the
      // title colour.
      StateListDrawable background = (StateListDrawable) activity.findViewById(id).findViewById(R.id.circle).getBackground();
      assertEquals(new ColorsManager(app).getTitleColor(), ((GradientDrawable) background.getCurrent()).getColor().getDefaultColor());
    }
    // A fresh load of the shared circle resource still has its own colour 0xFF2196F3, so the title
    // colour went only to the buttons' drawables.
    assertEquals(0xFF2196F3, ((GradientDrawable) activity.getDrawable(R.drawable.circle)).getColor().getDefaultColor());
  }

  @Test
  public void aServerIdShowsThatPlaceAloneWithItsPanelOpen() throws Exception {
    // As a place page's "show on map" opens it.
    MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)
        .putExtra("server_id", "1002").putExtra("url", "1").putExtra("map_trigger", "online_map")
        .putExtra("is_need_map_center", true)).setup().get();
    Host.settle(app);
    GoogleMap map = map(activity);
    assertEquals(1, map.markers.size());
    // The camera centre is checked against 44.6152 to within a millionth of a degree.
    assertEquals(44.6152, map.getCameraPosition().target.latitude, 1e-6);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.map_list_item_layout).getVisibility());
    assertEquals("Bell Tower", ((TextView) activity.findViewById(R.id.map_list_title)).getText());
  }
}
