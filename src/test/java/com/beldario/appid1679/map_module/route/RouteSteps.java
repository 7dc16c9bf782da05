package com.beldario.appid1679.map_module.route;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.BaseMapActivity;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

/** The user's steps through the trip planner, shared by the route tests. */
class RouteSteps {
  static Application app;

  /** The stub server, the installed content and the city's map and graph as the offline-map download leaves them. */
  static Application start() throws Exception {
    app = Host.installContent();
    new MyPreferencesManager(app).saveStringPreferences("offline_map_name", "velmora.zip");
    File dir = new File(Environment.getExternalStorageDirectory(), "mobotex");
    try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/data/files/velmora-v2.zip"))) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        File f = new File(dir, e.getName());
        if (e.isDirectory()) f.mkdirs(); else Files.copy(zip, f.toPath());
      }
    }
    return app;
  }

  /** The trip planner as the menus open it (IntentChooser "route"). */
  static RouteActivity routes() {
    Intent intent = new Intent(app, RouteActivity.class).putExtra("url", "").putExtra("title", "Trip planner").putExtra("map_trigger", "list");
    return Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
  }

  /** Adds a day in the trip planner and opens it. */
  static RouteMapActivity newDay() throws Exception {
    RouteActivity routes = routes();
    shadowOf(routes).clickMenuItem(R.id.route_list_add);
    ListView list = routes.findViewById(R.id.route_list_view);
    shadowOf(list).performItemClick(list.getCount() - 1);
    return open(shadowOf(routes).getNextStartedActivity(), RouteMapActivity.class);
  }

  static <T extends Activity> T open(Intent intent, Class<T> cls) throws Exception {
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    Host.settle(app);
    return activity;
  }

  /** Opens the picker chosen in the day's "Add" dialog (0 favourites, then the maps) on its list. */
  static BaseMapActivity picker(RouteMapActivity day, int source) throws Exception {
    shadowOf(day).clickMenuItem(R.id.route_add);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
    Intent intent = shadowOf(day).peekNextStartedActivityForResult().intent;
    Class<? extends BaseMapActivity> cls = source == 0 ? FavoriteRouteMapActivity.class : AttractionsRouteMapActivity.class;
    BaseMapActivity picker = open(intent, cls);
    picker.findViewById(R.id.map_switch_to_list).performClick();
    Host.settle(app);
    return picker;
  }

  /** Taps the named place in the picker and hands the picker's answer back to the day. */
  static BaseMapActivity pick(RouteMapActivity day, int source, String name) throws Exception {
    BaseMapActivity picker = picker(day, source);
    ListView list = picker.findViewById(R.id.map_listView);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (text(row, R.id.favorite_route_adapter_title).equals(name)) row.performClick();
    }
    if (picker.isFinishing()) {
      shadowOf(day).receiveResult(shadowOf(day).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
          shadowOf(picker).getResultIntent());
      Host.settle(app);
    }
    return picker;
  }

  /** The day's rows below the header: "order name". */
  static List<String> rows(RouteMapActivity day) {
    ListView list = day.findViewById(R.id.map_listView);
    List<String> out = new ArrayList<>();
    for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
      View row = row(day, i);
      out.add(text(row, R.id.route_day_order) + " " + text(row, R.id.route_day_name));
    }
    return out;
  }

  /** Row i of the day's list; the header is row 0. */
  static View row(RouteMapActivity day, int i) {
    ListView list = day.findViewById(R.id.map_listView);
    return list.getAdapter().getView(i, null, list);
  }

  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }
}
