/*
 * Holds one download row's title, description and day count views and its open button.
 */
package com.beldario.appid1679.map_module.route;

import android.widget.Button;
import android.widget.TextView;

class RouteDownloadViewHolder {
    TextView titleView;
    TextView descriptionView;
    TextView countView;
    Button openButton;
}
