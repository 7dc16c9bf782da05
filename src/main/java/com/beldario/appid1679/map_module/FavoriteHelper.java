/*
 * Keeps a place's favorite status in two tables and updates the views that show it. UserTable
 * holds the stored places with a favorite column, and MarkersTable, opened from the Settings file
 * name, gets the same flag through setFavoriteFlag. The click handlers read getFavoriteState at
 * click time and take one of three paths: delete after confirmation (state 0), insert (state 2) or
 * update (state 1). Each path then redraws the button through updateFavoriteIcon and refreshes the
 * count circle or the map panel. Every database operation opens its own table object and closes it
 * afterwards.
 */
package com.beldario.appid1679.map_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;

import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class FavoriteHelper {

	final String tag = "FavoriteHelper";
	Context context;
	/**
	 * Set only when the context is a SubActivity; every analytics send checks it for null first.
	 */
	SubActivity activity = null;

	public FavoriteHelper(Context context){
		this.context= context;
		if(context instanceof SubActivity){
			activity = (SubActivity)context;
		}
	}

	/**
	 * @param favoriteCircle      - circle showing the favorites count
	 * @param favoriteSmallCircle - small circle, shown with the first favorite and
	 *                            hidden when none are left
	 * @param hasRoutes           - if true, the small circle is not shown
	 */
	final void refreshFavoriteCircle(final CircleView favoriteCircle,
	                                 final CircleSmallView favoriteSmallCircle, final boolean hasRoutes) {

		if (favoriteCircle == null) {
			return;
		}

		// The count comes from the user table at this moment, so it already reflects any insert or
		// delete just made.
		int favoriteCount = countFavorites();

		// The count is shown as text through the rotating text setter, e.g. "3".
		favoriteCircle.setCircleTextWithAnimate("" + favoriteCount);

		// The small circle appears only when exactly one favorite exists, there are no routes and
		// it is currently GONE. Going from 1 to 2 favorites leaves it as it is.
		if (favoriteCount == 1 && !hasRoutes) {// if count==1
			if (favoriteSmallCircle != null) {
				if (favoriteSmallCircle.getVisibility() == View.GONE) {
					favoriteSmallCircle.showCircleWithAnimate();
				}
			}
		} else if (favoriteCount == 0 && favoriteSmallCircle != null) {// if favorites not have
			// Brings the count circle to the front of its parent's drawing order before the small
			// circle is hidden.
			favoriteCircle.bringToFront();
			// Runs only when the count is 0; counts above 1 do not change the small circle.
			favoriteSmallCircle.hideCircleWithAnimate();
		}
	}


	/**
	 * Writes favorite=value to every markers-table row whose server_id matches, so the marker data
	 * agrees with the user table.
	 */
	private void setFavoriteFlag(String serverId, int value){
		ContentValues values = new ContentValues();
		values.put("favorite", value);
		Settings settings = new Settings();
		MarkersTable table = new MarkersTable(context, settings.getDbFileName(context));
		table.update(values, "server_id=?", new String[]{serverId});
		table.closeDatabase();
	}



	/**
	 * Removes the whole user-table row rather than clearing its flag, so a place in state 0 goes
	 * to state 2 afterwards. The markers flag is then set to 0.
	 */
	private void deleteFavorite(final HashMap<String, String> markerMap) {

		String serverId = markerMap.get("server_id");

		DbManager table = new UserTable(context);
		table.delete("server_id=?", new String[]{serverId});
		table.closeDatabase();
		setFavoriteFlag(serverId, 0);
	}


	/**
	 * Only the positive button changes anything. It deletes the favorite, redraws the icon with no
	 * map arguments so markers are not reloaded, and then refreshes the count circle. Cancel only
	 * closes the dialog.
	 */
	private void confirmDelete(final HashMap<String, String> map, final View icon, final CircleView favoriteCircle, final CircleSmallView favoriteSmallCircle, final boolean hasRoutes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.default_are_you_sure));
		builder.setPositiveButton(context.getString(R.string.default_ok)

				, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface,
					                    int i) {

						deleteFavorite(map);

						final String serverId = map.get("server_id");
						updateFavoriteIcon(serverId, icon, null, null);

						refreshFavoriteCircle(favoriteCircle, favoriteSmallCircle, hasRoutes);
					}
				});

		builder.setNegativeButton(
				context.getString(R.string.default_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface,
					                    int i) {

					}
				});

		builder.show();

	}


	final void insertFavorite(final HashMap<String, String> markerMap) {
		//запись в бд
		String serverId = markerMap.get("server_id");

		// Every entry of the map becomes a string column.
		ContentValues values = new ContentValues();
		for (HashMap.Entry<String, String> entry : markerMap.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
		}

		// Put after the copy loop, so it replaces any "favorite" string that came in with the map.
		values.put("favorite", 1);

		// These detail keys and the map's id are dropped after copying, so the inserted row
		// carries none of them.
		values.remove("tel_ext");
		values.remove("website");
		values.remove("email");
		values.remove("opening_hours");
		values.remove("descriptionUrl");
		values.remove("descriptionAuthor");
		values.remove("ratingPlus");
		values.remove("ratingMinus");
		values.remove("description");
		values.remove("id");

		DbManager table = new UserTable(context);
		table.insert(values);
		table.closeDatabase();

		// Marks the same server_id in the markers table once the user row exists.
		setFavoriteFlag(serverId, 1);

	}

	final void updateFavorite(final HashMap<String, String> markerMap) {
		//обновление в бд
		String serverId = markerMap.get("server_id");

		// Only the favorite column is written, so the row's other stored fields keep their values.
		ContentValues values = new ContentValues();
		values.put("favorite", 1);

		values.remove("tel_ext");
		values.remove("website");
		values.remove("email");
		values.remove("opening_hours");
		values.remove("descriptionUrl");
		values.remove("descriptionAuthor");
		values.remove("ratingPlus");
		values.remove("ratingMinus");

		DbManager table = new UserTable(context);
		table.update(values, "server_id=?", new String[]{serverId});
		table.closeDatabase();

		setFavoriteFlag(serverId, 1);
	}

	/**
	 * Makes sure the table exists before the select, then counts the rows whose favorite equals
	 * "1" by the size of the result.
	 */
	protected int countFavorites() {
		UserTable table = new UserTable(context);
		table.createTableIfNotExists();
		int count = table.select(new String[]{"id"},
				"favorite=?", new String[]{"1"})
				.size();
		table.closeDatabase();
		return count;
	}

	/*
	 * 0 - this point is in favorites. 1 - this point is stored but not in
	 * favorites. 2 - this point is not stored
	 */
	public int getFavoriteState(String serverId) {

		int result = 0;
		SparseArray<HashMap<String, String>> points;

		UserTable table = new UserTable(context);

		// When the user table does not exist, the state is 2 and no query runs.
		if (table.isTableExists()) {
			String[] selectedColumns = new String[]{"favorite"};

			String where = "server_id=?";

			String[] whereArgs = new String[]{serverId};

			Log.d(tag, "server_id= " + serverId);

			points = table.select(selectedColumns, where, whereArgs);

			table.closeDatabase();
			// With no matching row the state is 2; otherwise the entry under key 0 of the result
			// decides the state.
			if (points.size() > 0) {

				HashMap<String, String> map = points.get(0);
				// A favorite value of "1" gives state 0, and any other value, such as "0", gives
				// state 1.
				result = (map.get("favorite").equals("1")) ? 0 : 1;
			} else {
				result = 2;
			}

		} else {
			// таблица не существует
			result = 2;
		}
		table.closeDatabase();

		return result;
	}

	/**
	 * handle clicks in contact page
	 *
	 * @param favoriteButton - favorite button
	 * @param item           - contains attribute-value pairs.
	 * @param mapView        - map view
	 * @param googleMap      - google map element
	 */
	public void setContactFavoriteClick(final View favoriteButton,
	                                    final HashMap<String, String> item,
	                                    final View mapView, final GoogleMap googleMap) {

		// The server id is captured once, when the listener is set; the state is still read on
		// every click, so repeated clicks move between the states.
		final String serverId = item.get("server_id");

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (activity != null) {
					activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "loads", null).build());
				}

				int favoriteState = getFavoriteState(serverId);

				// In state 0 a confirmation dialog is shown. Confirming deletes the favorite,
				// redraws the icon and markers with this page's map arguments, and refreshes the
				// map panel when the context is a BaseMapActivity with a panel controller.
				if (favoriteState == 0) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "delete press", null).build());
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(context.getString(R.string.default_are_you_sure));
					builder.setPositiveButton(context.getString(R.string.default_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									deleteFavorite(item);
									updateFavoriteIcon(serverId, view, mapView, googleMap);

									if (context instanceof BaseMapActivity) {
										if (((BaseMapActivity) context).mapPanelController != null) {
											((BaseMapActivity) context).mapPanelController.refreshPanel();
						    			}
						    		}
								}
							});

					builder.setNegativeButton(
							context.getString(R.string.default_cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialogInterface,
								                    int i) {

								}
							});

					builder.show();
				} else if (favoriteState == 2) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "insert press", null).build());
					}

					insertFavorite(item);
					updateFavoriteIcon(serverId, view, mapView, googleMap);

				} else {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "update press", null).build());
					}

					updateFavorite(item);
					updateFavoriteIcon(serverId, view, mapView, googleMap);
				}

			}
		});
	}

	/**
	 * Same three-way choice as the contact page. Here deletion goes through confirmDelete, the
	 * icon is redrawn without reloading map markers, and each path refreshes the count circles.
	 */
	public void setMapFavoriteClick(final ImageView favoriteButton,
	                                final HashMap<String, String> item, final CircleView favoriteCircle,
	                                final CircleSmallView favoriteSmallCircle, final boolean hasRoutes) {
		final String serverId = item.get("server_id");

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (activity != null) {
					activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "loads", null).build());
				}

				int favoriteState = getFavoriteState(serverId);

				if (favoriteState == 0) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "delete press", null).build());
					}

					confirmDelete(item, favoriteButton, favoriteCircle, favoriteSmallCircle, hasRoutes);// он
					// удаляет
					// из
					// фаворитов
					// и
					// вызавает
					// updateFavoriteIcon
				} else if (favoriteState == 2) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "insert press", null).build());
					}

					// Inserts first, so the icon and the count both read the new row.
					insertFavorite(item);
					updateFavoriteIcon(serverId, favoriteButton, null, null);
					refreshFavoriteCircle(favoriteCircle, favoriteSmallCircle, hasRoutes);

				} else {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "update press", null).build());
					}

					updateFavorite(item);
					updateFavoriteIcon(serverId, favoriteButton, null, null);
					refreshFavoriteCircle(favoriteCircle, favoriteSmallCircle, hasRoutes);
				}
			}
		});
	}

	/**
	 * refresh the map markers and the favorite icon
	 */
	public void updateFavoriteIcon(final String serverId,
	                               final View favoriteIcon, final View mapView, GoogleMap googleMap) {
		// For an offline MapView, the items are reloaded and the marker layers are removed, loaded
		// and redrawn in that order. For a Google map only the online markers reload. Either
		// branch needs the context to be a BaseMapActivity; with neither map given, only the
		// button changes.
		if (mapView instanceof MapView) {

			((BaseMapActivity) context).loadMapItems();
			((BaseMapActivity) context).offlineMapFragment.removeMarkerLayers();
			((BaseMapActivity) context).offlineMapFragment.loadMarkerLayers();
			((BaseMapActivity) context).offlineMapFragment.redrawLayers();

		} else if (googleMap != null) {

			Log.d(tag, "googleMap!=null");

			((BaseMapActivity) context).loadMapItems();
			((BaseMapActivity) context).onlineMapFragment.reloadMarkers();

		}

		// The state is read after the database change, so the button shows the result of that
		// change.
		int favoriteState = getFavoriteState(serverId);

		// The button may be an ImageView or a TextView; text is checked first, and any other view
		// type is left unchanged.
		ImageView favoriteImage = (favoriteIcon instanceof ImageView) ? (ImageView) favoriteIcon
				: null;
		TextView favoriteText = (favoriteIcon instanceof TextView) ? (TextView) favoriteIcon
				: null;

		// State 0 shows the in-favorite string or the filled star; states 1 and 2 both show the
		// add-to-favorite string or the outline star.
		if (favoriteState == 0) {
			if (favoriteText != null) {
				favoriteText.setText(context.getResources().getString(
						R.string.contact_page_in_favorite));
			} else if (favoriteImage != null) {
				favoriteImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_star_grey600_24dp));
			}
		} else {
			if (favoriteText != null) {
				favoriteText
						.setText(context
								.getResources()
								.getString(
										R.string.contact_page_to_favorite_button));
			} else if (favoriteImage != null) {
				favoriteImage.setImageDrawable(context.getResources()
						.getDrawable(
								R.drawable.ic_star_outline_grey600_24dp));
			}
		}
	}

}
