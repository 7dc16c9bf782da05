package com.beldario.appid1679.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.Orders;
import com.beldario.appid1679.helper.Settings;

/**
 * Cart badge: the number of rows in the content database's orders table, hidden at 0.
 */
public class OrderCountView extends TextView {

  public OrderCountView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static void updateBadge(Activity activity) {
    updateBadge(activity, activity.getWindow().getDecorView());
  }

  /** The badge under root, also a menu's action view that the action bar does not show yet. */
  public static void updateBadge(Activity activity, View root) {
    OrderCountView badge = (OrderCountView) root.findViewById(R.id.order_count_view);
    if (badge == null) {
      return;
    }
    Orders orders = new Orders(activity, new Settings().getDbFileName(activity));
    int count = orders.select(new String[]{"id"}).size();
    orders.closeDatabase();
    badge.setText(String.valueOf(count));
    badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
  }
}
