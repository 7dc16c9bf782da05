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

/**
 * Reads and writes favorite state in two tables: the user table holds the favorite rows, and the
 * markers table mirrors a favorite flag per server_id.
 */
public class FavoriteHelper {

	final String tag = "FavoriteHelper";
	Context context;
	SubActivity activity = null;

	/**
	 * Analytics events are sent only when the context is a SubActivity; otherwise activity stays
	 * null and tracking is skipped.
	 */
	public FavoriteHelper(Context c){
		context= c;
		if(c instanceof SubActivity){
			activity = (SubActivity)c;
		}
	}

	/**
	 * @param star      - circle showing the favorites count
	 * @param error     - small circle, shown with the first favorite and
	 *                  hidden when none are left
	 * @param isOffline - if true, the small circle is not shown
	 */
	final void refreshFavoriteCircle(final CircleView star,
	                                 final CircleSmallView error, final boolean isOffline) {

		if (star == null) {
			return;
		}

		int favoriteCount = countFavorites();

		star.setCircleTextWithAnimate("" + favoriteCount);

		// Shown only on reaching exactly one favorite, and only while GONE, since each show raises
		// the margin again from its current value. Counts above one leave the small circle as it
		// is.
		if (favoriteCount == 1 && !isOffline) {// if count==1
			if (error != null) {
				if (error.getVisibility() == View.GONE) {
					error.showCircleWithAnimate();
				}
			}
		} else if (favoriteCount == 0 && error != null) {// if favorites not have
			// Brings star to the front of its parent's drawing order before the small circle is
			// hidden.
			star.bringToFront();
			error.hideCircleWithAnimate();
		}
	}


	/**
	 * Copies the favorite value to every markers-table row with this server_id; the database file
	 * name comes from Settings.
	 */
	private void setFavoriteFlag(String serverId, int value){
		ContentValues cv = new ContentValues();
		cv.put("favorite", value);
		Settings settings = new Settings();
		MarkersTable table = new MarkersTable(context, settings.getDbFileName(context));
		table.update(cv, "server_id=?", new String[]{serverId});
		table.closeDatabase();
	}



	/**
	 * Removes the user-table row first, then clears the flag in the markers table.
	 */
	private void deleteFavorite(final HashMap<String, String> markerMap) {

		String serverId = markerMap.get("server_id");

		DbManager table = new UserTable(context);
		table.delete("server_id=?", new String[]{serverId});
		table.closeDatabase();
		setFavoriteFlag(serverId, 0);
	}


