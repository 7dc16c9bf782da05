/*
 * Sorts marker rows for the map list and looks up a marker's map name in the local database.
 * Before sorting, the saved "maplist_sort_type" preference is written into SortedMarker's static
 * sortMode, so every SortedMarker shares that mode. The map name takes two queries: server_id to
 * map_id in the markers table, then map_id to map_name in the map list.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MapHelper
{
  MyPreferencesManager preferences;

  public MapHelper()
  {
  }

  public MapHelper(MyPreferencesManager preferences)
  {
    this.preferences = preferences;
  }

  public SortedMarker[] buildSortedMarkers(Location location, SparseArray<HashMap<String, String>> markers)
  {
	// Stays 0 when no preferences were given; the list fragment saves 0 for sort by distance and 1
	// for sort by name.
	int sortType = 0;
	if (preferences!=null)
	{
		sortType = preferences.loadIntPreferences("maplist_sort_type");
		Log.d("MapHelper","sortType = "+sortType);
	}	
	
    SortedMarker[] sortedMarkers = null;
    if (markers != null)
    {
      int i = 0;

      sortedMarkers = new SortedMarker[markers.size()];
      
      // задаем режим сортировки
      SortedMarker.sortMode = sortType;
      
      // SparseArray.get looks up by key, not by index, so the loop expects the keys to be 0 to
      // size-1.
      while (i < markers.size())
      {
        HashMap<String, String> marker = markers.get(i);
        Location markerLocation = new Location("itemLocation");
        markerLocation.setLatitude(Float.valueOf(marker.get("latitude")).floatValue());
        markerLocation.setLongitude(Float.valueOf(marker.get("longitude")).floatValue());
        float distance = 0.0F;
        if (location != null)
          distance = location.distanceTo(markerLocation) / 1000.0F;
        String recommended = marker.get("recommended");
        boolean isRecommended = false;
        // Only the exact string "1" marks a marker as recommended; a missing key counts as not
        // recommended.
        if (recommended != null)
          isRecommended = marker.get("recommended").equals("1");
        sortedMarkers[i] = new SortedMarker(marker, distance, isRecommended);
        i++;
      }
      // Descending by SortedMarker's own comparison, which depends on the sortMode set above.
      Arrays.sort(sortedMarkers, Collections.reverseOrder());
      Log.d("MapHelper", "markersUnSortedArray = " + sortedMarkers.length);
    }
    return sortedMarkers;
  }

  /**
   * Returns "" when the id is null or empty, no marker matches, its map_id is empty, the map list
   * table is missing or no map matches; otherwise it returns the first map's name. Both databases
   * are closed before returning.
   */
  public String getMapName(Context context, String markerServerId)
  {
	  String mapName = "";

	  String dbFileName = new Settings().getDbFileName(context);
	  MarkersTable markersTable = new MarkersTable(context, dbFileName);
	  if (markerServerId != null && !markerServerId.equals(""))
	  {
		  String[] columns = {"map_id"};
		  String selection = "server_id=?";
		  String[] selectionArgs = {markerServerId};
		  SparseArray<HashMap<String, String>> markers = markersTable.select(columns, selection, selectionArgs);
		  
		  if (markers.size() > 0)
		  {
			  String mapId = markers.get(0).get("map_id");
			  if (!mapId.equals(""))
			  {	// имя карты получаем по map_id
				  MapList mapList = new MapList(context, dbFileName);
				  if (mapList.isTableExists())
				  {
					  columns = new String[]{"map_name"};
					  selection = "map_id=?";
					  selectionArgs = new String[]{mapId };
					  SparseArray<HashMap<String, String>> maps = mapList.select(columns, selection, selectionArgs,null,null,null,null);
					  if (maps.size()>0)
					  {// выбираем единственную карту
						  mapName = maps.get(0).get("map_name");
					  }
				  }else 
				  {
					  mapName = "";
				  }
				  mapList.closeDatabase();  
			  }
		  }
	  }
	  markersTable.closeDatabase();
	  return mapName;
  }
  
  protected double parseLatitude(HashMap<String, String> marker)
  {
    // Stays 0.0 for a null marker, a missing key or text that Double cannot parse; parseLongitude
    // follows the same rule.
    double latitude = 0.0D;
    if (marker != null)
    {
      String value = marker.get("latitude");
      if (value != null)
      {
        try
        {
          latitude = Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
        }
      }
    }
    return latitude;
  }

  protected double parseLongitude(HashMap<String, String> marker)
  {
    double longitude = 0.0D;
    if (marker != null)
    {
      String value = marker.get("longitude");
      if (value != null)
      {
        try
        {
          longitude = Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
        }
      }
    }
    return longitude;
  }
}
