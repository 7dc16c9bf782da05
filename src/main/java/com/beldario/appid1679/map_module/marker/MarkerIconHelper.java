/*
 * Chooses and draws the marker icon for one row of marker data, picking the style from the kind of
 * activity the context is. A RouteMapActivity gets a circle numbered with the point's order in its
 * route. Favorite maps and favorite route maps get a circle labelled with the route's name, and
 * any other context gets a favorite, recommended or normal pin. Both kinds of circle are drawn by
 * createTextMarker, and they fall back to a favorite or normal pin when their database lookups
 * find nothing. getMarkerBitmap turns the chosen drawable into a bitmap.
 */
package com.beldario.appid1679.map_module.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.map_module.FavoriteMapActivity;
import com.beldario.appid1679.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1679.map_module.route.RouteMapActivity;

import java.util.HashMap;

public class MarkerIconHelper {

	Context context;
	final String tag = "MarkerIconHelper";
	ColorsManager colorsManager;

	public MarkerIconHelper(Context context) {
		this.context = context;
		colorsManager = new ColorsManager(context);
	}

	/**
	 * Reuses the bitmap of a BitmapDrawable. Any other drawable is rendered onto a new ARGB bitmap
	 * of its intrinsic size, which must have positive width and height.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	private Drawable getDrawable(int resourceId) {
		return context.getResources().getDrawable(resourceId);
	}

	/**
	 * Draws a filled circle in the title color on a square bitmap and centers white text on it,
	 * painted at 18 pixels. A null text draws an empty circle.
	 */
	private Drawable createTextMarker(String text, int widthDP, int textSizeDP) {
		if (text == null)
			text = "";
		float widthPixels = Helper.dipToPixels(context, widthDP);
		// The height also uses widthDP, so the bitmap is square.
		float heightPixels = Helper.dipToPixels(context, widthDP);
		float baselineOffsetPixels = Helper.dipToPixels(context, 3);

		Bitmap bitmap = Bitmap.createBitmap((int) widthPixels,
				(int) heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setColor(colorsManager.getTitleColor());
		paintCircle.setStyle(Paint.Style.FILL);
		// Center and radius both use half the width, so the circle touches all four edges.
		canvas.drawCircle((int) widthPixels / 2f, (int) widthPixels / 2f, (int) widthPixels / 2f,
				paintCircle);

		Paint paintText = new Paint();
		paintText.setColor(Color.WHITE);
		paintText.setAntiAlias(true);
		paintText.setTextSize(18);
		paintText.setTextAlign(Paint.Align.CENTER);

		// With center alignment, x is the horizontal middle, and y places the baseline 3 dp below
		// the vertical middle.
		canvas.drawText(text, (int) widthPixels / 2f, (int) heightPixels / 2f
				+ (int) baselineOffsetPixels, paintText);

		return new BitmapDrawable(context
				.getResources(), bitmap);
	}
	
	/**
	 * Missing or non-numeric favorite and recommended values count as 0. Favorite wins over
	 * recommended, so a row with both set to 1 gets the favorite pin.
	 */
	private Drawable createDefaultMarker(HashMap<String, String> markerData) {
		int isFavorite = 0;
		int isRecommended = 0;

		Object favorite = markerData.get("favorite");
		Object recommended = markerData.get("recommended");

		if (favorite != null) {
			try {
				isFavorite = Integer.parseInt(favorite.toString());
			} catch (Exception e) {

			}
		}
		
		if (recommended != null) {
			try {
				isRecommended = Integer.parseInt(recommended.toString());
			} catch (Exception e) {

			}
		}

		if (isFavorite == 1)
			return getDrawable(R.drawable.favorite_pin);
		else if (isRecommended == 1)
			return getDrawable(R.drawable.icon_map_recommended);
		else
			return getDrawable(R.drawable.normal_pin);
	}
	
	/**
	 * Labels the marker with the upper-cased name of its route, found via server_id to map_id to
	 * route id. Without a server_id, a matching point or its route row, a favorite or normal pin is
	 * returned.
	 */
	private Drawable createRouteMarker(HashMap<String, String> markerData) {
		int isFavorite = 0;

		Object favorite = markerData.get("favorite");
		Object serverId = markerData.get("server_id");
		Drawable drawable = null;
		if (favorite != null) {
			try {
				isFavorite = Integer.parseInt(favorite.toString());
			} catch (Exception e) {

			}
		}
		
		RoutePointsTable routePointsTable = new RoutePointsTable(context);
		// Makes sure the table exists before it is queried.
		routePointsTable.createTableIfNotExists();

		if (serverId != null) {
			
			SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[] {"map_id"}, "server_id=?", new String[] {serverId.toString()});
			routePointsTable.closeDatabase();
			
			if (points.size() > 0) {
				
				HashMap<String, String> point = points.get(0);
				
				RouteTable routeTable = new RouteTable(context);
				String column = "id=?";
				String routeId = point.get("map_id");
				
				SparseArray<HashMap<String, String>> routes = routeTable.select(new String[] {"name"}, column, new String[] {routeId});
				routeTable.closeDatabase();
				
				
				if (routes.size() > 0) {
					String text =  routes.get(0).get("name").toUpperCase();

					// Route names get a 36 dp circle, wider than the 26 dp order circles.
					drawable = createTextMarker(text,36,26);
				}
			}
		}

		
		if (drawable == null) {
			if (isFavorite == 1)
				return getDrawable(R.drawable.favorite_pin);
			else
				return getDrawable(R.drawable.normal_pin);
		} else
			return drawable;
	}
	
