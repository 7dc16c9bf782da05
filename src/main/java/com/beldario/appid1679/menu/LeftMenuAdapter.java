/*
 * Adapter for the drawer's rows, using each list position as the SparseArray key. Rows reuse
 * recycled views.
 */
package com.beldario.appid1679.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;

import java.util.HashMap;

/**
 * Rows of the left drawer, keyed 0..size-1, each showing its item_name.
 */
public class LeftMenuAdapter extends BaseAdapter {
  Context context;
  SparseArray<HashMap<String, String>> items;

  public LeftMenuAdapter(Context context, SparseArray<HashMap<String, String>> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    // Looked up by key, not by index, so a gap in the keys 0..size-1 yields null.
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is simply the position.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The layout is inflated only when there is no recycled view to reuse.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.left_menu_item, parent, false);
    }
    ((TextView) convertView.findViewById(R.id.left_menu_item_text)).setText(items.get(position).get("item_name"));
    return convertView;
  }
}
