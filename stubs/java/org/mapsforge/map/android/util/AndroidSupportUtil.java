// Stand-in for mapsforge's AndroidSupportUtil (added after 0.6.0, so in no served mapsforge jar):
// runtime permission helpers.
package org.mapsforge.map.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public final class AndroidSupportUtil {
  private AndroidSupportUtil() {
  }

  public static boolean runtimePermissionRequiredForAccessFineLocation(Activity activity) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
  }

  /** True when there is at least one result and every one was granted. */
  public static boolean verifyPermissions(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    }
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
