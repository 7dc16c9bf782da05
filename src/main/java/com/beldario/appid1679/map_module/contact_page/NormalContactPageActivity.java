/*
 * Loads contact rows for the pager from the marker or user table, depending on what the intent
 * supplied. It first reads the database version from the version table in mainDbFileName, and a
 * version above 1 widens the column list with eight extra contact fields. A non-empty map_id
 * selects that map's markers with the widened list. Otherwise an id other than -1 selects the user
 * row with that id, and -1 selects markers by server_id; both of these use only the base columns.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactPageLoader {

	final String logTag = "NormalContactPageAct";

	@Override
	protected SparseArray<HashMap<String, String>> loadContacts() {
		Log.d(logTag, "map_id= " + mapId);
		MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
		UserTable userTable = new UserTable(this);

		VersionTable versionTable = new VersionTable(this, mainDbFileName);

		// When the table is absent or empty, databaseVersion keeps its previous value, which is 0
		// on a fresh activity.
		if (versionTable.isTableExists()) {
			SparseArray<HashMap<String, String>> versions = versionTable
					.select(new String[] { "sqlite" });

			if (versions != null && versions.size() != 0) {
				HashMap<String, String> version = versions.get(0);
				// Only the first row's "sqlite" value counts, and Integer.valueOf throws if it is
				// not numeric.
				databaseVersion = Integer.valueOf(version.get("sqlite"));
			}

		}
		versionTable.closeDatabase();

		String[] columns = new String[] { "latitude",
				"longitude", "name",
				"icon_url", "server_id",
				"more_info_url", "favorite",
				"id", "map_id", "author",
				"gallery_author", "gallery",
				"user_point", "address",
				"description" };

		if (databaseVersion > 1) {
			String[] extraColumns = new String[] { "tel_ext",
					"website", "email",
					"opening_hours", "descriptionAuthor",
					"descriptionUrl", "ratingPlus",
					"ratingMinus" };
			// Concatenates the two arrays with the extras last: 15 base plus 8 extra names gives
			// 23 columns.
			int mainColumnsCount = columns.length;
			int additionalColumnsCount = extraColumns.length;
			int allColumnsCount = mainColumnsCount + additionalColumnsCount;
			String[] allColumns = new String[allColumnsCount];

			System.arraycopy(columns, 0, allColumns, 0, mainColumnsCount);
			System.arraycopy(extraColumns, 0, allColumns, mainColumnsCount,
					additionalColumnsCount);
			columns = allColumns;
		}

		SparseArray<HashMap<String, String>> data = null;
		String[] baseColumns = new String[] { "latitude",
				"longitude", "name",
				"icon_url", "server_id",
				"more_info_url", "favorite",
				"id", "map_id", "author",
				"gallery_author", "gallery",
				"user_point", "address",
				"description" };

		if (mapId != null && !mapId.equals("")) {
			data = markersTable.select(columns, "map_id=?",
					new String[] { mapId }, null, null, "id", null);

		} else {
			if (itemId != -1) {
				data = userTable
						.select(baseColumns, "id=?",
								new String[] { String.valueOf(itemId) }, null,
								null, "id", null);

			} else {
				Log.d(logTag, "server id = " + serverId);
				data = markersTable.select(baseColumns,
						"server_id=?",
						new String[] { serverId }, null, null, "id",
						null);

			}
		}

		markersTable.closeDatabase();
		userTable.closeDatabase();

		Log.d(logTag, "data.size= " + data.size());

		return data;

	}

	@Override
	public void setActionBarTitle() {
	}

}