	/**
	 * Changes happen only on OK; cancel leaves everything as it was.
	 */
	private void confirmDelete(final HashMap<String, String> map, final View icon, final CircleView star, final CircleSmallView error, final boolean isOffline) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setMessage(context.getString(R.string.default_are_you_sure));
		adb.setPositiveButton(context.getString(R.string.default_ok)

				, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface,
					                    int i) {

						deleteFavorite(map);

						final String serverId = map.get("server_id");
						// Runs after the delete, so the icon reads the new state and shows the
						// not-in-favorites look.
						updateFavoriteIcon(serverId, icon, null, null);

						refreshFavoriteCircle(star, error, isOffline);
					}
				});

		adb.setNegativeButton(
				context.getString(R.string.default_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface,
					                    int i) {

					}
				});

		adb.show();

	}


	final void insertFavorite(final HashMap<String, String> markerMap) {
		//запись в бд
		String serverId = markerMap.get("server_id");

		// Every entry of the map becomes a string column.
		ContentValues values = new ContentValues();
		for (HashMap.Entry<String, String> entry : markerMap.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
		}

		// Overrides any favorite value taken from the map.
		values.put("favorite", 1);

		// These keys are dropped so they are not inserted into the user table.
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

		setFavoriteFlag(serverId, 1);

	}

	/**
	 * Only the favorite column is set to 1; the other columns of the existing row keep their
	 * values.
	 */
	final void updateFavorite(final HashMap<String, String> markerMap) {
		//обновление в бд
		String serverId = markerMap.get("server_id");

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

	protected int countFavorites() {
		UserTable table = new UserTable(context);
		// Creates the table before selecting so counting works before any favorite has been
		// stored.
		table.createTableIfNotExists();
		int count = table.select(new String[]{"id"},
				"favorite=?", new String[]{"1"})
				.size();
		table.closeDatabase();
		return count;
	}

	/*
	 * errors: 0 - no errors. This point in fav. 1 - no errors. This point not
	 * in fav. 2 - error. This point not exist
	 */
	public int getFavoriteState(String serverId) {

		int result = 0;
		SparseArray<HashMap<String, String>> points;

		UserTable table = new UserTable(context);

		if (table.isTableExists()) {
			String[] selectedColumns = new String[]{"favorite"};

			String whereFlag = "server_id=?";

			String[] whereArgs = new String[]{serverId};

			Log.d(tag, "server_id= " + serverId);

			points = table.select(selectedColumns, whereFlag, whereArgs);

			table.closeDatabase();
			if (points.size() > 0) {

				HashMap<String, String> map = points.get(0);
				// Any favorite value other than "1" counts as not in favorites (1).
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
	 * @param fav                   - favorite button
	 * @param hashMap               - contains attribute-value pairs.
	 * @param favoriteMap     - map view
	 * @param googleMap             - google map element
	 */
	public void setContactFavoriteClick(final View fav,
	                                    final HashMap<String, String> hashMap,
	                                    final View favoriteMap, final GoogleMap googleMap) {

		final String serverId = hashMap.get("server_id");

		// serverId is captured when the listener is set; the state is read again on every click.
		fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (activity != null) {
					activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "loads", null).build());
				}

				int isInFavorite = getFavoriteState(serverId);

				if (isInFavorite == 0) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "delete press", null).build());
					}

					AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setMessage(context.getString(R.string.default_are_you_sure));
					adb.setPositiveButton(context.getString(R.string.default_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									deleteFavorite(hashMap);
									updateFavoriteIcon(serverId, view, favoriteMap, googleMap);

									// The panel is refreshed only when the context is a
									// BaseMapActivity with a panel controller.
									if (context instanceof BaseMapActivity) {
										if (((BaseMapActivity) context).mapPanelController != null) {
											((BaseMapActivity) context).mapPanelController.refreshPanel();
						    			}
						    		}
								}
							});

					adb.setNegativeButton(
							context.getString(R.string.default_cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialogInterface,
								                    int i) {

								}
							});

					adb.show();
				} else if (isInFavorite == 2) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "insert press", null).build());
					}

					// State 2 means no row yet, so a row is inserted; state 1 means a row exists
					// and only its flag is updated.
					insertFavorite(hashMap);
					updateFavoriteIcon(serverId, view, favoriteMap, googleMap);

				} else {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "update press", null).build());
					}

					updateFavorite(hashMap);
					updateFavoriteIcon(serverId, view, favoriteMap, googleMap);
				}

			}
		});
	}

	public void setMapFavoriteClick(final ImageView fav,
	                                final HashMap<String, String> hashMap, final CircleView star,
	                                final CircleSmallView error, final boolean isOffline) {
		final String serverId = hashMap.get("server_id");

		fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (activity != null) {
					activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "loads", null).build());
				}

				int isInFavorite = getFavoriteState(serverId);

				if (isInFavorite == 0) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "delete press", null).build());
					}

					confirmDelete(hashMap, fav, star, error, isOffline);// он
					// удаляет
					// из
					// фаворитов
					// и
					// вызавает
					// updateFavoriteIcon
				} else if (isInFavorite == 2) {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "insert press", null).build());
					}

					insertFavorite(hashMap);
					updateFavoriteIcon(serverId, fav, null, null);
					// The count is refreshed after the insert, so the circle shows the new total.
					refreshFavoriteCircle(star, error, isOffline);

				} else {
					if (activity != null) {
						activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "update press", null).build());
					}

					updateFavorite(hashMap);
					updateFavoriteIcon(serverId, fav, null, null);
					refreshFavoriteCircle(star, error, isOffline);
				}
			}
		});
	}

	/**
	 * refresh the map markers and the favorite icon
	 */
	public void updateFavoriteIcon(final String serverId,
	                               final View favoriteIcon, final View favoriteMap, GoogleMap googleMap) {
		// When a MapView or googleMap is passed, context must be a BaseMapActivity or the cast
		// throws. The offline branch wins if both are given.
		if (favoriteMap instanceof MapView) {

			((BaseMapActivity) context).loadMapItems();
			((BaseMapActivity) context).offlineMapFragment.removeMarkerLayers();
			((BaseMapActivity) context).offlineMapFragment.loadMarkerLayers();
			((BaseMapActivity) context).offlineMapFragment.redrawLayers();

		} else if (googleMap != null) {

			Log.d(tag, "googleMap!=null");

			((BaseMapActivity) context).loadMapItems();
			((BaseMapActivity) context).onlineMapFragment.reloadMarkers();

		}

		// State is read after the caller's database change, so the icon matches what is stored.
		int isInFavorite = getFavoriteState(serverId);

		// Only ImageView or TextView icons are updated; other views are left unchanged.
		ImageView favoriteImage = (favoriteIcon instanceof ImageView) ? (ImageView) favoriteIcon
				: null;
		TextView favoriteText = (favoriteIcon instanceof TextView) ? (TextView) favoriteIcon
				: null;

		if (isInFavorite == 0) {
			if (favoriteText != null) {
				favoriteText.setText(context.getResources().getString(
						R.string.contact_page_in_favorite));
			} else if (favoriteImage != null) {
				favoriteImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_star_grey600_24dp));
			}
		} else {
			// States 1 and 2 both show the not-in-favorites look.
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
