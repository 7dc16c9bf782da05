package com.beldario.appid1679;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.Host;

/** What the user and the device do in the offers and flights tests. */
public class ScreenSteps {
  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** The main map as the start leaves it: content installed, stub servers up. */
  public static EasyMapActivity mainMap() throws Exception {
    Host.installContent();
    EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class).setup().get();
    Host.settle(app());
    return map;
  }

  /** Taps the drawer item with this text and returns the screen it opens. */
  public static Activity drawer(Activity from, String item) throws Exception {
    ListView list = from.findViewById(R.id.left_drawer);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (text(list.getAdapter().getView(i, null, list)).equals(item)) list.performItemClick(null, i, 0);
    }
    return next(from);
  }

  /** Builds the screen the given one started, as the system would. */
  public static Activity next(Activity from) throws Exception {
    Intent intent = shadowOf(from).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    Host.settle(app());
    return screen;
  }

  /** The visible texts under a view, space separated. */
  public static String text(View v) {
    if (v.getVisibility() != View.VISIBLE) return "";
    if (v instanceof TextView) return ((TextView) v).getText().toString();
    StringBuilder s = new StringBuilder();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      String t = text(((ViewGroup) v).getChildAt(i));
      if (!t.isEmpty()) s.append(s.length() > 0 ? " " : "").append(t);
    }
    return s.toString();
  }

  /** The daily reminder fires: its broadcast reaches AlarmReceiver, which starts InvitationService. */
  public static void fetchOffers() throws Exception {
    app().sendBroadcast(new Intent(com.beldario.appid1679.notifications.AlarmHelper.alarmAction));
    Host.settle(app());
  }

  /** The choice NotificationSettingsActivity's Next saves. */
  public static void choose(boolean on, String... categories) {
    MyPreferencesManager prefs = new MyPreferencesManager(app());
    prefs.saveBooleanPreferences("invitation_switch", on);
    for (String c : categories) prefs.saveBooleanPreferences("invitation_" + c, true);
  }
}
