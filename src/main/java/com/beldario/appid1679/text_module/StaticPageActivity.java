/*
 * Shows a text page fetched from the server inside the drawer layout of the base SubActivity.
 * onCreate inflates the page at drawer index 0 and, only when the intent carries a "url", starts a
 * MyTaskGet with the page's progress bar. onDataLoaded takes the loaded result: anything other
 * than a JSONObject gives a network-error toast and nothing else, and otherwise the page's "title"
 * and "text" are shown.
 */
package com.beldario.appid1679.text_module;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;

import org.json.simple.JSONObject;

/**
 * A text page of the app's server: the JSON at the "url" extra, {"title": .., "text": html}.
 */
public class StaticPageActivity extends SubActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Index 0 places the page before the drawer's existing children.
    mDrawer.addView(getLayoutInflater().inflate(R.layout.static_page, mDrawer, false), 0);
    String url = getIntent().getStringExtra("url");
    if (url != null) {
      new MyTaskGet(this, "StaticPageActivity", (ProgressBar) findViewById(R.id.static_page_progress)).execute(url);
    }
  }

  public void onDataLoaded(Object json) {
    if (!(json instanceof JSONObject)) {
      Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
      return;
    }
    JSONObject page = (JSONObject) json;
    Object title = page.get("title");
    // A "title" extra passed by the caller wins, so the server title is applied only when the
    // intent has none.
    if (title != null && getIntent().getStringExtra("title") == null) getSupportActionBar().setTitle(title.toString());
    Object text = page.get("text");
    ((WebView) findViewById(R.id.static_page_web))
        .loadDataWithBaseURL(null, text == null ? "" : text.toString(), "text/html", "UTF-8", null);
  }

  @Override
  public void setActionBarTitle() {
  }
}
