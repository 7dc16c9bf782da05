/*
 * Holds one GeocoderResponseMetaData; the field reuses its type's name, and Java tells the two
 * apart by context.
 */
package com.beldario.appid1679.network.address_search;

public class MetaDataProperty {
    private GeocoderResponseMetaData GeocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return this.GeocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData GeocoderResponseMetaData) {
        this.GeocoderResponseMetaData = GeocoderResponseMetaData;
    }
}
