/*
 * Checks that a webview link opened through IntentChooser starts WebActivity with the given title
 * in its action bar and the URL loaded into its WebView.
 */
package com.beldario.appid1679.web_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
  @Test
  public void showsItsUrlInAWebView() {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    // The fourth argument becomes the action bar title, as checked below; the static page test
    // passes null there.
    new IntentChooser(from, "webview", "http://guides.example/pages/welcome.html", "City website");
    WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    assertEquals("City website", page.getSupportActionBar().getTitle().toString());
    // Unlike the static page, this screen loads the address itself rather than HTML data.
    assertEquals("http://guides.example/pages/welcome.html", shadowOf((WebView) page.findViewById(R.id.web_page_web)).getLastLoadedUrl());
  }
}
