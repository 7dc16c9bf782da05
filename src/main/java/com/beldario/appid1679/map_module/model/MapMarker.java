/*
 * Mutable holder for one marker: coordinates, title, subtitle, icon URL, link and a selected flag,
 * each with a plain getter and setter that does no checks. Nothing is set on construction, so the
 * coordinates start at 0.0, the flag at false and the strings at null.
 */
package com.beldario.appid1679.map_module.model;

public class MapMarker  {
	private double latitude;
	private double longitude;
	private String title;
	private String iconUrl;
	private boolean selected;

	public double getLatitude() {
		return latitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	private String subtitle;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	private String link;

	public String getSubtitle() {
		return subtitle;
	}
	
	public void setLink(String link) {
		this.link = link;
	}

	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getLink() {
		return link;
	}
	
	public boolean isSelected() {
		return selected;
	}

}
