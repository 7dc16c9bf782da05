package com.beldario.appid1679.flights;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class FlightsFlowTest {
  static String text(View v) {
    if (v.getVisibility() != View.VISIBLE) return "";
    if (v instanceof TextView) return ((TextView) v).getText() + " ";
    String s = "";
    if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s += text(((android.view.ViewGroup) v).getChildAt(i));
    return s;
  }

  static Activity next(Activity from) throws Exception {
    Intent i = shadowOf(from).getNextStartedActivity();
    System.out.println("next " + i);
    Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    Host.settle(RuntimeEnvironment.getApplication());
    return a;
  }

  @Test
  public void flow() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    Host.installContent(app);
    EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class).setup().get();
    Host.settle(app);
    new IntentChooser(map, "flights", "", "Flights");
    FlightsSearchActivity search = (FlightsSearchActivity) next(map);
    System.out.println("ip " + search.userIp);
    System.out.println(text(search.getWindow().getDecorView()));
    ((Spinner) search.findViewById(R.id.flights_search_origin)).setSelection(4);
    ((Spinner) search.findViewById(R.id.flights_search_destination)).setSelection(1);
    search.findViewById(R.id.flights_search_start_date).performClick();
    Host.settle(app);
    DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    d.updateDate(2030, 0, 7);
    d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    search.findViewById(R.id.flights_search_end_date).performClick();
    Host.settle(app);
    d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    d.updateDate(2030, 0, 9);
    d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    System.out.println(text(search.getWindow().getDecorView()));
    search.findViewById(R.id.flights_search_button).performClick();
    Host.settle(app);
    Host.settle(app);
    FlightsResultActivity result = (FlightsResultActivity) next(search);
    ListView list = result.findViewById(R.id.flights_result_list);
    System.out.println(list.getAdapter().getCount());
    for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("ROW " + text(list.getAdapter().getView(i, null, list)));
    System.out.println(text(result.getWindow().getDecorView()));
    android.app.Service svc = Robolectric.buildService(com.beldario.appid1679.network.JsonSpiceService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.beldario.appid1679.network.JsonSpiceService.class), svc.onBind(new Intent(app, svc.getClass())));
    search.userIp = null;
    search.searchPending = true;
    search.primaryListener.onRequestSuccess("{}");
    Intent i = null;
    for (int k = 0; k < 100 && (i = shadowOf(app).getNextStartedActivity()) == null; k++) {
      Host.settle(app);
      Thread.sleep(50);
    }
    System.out.println("after fallback " + i + " ip " + search.userIp);
  }
}
