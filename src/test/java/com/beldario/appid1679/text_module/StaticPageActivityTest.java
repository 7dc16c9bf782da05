/*
 * Opens a page of type static through IntentChooser and checks that StaticPageActivity shows the
 * server's page: its title goes into the action bar and its HTML into the WebView as data.
 */
package com.beldario.appid1679.text_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StaticPageActivityTest {
  @Test
  public void showsThePageFromTheServer() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    Host.settle(app);
    // A plain Activity serves as the starting point, so the intent that IntentChooser starts can
    // be read back from its shadow.
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(from, "static", "http://guides.example/api/page?id=castle&lang=en", null);
    StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    // The page content comes from the stub server, so the checks wait until Host.settle has run
    // after setup.
    Host.settle(app);
    assertEquals("Velmora Castle", page.getSupportActionBar().getTitle().toString());
    // The page is loaded as an HTML string with a base URL, not from a URL, so the shadow's last
    // loaded data is read.
    String html = shadowOf((WebView) page.findViewById(R.id.static_page_web)).getLastLoadDataWithBaseURL().data;
    // Passing the HTML as the assertion message shows the whole page if the check fails.
    assertTrue(html, html.contains("Built from 1240 on the hill above the river"));
  }
}
