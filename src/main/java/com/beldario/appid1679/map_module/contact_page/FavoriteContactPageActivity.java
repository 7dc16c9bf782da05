/*
 * Fills the contact pager with every user-table row whose favorite column matches "1", selecting
 * the fifteen base contact columns. The database is closed before the rows are returned.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1679.database.UserTable;

import java.util.HashMap;

public class FavoriteContactPageActivity extends ContactPageLoader {

	@Override
	public void setActionBarTitle() {

	}

	@Override
	protected SparseArray<HashMap<String, String>> loadContacts() {
		UserTable userTable = new UserTable(this);
		String where = "favorite=?";
		String[] whereArgs = new String[] { "1" };

		SparseArray<HashMap<String, String>> data = userTable.select(
				new String[] { "latitude", "longitude", "name", "icon_url",
						"server_id", "more_info_url", "favorite", "id",
						"map_id", "author", "gallery_author", "gallery",
						"user_point", "address", "description" }, where,
				whereArgs, null, null, "id", null);
		userTable.closeDatabase();
		return data;
	}
}
