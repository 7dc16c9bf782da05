package com.beldario.appid1679.map_module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import com.beldario.appid1679.start.MainStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapTest {
  static Activity startApp() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    Activity screen = Robolectric.buildActivity(MainStart.class).setup().get();
    Intent next;
    while (true) {
      Host.settle(app);
      if ((next = shadowOf(app).getNextStartedActivity()) == null) return screen;
      screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
  }

  @Test
  public void explore() throws Exception {
    BaseMapActivity map = (BaseMapActivity) startApp();
    System.out.println("EXT " + Environment.getExternalStorageDirectory());
    RoutingMapFragment f = map.offlineMapFragment;
    System.out.println("visible " + f.isVisible() + " mapView " + f.mapView + " vis " + (f.mapView == null ? -1 : f.mapView.getVisibility()));
    System.out.println("layers " + f.mapView.getLayerManager().getLayers().size());
    for (int i = 0; i < f.mapView.getLayerManager().getLayers().size(); i++) System.out.println(" " + f.mapView.getLayerManager().getLayers().get(i));
    System.out.println("items " + map.mapItems.size() + " pos " + f.mapView.getModel().mapViewPosition.getMapPosition());
    for (String type : new String[] {"foot", "car"}) {
      f.startGraphLoading(type);
      f.reloadRoute(44.604, 11.078, 44.6152, 11.0847);
      for (int i = 0; i < 100 && f.routeResponses.isEmpty(); i++) { Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }
      System.out.println(type + " " + (f.routeResponses.isEmpty() ? "none" : f.routeResponses.get(0).getDistance() + " " + f.routeResponses.get(0).getErrors()));
      f.routeResponses.clear();
    }
  }
}
