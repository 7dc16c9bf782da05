/*
 * Lists related apps from a JSON array of objects with name and package fields and shows an
 * installed or not-installed icon on each row. Tapping a row launches the app when it is installed
 * on Jelly Bean or later, and otherwise opens its store page through a market URI.
 */
package com.beldario.appid1679.binder_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.Helper;

public class BinderListAdapter extends BaseAdapter {

    Context context;
    org.json.simple.JSONArray items;

    public BinderListAdapter(Context context, org.json.simple.JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem and getItemId return placeholders; rows read their data straight from items by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, so the text, icon and click listener are all reset below to
        // show the current item.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.binder_listview_item, null);
        // Each element must be a JSONObject with non-null name and package values, otherwise the
        // cast or toString throws.
        final org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(position);
        Log.d("BinderListAdapter", "item= " + item);
        ((TextView) convertView.findViewById(R.id.binder_listview_item_text)).setText(item.get("name").toString());
        ImageView iconView = (ImageView) convertView.findViewById(R.id.binder_listview_item_icon);
        String packageName = item.get("package").toString();
        if (Helper.isPackageInstalled(packageName, context)) {
            iconView.setImageResource(R.drawable.binder_installed);
        } else {
            iconView.setImageResource(R.drawable.binder_not_installed);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks installation at click time from the captured item, since the app may
                // have been installed or removed after the row was drawn.
                String packageName = item.get("package").toString();
                if (Helper.isPackageInstalled(packageName, context)) {
                    // Below Jelly Bean an installed app is still sent to its store page rather
                    // than launched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                    } else {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }

                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
            }
        });
        return convertView;
    }

}
