/*
 * A DownloadHelper that adds nothing; it passes the activity straight to the superclass.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;

public class MapForgeDownloadHelper extends DownloadHelper {

    public MapForgeDownloadHelper(Activity activity) {
        super(activity);
    }

}
