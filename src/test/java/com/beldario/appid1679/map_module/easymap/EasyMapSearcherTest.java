package com.beldario.appid1679.map_module.easymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.start.MainStart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EasyMapSearcherTest {
  Application app;
  EasyMapActivity map;

  @Before
  public void start() throws Exception {
    StubServer.start();
    app = RuntimeEnvironment.getApplication();
    Activity screen = Robolectric.buildActivity(MainStart.class).setup().get();
    while (!(screen instanceof EasyMapActivity)) {
      Host.settle(app);
      Intent next = shadowOf(app).getNextStartedActivity();
      screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
    map = (EasyMapActivity) screen;
    Host.settle(app);
  }

  String search(String text) throws Exception {
    EditText field = map.findViewById(R.id.easy_map_search_field);
    field.setText(text);
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Host.settle(app);
    return rows();
  }

  String rows() {
    ViewGroup list = map.findViewById(R.id.easy_map_search_results);
    StringBuilder out = new StringBuilder(list.getVisibility() == View.VISIBLE ? "" : "(hidden)");
    for (int i = 0; i < list.getChildCount(); i++) {
      out.append(((TextView) list.getChildAt(i).findViewById(R.id.easy_map_search_item_title)).getText()).append(";");
    }
    return out.toString();
  }

  @Test
  public void explore() throws Exception {
    System.out.println("MUSEUM: " + search("museum"));
    System.out.println("CASTLE: " + search("castle"));
    System.out.println("QQQQ: " + search("qqqq"));
    System.out.println("EMPTY: " + search(""));
    ViewGroup list = map.findViewById(R.id.easy_map_search_results);
    search("castle");
    list.getChildAt(0).performClick();
    Host.settle(app);
    System.out.println("ITEMS " + map.mapItems);
    System.out.println("EMPTY: " + search(""));
  }
}
