/*
 * Feeds an ExpandableListView with groups of cities. Each group row shows the "groupName" value of
 * a map in groups, with an expand icon. Each child row shows the "cityName" value of the map at
 * the same group and child index in children. The two lists are parallel, so children.get(i) holds
 * the rows under groups.get(i), and getChildrenCount, getChild and getChildView all index children
 * by group position first. Both kinds of row reuse one inflated layout and rebind their text on
 * every call.
 */
package com.beldario.appid1679.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1679.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableAdapter
	    extends BaseExpandableListAdapter {   

		Context context;
		ArrayList<Map<String, String>> groups;
		/**
		 * One list of child maps per group. Its size must be at least groups.size(), or
		 * getChildrenCount throws IndexOutOfBoundsException for the later groups.
		 */
		ArrayList<ArrayList<Map<String, String>>> children;
		ArrayList<Map<String, String>> extras;
		
		public CityExpandableAdapter(Context context, ArrayList<Map<String, String>> groups, ArrayList<ArrayList<Map<String, String>>> children, ArrayList<Map<String, String>> extras) {
	        this.context = context;
	        this.groups = groups;
	        this.children = children;
	        this.extras = extras;
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {         
	        return children.get(groupPosition).get(childPosition);
	    }
	     
	    //get child ID
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {         
	        // The child position is used as the ID, so IDs repeat across groups; for example, the
	        // first city of every group has ID 0.
	        return childPosition;
	    }

	   @Override
	   public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
	                               View convertView, ViewGroup parent) {   
		   
		   // The list recycles rows, so a view is inflated only when none is supplied. The city
		   // text is rebound on every call so a recycled row never keeps an earlier city.
		   if (convertView == null) {
		        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView= li.inflate(R.layout.standart_listview_item, parent, false);
		    }  
		   
		   String city_name = children.get(groupPosition).get(childPosition).get("cityName");
		   TextView textView = (TextView)convertView.findViewById(R.id.standart_listview_item_text);
		   textView.setText(city_name);
		    
		    return convertView;   
	    }   
	    //get child count
	    @Override
	    public int getChildrenCount(int groupPosition) {
	        return children.get(groupPosition).size();
	    }

	    //get Group
	    @Override
	    public Object getGroup(int groupPosition) {
	        return groups.get(groupPosition);   
	    }
	    //get Group count
	    @Override
	    public int getGroupCount() {
	        return groups.size();
	    }
	    //get Group Id
	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	   

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	            ViewGroup parent) {
	    	
	    	if (convertView == null) {
	    		 LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	     convertView= li.inflate(R.layout.standart_listview_item, parent, false);
	    	}
	    	
	    	String group_name = groups.get(groupPosition).get("groupName");
	  	    TextView textView = (TextView)convertView.findViewById(R.id.standart_listview_item_text);
	  	    
	  	    textView.setText(group_name);
	  	    
	  	    ImageView image = (ImageView)convertView.findViewById(R.id.standart_listview_item_icon);
	  	    image.setVisibility(View.VISIBLE);
	  	    
	  	    // The drawable is chosen on every bind because a recycled group row carries the
	  	    // previous group's icon. An expanded group gets the chevron-right drawable and a
	  	    // collapsed one gets the expand-more drawable.
	  	    if (isExpanded) {
	  	    	image.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
	  	    } else {
	  	    	image.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
	  	    }
	  	    
	  	    return convertView;   
	    }

	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }
	    //selected
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	}
