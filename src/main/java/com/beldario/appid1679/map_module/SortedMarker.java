package com.beldario.appid1679.map_module;

import java.util.HashMap;

/**
 * Marker data with its distance. compareTo orders by name or distance, both descending.
 */
public class SortedMarker implements Comparable {
	public HashMap<String, String> data;
	public float distance = 0;
	/**
	 * Static, so one mode applies to every instance. 1 means by name, any other value by distance.
	 */
	public static int sortMode = 0;
	private boolean pinned = false;
	final String logTag = "MarkersSorted";
	
	public SortedMarker(HashMap<String, String> item, float distance, boolean isPin) {
		data = item;
		this.distance = distance;
		pinned = isPin;
	}

	@Override
	public int compareTo(Object object) {
		SortedMarker other = (SortedMarker) object;
		// A pinned marker compares greater than an unpinned one; two of a kind go by the sort mode.
		if (pinned != other.pinned) {
			return pinned ? 1 : -1;
		} else 
		if (sortMode == 1 && other.data.get("name") != null && data.get("name") != null) {
			return other.data.get("name").compareToIgnoreCase(data.get("name"));
		} else {
			return Float.compare(other.distance, distance);
		}
	}

}
