/*
 * Small utilities: a dp-to-pixel conversion, usable statically or through an instance holding a
 * context, a java.util.logging logger by name, and a check whether a package is installed.
 */
package com.beldario.appid1679.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import java.util.logging.Logger;

public class Helper {
    Context context;

    public Helper(Context context) {
        this.context = context;
    }

    public float dipToPixel(float dip) {
        return dipToPixels(context, dip);
    }

    /**
     * Scales by the display density, e.g. 8 dp becomes 24 px at density 3.0.
     */
    public static float dipToPixels(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static Logger getMyLog(String name) {
        return Logger.getLogger(name);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flag 0 asks for no extra package info; only the NameNotFoundException signals a
            // missing package.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
