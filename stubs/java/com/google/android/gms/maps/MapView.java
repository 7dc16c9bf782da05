// Stand-in for Google Maps MapView (Play services, not served): a blank view holding a GoogleMap
// stand-in, which getMap returns once onCreate has run.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private GoogleMap map;

  public MapView(Context context) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void onCreate(Bundle savedInstanceState) {
    if (map == null) {
      map = new GoogleMap();
    }
  }

  public GoogleMap getMap() {
    return map;
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  public void onLowMemory() {
  }
}
