// Stand-in for Google Play services ads AdListener (not served).
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }
}
