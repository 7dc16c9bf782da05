/*
 * Fills the contact pager with the route points whose map_id equals the intent's map_id, using
 * RoutePointsTable.allUserColumns. userPointId maps a page back to a user-table row by matching
 * the page's server_id.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.UserTable;

import java.util.HashMap;

public class RouteContactActivity extends ContactPageLoader {

	@Override
	public void setActionBarTitle() {

	}

	
	@Override
	protected SparseArray<HashMap<String, String>> loadContacts() {
		RoutePointsTable routePointsTable = new RoutePointsTable(this);
		SparseArray<HashMap<String, String>> data = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[] {mapId});
		routePointsTable.closeDatabase();
		return data;
		
	}

	/** The day keeps a copy of the user's point under its own id; the point itself is found by server_id. */
	String userPointId(int position) {
		UserTable userTable = new UserTable(this);
		SparseArray<HashMap<String, String>> rows = userTable.select(new String[] {"id"}, "server_id=?", new String[] {points[position].data.get("server_id")});
		userTable.closeDatabase();
		// Null when no user row has that server_id. With several matches, the first row's id is
		// used.
		return rows.size() > 0 ? rows.get(0).get("id") : null;
	}
}
