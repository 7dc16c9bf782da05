/*
 * A mutable holder with no logic: each field is set through its setter and read back unchanged,
 * and unset fields stay null, 0 or false.
 */
package com.beldario.appid1679.map_module;

/**
 * One entry of the main map's search: a map, a place, an address or a history row.
 * Coordinates are 0 when unknown.
 */
public class MapPoint {
  private String name;
  private String address;
  /**
   * Kept as strings, like the server_id and map_id values of the place rows the map screens read.
   */
  private String serverId;
  private String mapId;
  private double latitude;
  private double longitude;
  /**
   * False unless setHistory(true) is called.
   */
  private boolean history;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getAddress() { return address; }
  public void setAddress(String address) { this.address = address; }
  public String getServerId() { return serverId; }
  public void setServerId(String serverId) { this.serverId = serverId; }
  public String getMapId() { return mapId; }
  public void setMapId(String mapId) { this.mapId = mapId; }
  public double getLatitude() { return latitude; }
  public void setLatitude(double latitude) { this.latitude = latitude; }
  public double getLongitude() { return longitude; }
  public void setLongitude(double longitude) { this.longitude = longitude; }
  public boolean isHistory() { return history; }
  public void setHistory(boolean history) { this.history = history; }
}
