/*
 * Forwards a tap on a list row to MarkersAdapter.onItemSelected with the row's item, so it is
 * returned to the caller or its contact page opens.
 */
package com.beldario.appid1679.map_module;

import android.view.View;

import java.util.HashMap;

class ItemClickListener implements android.view.View.OnClickListener {

	final HashMap item;
	final  MarkersAdapter adapter;
	
	ItemClickListener(MarkersAdapter adapter, HashMap item) {
		this.adapter = adapter;
		this.item = item;		
	}
	@Override
	public void onClick(View view) {
		adapter.onItemSelected(item);
	}

}
