package com.beldario.appid1679.network.address_search;

/**
 * The GeocoderResponseMetaData block of a Yandex reply; none of its values are read.
 */
public class GeocoderResponseMetaData {
}
