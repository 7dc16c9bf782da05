/*
 * Holds one GeoObjectCollection behind a getter and setter; the field reuses its type's name,
 * resolved by context.
 */
package com.beldario.appid1679.network.address_search;

public class Response {
    private GeoObjectCollection GeoObjectCollection;

    public GeoObjectCollection getGeoObjectCollection() {
        return this.GeoObjectCollection;
    }
    public void setGeoObjectCollection(GeoObjectCollection geoObjectCollection) {
        this.GeoObjectCollection = geoObjectCollection;
    }
}
