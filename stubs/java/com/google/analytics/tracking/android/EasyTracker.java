// Stand-in for Google Analytics v3 EasyTracker: one in-memory Tracker for the app, no network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {
  private static EasyTracker instance;

  private EasyTracker() {
  }

  public static synchronized EasyTracker getInstance(Context context) {
    if (instance == null) {
      instance = new EasyTracker();
    }
    return instance;
  }

  /** Sends a screen view named after the activity class, as the real one does. */
  public void activityStart(Activity activity) {
    Map<String, String> hit = new HashMap<String, String>();
    hit.put("&t", "appview");
    hit.put("&cd", activity.getClass().getCanonicalName());
    send(hit);
  }

  public void activityStop(Activity activity) {
  }
}
