// Stand-in for Google Analytics v3 GoogleAnalytics: hands out one in-memory Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
  private static GoogleAnalytics instance;
  private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

  private GoogleAnalytics() {
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics();
    }
    return instance;
  }

  public synchronized Tracker getTracker(String trackingId) {
    Tracker tracker = trackers.get(trackingId);
    if (tracker == null) {
      // Unlike the library's, this tracker is not given the tracking id.
      tracker = new Tracker();
      trackers.put(trackingId, tracker);
    }
    return tracker;
  }
}
