/*
 * Empty class with no fields or methods, used as the type of GeoObjectCollection's featureMember.
 */
package com.beldario.appid1679.network.address_search;

public class FeatureMember {

}
