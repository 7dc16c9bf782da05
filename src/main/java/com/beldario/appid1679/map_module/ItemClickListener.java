package com.beldario.appid1679.map_module;

import android.view.View;

import java.util.HashMap;

/**
 * Forwards a tap on the whole row to MarkersAdapter.onItemSelected with its row's item.
 */
class ItemClickListener implements android.view.View.OnClickListener {

	final HashMap item;
	final  MarkersAdapter outer;
	
	ItemClickListener(MarkersAdapter outer, HashMap item) {
		this.outer = outer;
		this.item = item;		
	}
	@Override
	public void onClick(View view) {
		outer.onItemSelected(item);
	}

}
