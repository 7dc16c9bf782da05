// Stand-in for Google Analytics v3 Tracker (not served by any registry): records and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
  Tracker() {
  }

  public void send(Map<String, String> params) {
  }
}
