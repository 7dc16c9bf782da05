// Stand-in for Google Analytics v3 Tracker (not served by any registry): hits stay in memory, nothing is sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
  /** Every hit passed to send, in order (for tests). */
  public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

  Tracker() {
  }

  public void send(Map<String, String> params) {
    hits.add(params);
  }
}
