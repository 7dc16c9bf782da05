package com.beldario.appid1679.binder_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewBindActivityTest {
  @Test
  public void otherAppsAreListedAndATapOpensTheAppOrItsStorePage() throws Exception {
    // The list is fetched over HTTP, so the stub server must be up before the screen opens.
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    Host.settle(app);
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.beldario.appid1680";
    // Installing the package alone is not enough to launch it; the next lines add an activity with
    // a MAIN/LAUNCHER filter so a launch intent can resolve.
    shadowOf(app.getPackageManager()).installPackage(installed);
    ComponentName launcher = new ComponentName(installed.packageName, installed.packageName + ".Start");
    IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(from, "apps_relations", "http://api.guides.example/appsRelations/api/getList/module/35561/v/1/?lang=en", "Other guides");
    Activity screen = Robolectric.buildActivity(NewBindActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    Host.settle(app);
    ListView list = (ListView) screen.findViewById(R.id.binder_listview);
    List<String> opened = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      // Drawables loaded from the same resource share one ConstantState, so identity comparison
      // tells whether the row shows the installed icon.
      boolean mark = ((ImageView) row.findViewById(R.id.binder_listview_item_icon)).getDrawable().getConstantState()
          == app.getDrawable(R.drawable.binder_installed).getConstantState();
      row.performClick();
      Intent next = shadowOf(app).getNextStartedActivity();
      opened.add(((TextView) row.findViewById(R.id.binder_listview_item_text)).getText() + (mark ? " (installed) " : " ")
          + (next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString()));
    }
    assertEquals("[Carrowick City Guide (installed) com.beldario.appid1680.Start, Cheap Flights market://details?id=com.beldario.flights, "
        + "Sundhaven City Guide market://details?id=com.beldario.appid1681]", opened.toString());
  }
}
