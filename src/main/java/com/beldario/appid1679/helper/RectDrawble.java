/*
 * A ShapeDrawable built with no shape, filled with the given color.
 */
package com.beldario.appid1679.helper;

import android.graphics.drawable.ShapeDrawable;

public class RectDrawble extends ShapeDrawable{
	
	public RectDrawble(int color) {
		this.getPaint().setColor(color);
	}
}
