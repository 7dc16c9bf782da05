/*
 * Holds the views of one contacts list row; MarkersAdapter.getView fills it through findViewById
 * before binding an item.
 */
package com.beldario.appid1679.map_module;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {
	ImageView icon;
	ImageView shareButton;
	ImageView onMapButton;
	ImageView favoriteButton;
	ImageView recommendedIcon;
	TextView title;
	TextView cite;
	TextView type;
	TextView openStatus;
	LinearLayout itemMain;
}
