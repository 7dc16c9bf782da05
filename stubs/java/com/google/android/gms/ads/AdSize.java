// Stand-in for Google Play services ads AdSize (not served): sizes are not used, as no ad is shown.
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);

  public AdSize(int width, int height) {
  }
}
