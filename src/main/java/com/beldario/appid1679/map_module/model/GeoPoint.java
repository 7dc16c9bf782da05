package com.beldario.appid1679.map_module.model;

/**
 * Plain holder for a coordinate pair and a title; BaseMapActivity keeps a zoom level in the
 * altitude. The setters accept any value without checks.
 */
public class GeoPoint {

	private double latitude;
	private double longitude;
	private String title;
	private int altitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

}
