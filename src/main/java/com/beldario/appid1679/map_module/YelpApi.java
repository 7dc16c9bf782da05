package com.beldario.appid1679.map_module;

/**
 * Adds no behaviour of its own; everything comes from the superclass.
 */
public class YelpApi extends org.scribe.a.a.b_2 {

	public YelpApi() {
		super();
	}
}
