package com.beldario.appid1679.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1679.database.RoutePointsTable;

import java.util.HashMap;

public class RouteContactActivity extends ContactPageLoader {

	@Override
	public void setActionBarTitle() {

	}

	
	/**
	 * Loads all points whose map_id matches mapId, with every user column.
	 */
	@Override
	protected SparseArray<HashMap<String, String>> loadContacts() {
		RoutePointsTable routePointsTable = new RoutePointsTable(this);
		SparseArray<HashMap<String, String>> data = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[] {mapId});
		routePointsTable.closeDatabase();
		return data;
		
	}
}
