/*
 * Backs a settings list in which only row 0, the map type, gets its title, subtitle and click
 * listener here. The subtitle and the dialog both read "map_setting_type_user" from
 * MyPreferencesManager. A choice in the dialog writes that value and calls notifyDataSetChanged,
 * so getView rebuilds the row from the new preference.
 */
package com.beldario.appid1679.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;

public class MapSettingsAdapter extends BaseAdapter
{
Context context;
String[] items;
MyPreferencesManager preferences; 

public MapSettingsAdapter(Context context, String[] items) 
{
	this.context = context;
	this.items=items;
	preferences = new MyPreferencesManager(this.context);
}

@Override
public int getCount() 
{
	return items.length;
}

/**
 * getItem and getItemId return placeholders, so item data can be read only from the items array.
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
public View getView(int position, View convertView, ViewGroup parent) 
{
	LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	if (convertView==null)
	{
		convertView = inflater.inflate(R.layout.map_settings_item, null);
	}
	TextView heading = (TextView) convertView.findViewById(R.id.map_settings_item_title);
	TextView subheading = (TextView) convertView.findViewById(R.id.map_settings_item_subtitle);
	
	switch (position) {
	case 0:
		// 1 means raster and 2 means vector as chosen by the user; any other value falls back to
		// map_setting_type_server, where 0 means raster and anything else means vector.
		int userSetting = preferences.loadIntPreferences("map_setting_type_user");
		if (userSetting==1)
		{
			subheading.setText(context.getString(R.string.map_settings_type_raster));
		}else if (userSetting==2) {
			subheading.setText(context.getString(R.string.map_settings_type_vector));
		}else if (preferences.loadIntPreferences("map_setting_type_server")==0) {
			subheading.setText(context.getString(R.string.map_settings_type_raster));
		}else {
			subheading.setText(context.getString(R.string.map_settings_type_vector));
		}
		heading.setText(items[position]);
		
		// Captured at each bind, so the dialog's checked item changes only after
		// notifyDataSetChanged rebinds the row.
		final int currentSetting = userSetting;
		convertView.setOnClickListener(new View.OnClickListener() 
		{
				@Override
			public void onClick(View view) 
			{
					AlertDialog.Builder mapTypeList = new AlertDialog.Builder(context);
					mapTypeList.setTitle(items[0]);
					String[] mapTypes = {context.getString(R.string.map_settings_type_raster),context.getString(R.string.map_settings_type_vector)};
					
					// The checked index is the setting minus one: 1 checks raster, 2 checks
					// vector, and an unset 0 gives -1, which leaves no item checked.
					mapTypeList.setSingleChoiceItems (mapTypes, currentSetting-1, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							// The choice is saved as soon as it is tapped, not on OK, and the list is
							// refreshed so the subtitle and the row's captured choice are reloaded.
							Log.d("","i= "+which);
							if (which==0)
							{
								  preferences.saveIntPreferences("map_setting_type_user",1);
							}else if (which==1)
							{
								  preferences.saveIntPreferences("map_setting_type_user", 2);
							}
							notifyDataSetChanged();
						}

					});
					// OK only refreshes the list again, because the choice is already saved.
					mapTypeList.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							notifyDataSetChanged();
						}}); 
					
					mapTypeList.show();
				}
		});
		break;
	default:
		break;
	}
	
	return convertView;
}

}
