/*
 * Shows a web page inside the drawer layout of the base SubActivity, with JavaScript enabled. A
 * WebViewClient hides the progress bar when a page finishes, and because a client is set, tapped
 * links load in this same WebView.
 */
package com.beldario.appid1679.web_module;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.SubActivity;

/**
 * Shows the page at the "url" extra; links open inside the same view.
 */
public class WebActivity extends SubActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDrawer.addView(getLayoutInflater().inflate(R.layout.web_page, mDrawer, false), 0);
    final View progressBar = findViewById(R.id.web_page_progress);
    WebView webView = (WebView) findViewById(R.id.web_page_web);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
      }
    });
    String url = getIntent().getStringExtra("url");
    // Without a "url" extra nothing loads and the progress bar is never hidden.
    if (url != null) webView.loadUrl(url);
  }

  @Override
  public void setActionBarTitle() {
  }
}
