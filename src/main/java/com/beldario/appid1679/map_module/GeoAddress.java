package com.beldario.appid1679.map_module;

/**
 * An address found by an online geocoder. Coordinates are 0 when the geocoder gave none.
 */
public class GeoAddress {
  private String address;
  private double latitude;
  private double longitude;

  public void setAddress(String address) { this.address = address; }
  public String getAddress() { return address; }
  public double getLatitude() { return latitude; }
  public void setLatitude(double latitude) { this.latitude = latitude; }
  public double getLongitude() { return longitude; }
  public void setLongitude(double longitude) { this.longitude = longitude; }
}
