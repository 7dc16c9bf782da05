/*
 * Gesture listener that recognises flings and reports them with a toast. onDown returns true so
 * the GestureDetector keeps tracking the touch and can later deliver onFling. A fling counts only
 * when vertical drift stays within 250 px. It is then taken as an upward swipe if it rises more
 * than 120 px at over 200 px/s vertically; otherwise the same limits are tested horizontally for a
 * left-to-right move.
 */
package com.beldario.appid1679.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

/**
 * Определяет жесты пользователя и реагирует на них.
 * 
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final String LOG_TAG = "MyGestureDetector";
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static Context context;

	public MyGestureDetector(Context cont) {
		context = cont;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		try {
			Log.d(LOG_TAG, "e1.getY()= " + e1.getY());
			Log.d(LOG_TAG, "e2.getY()= " + e2.getY());
			// правильность хода
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// Example: e1.y=500 and e2.y=350 give a drift of 150, within the 250 limit. The 150 px
			// rise exceeds 120, so with |velocityY| over 200 this counts as up.
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				Toast.makeText(context, "UP Swipe", Toast.LENGTH_SHORT).show();
				// слева на право
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Toast.makeText(context, "Down Swipe", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
		// Returns false whatever happens, so the fling is never reported as consumed.
		return false;
	}
}
