/*
 * Holds the six child views of one favorite route row, filled by FavoriteRouteAdapter.getView.
 */
package com.beldario.appid1679.map_module.route;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteRouteViewHolder
{

  TextView addView;
  TextView citeView;
  ImageView iconView;
  TextView routeNumberView;
  TextView titleView;
  TextView typeView;

  FavoriteRouteViewHolder()
  {
  }
}