	/**
	 * Numbers the marker by the point's my_order within the route named by the marker's map_id,
	 * counted from 1: my_order 0 shows "1" and 4 shows "5". A non-numeric my_order is read as 0
	 * and shows "1". No matching row, or a missing server_id or map_id, falls back to the favorite
	 * or normal pin.
	 */
	private Drawable createRouteOrderMarker(HashMap<String, String> markerData) {
		int isFavorite = 0;

		Object favorite = markerData.get("favorite");
		Object serverId = markerData.get("server_id");
		Object mapId = markerData.get("map_id");
		Drawable drawable = null;
		if (favorite != null) {
			try {
				isFavorite = Integer.parseInt(favorite.toString());
			} catch (Exception e) {

			}
		}
		
		RoutePointsTable routePointsTable = new RoutePointsTable(context);

		if (serverId != null && mapId != null) {
			
			SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[] {"my_order"}, "server_id=? AND map_id=?", new String[] {serverId.toString(),mapId.toString()});
			

			if (points.size() > 0) {
				
				HashMap<String, String> point = points.get(0);
				Log.d(tag, "My order= " + point.get("my_order"));
				int orderInRouteInt = 0;
				
				try {
					orderInRouteInt = Integer.parseInt(point.get("my_order"));
				}
				catch(Exception e) {
				}
				
				orderInRouteInt++;

				drawable = createTextMarker("" + orderInRouteInt,26,26);
			}
		}
		
		// Closed on every path, whether or not a query ran.
		routePointsTable.closeDatabase();
		if (drawable == null) {
			if (isFavorite == 1)
				return getDrawable(R.drawable.favorite_pin);
			else
				return getDrawable(R.drawable.normal_pin);
		} else
			return drawable;
	}

	/**
	 * Dispatches on the runtime class of the context given to the constructor. RouteMapActivity is
	 * tested first, and any other context gets the default pins.
	 */
	public Drawable getMarkerDrawable(HashMap<String, String> markerData) {
		
		if (context instanceof RouteMapActivity) {
			return createRouteOrderMarker(markerData);
		}
		else if (context instanceof FavoriteRouteMapActivity || context instanceof FavoriteMapActivity) {
			return createRouteMarker(markerData);
		}
		else {
			return createDefaultMarker(markerData);
		}

	}

	public Bitmap getMarkerBitmap(HashMap<String, String> markerData) {

		return drawableToBitmap(getMarkerDrawable(markerData));

	}

}
