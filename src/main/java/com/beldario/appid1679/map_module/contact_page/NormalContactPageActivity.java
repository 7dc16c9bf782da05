package com.beldario.appid1679.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactPageLoader {

	final String tag3 = "NormalContactPageAct";

	/**
	 * The source is picked in this order: markers of mapId when it is non-empty, else the user
	 * contact with itemId, else markers matching serverId.
	 */
	@Override
	protected SparseArray<HashMap<String, String>> loadContacts() {
		Log.d(tag3, "map_id= " + mapId);
		MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
		UserTable userTable = new UserTable(this);

		VersionTable mTable = new VersionTable(this, mainDbFileName);

		// databaseVersion comes from the "sqlite" value of the first VersionTable row. If the
		// table is missing or empty, the field keeps its earlier value, which starts at 0.
		if (mTable.isTableExists()) {
			SparseArray<HashMap<String, String>> temp = mTable
					.select(new String[] { "sqlite" });

			if (temp != null && temp.size() != 0) {
				HashMap<String, String> temp2 = temp.get(0);
				databaseVersion = Integer.valueOf(temp2.get("sqlite"));
			}

		}
		mTable.closeDatabase();

		String[] columns2 = new String[] { "latitude",
				"longitude", "name",
				"icon_url", "server_id",
				"more_info_url", "favorite",
				"id", "map_id", "author",
				"gallery_author", "gallery",
				"user_point", "address",
				"description" };

		// From version 2 on, 8 extra columns are added after the 15 base ones, for 23 in total.
		// Only the map_id query uses them.
		if (databaseVersion > 1) {
			String[] columnsTwo = new String[] { "tel_ext",
					"website", "email",
					"opening_hours", "descriptionAuthor",
					"descriptionUrl", "ratingPlus",
					"ratingMinus" };
			int mainColumnsCount = columns2.length;
			int additionalColumnsCount = columnsTwo.length;
			int allColumnsCount = mainColumnsCount + additionalColumnsCount;
			String[] mainTemp = new String[allColumnsCount];

			System.arraycopy(columns2, 0, mainTemp, 0, mainColumnsCount);
			System.arraycopy(columnsTwo, 0, mainTemp, mainColumnsCount,
					additionalColumnsCount);
			columns2 = mainTemp;
		}

		SparseArray<HashMap<String, String>> data = null;
		// The user-table and server_id lookups always use the 15 base columns.
		String[] columnsOld = new String[] { "latitude",
				"longitude", "name",
				"icon_url", "server_id",
				"more_info_url", "favorite",
				"id", "map_id", "author",
				"gallery_author", "gallery",
				"user_point", "address",
				"description" };

		if (mapId != null && !mapId.equals("")) {
			data = markersTable.select(columns2, "map_id=?",
					new String[] { mapId }, null, null, "id", null);

		} else {
			// An itemId of -1 means there is no local id, so the lookup goes by server_id instead.
			if (itemId != -1) {
				data = userTable
						.select(columnsOld, "id=?",
								new String[] { String.valueOf(itemId) }, null,
								null, "id", null);

			} else {
				Log.d(tag3, "server id = " + serverId);
				data = markersTable.select(columnsOld,
						"server_id=?",
						new String[] { serverId }, null, null, "id",
						null);

			}
		}

		markersTable.closeDatabase();
		userTable.closeDatabase();

		Log.d(tag3, "data.size= " + data.size());

		return data;

	}

	@Override
	public void setActionBarTitle() {
	}

}
