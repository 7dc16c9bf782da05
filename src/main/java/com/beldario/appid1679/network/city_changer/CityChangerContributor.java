/*
 * Declares an empty public class with no fields or methods.
 */
package com.beldario.appid1679.network.city_changer;

public class CityChangerContributor {
}
