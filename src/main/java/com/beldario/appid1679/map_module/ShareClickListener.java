/*
 * Shares a marker as plain text through the system send intent. The text is the name followed by
 * the coordinates, so "Cafe" at 52.1, 4.3 becomes "Cafe (52.1, 4.3)", and the adapter's context
 * starts the chooser.
 */
package com.beldario.appid1679.map_module;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

class ShareClickListener implements android.view.View.OnClickListener {

	final HashMap item;
	final  MarkersAdapter adapter;
	
	ShareClickListener(MarkersAdapter adapter, HashMap item) {
		this.adapter = adapter;
		this.item = item;		
	}
	@Override
	public void onClick(View view) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, item.get("name") + " (" +item.get("latitude") + ", " +item.get("longitude")+ ")");
		sendIntent.setType("text/plain");
		adapter.context.startActivity(sendIntent);	}

}
