/*
 * Slides a LinearLayout up out of view while the list scrolls down and back when it scrolls up,
 * judging direction from changes in the first visible item. Each slide is a 200 ms
 * TranslateAnimation whose end handler replaces the animated offset with a real top margin.
 * isHidden keeps a slide from starting twice in the same direction. The container's layout params
 * must be RelativeLayout.LayoutParams, or the casts throw.
 */
package com.beldario.appid1679.map_module;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ScrollHideListener implements AbsListView.OnScrollListener
{
LinearLayout container;
final String tag = "ListViewListener";
int lastFirstVisibleItem = 0;
boolean isHidden = false;

public  ScrollHideListener(LinearLayout container)
{
	 this.container = container;
}

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public void hideLayout() 
{
	
	// Moves by -1.0 of the view's own height, which puts it fully above its resting place.
	Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
	animation.setDuration(200);
	animation.setFillAfter(true);
	animation.setFillEnabled(true);
	container.startAnimation(animation);	
	animation.setAnimationListener(new Animation.AnimationListener() 
	{
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			container.clearAnimation();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
			// The animation only shifted the drawing, so this negative top margin of one height
			// moves the real layout, including its touch area, to match.
			params.setMargins(0, -container.getHeight(), 0, 0);
	        container.setLayoutParams(params);
		}
	});
}

public void showLayout() 
{
		
	// Starts from the hidden margin and moves down one height, back to the resting place.
	Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	animation.setDuration(200);
	animation.setFillAfter(true);
	animation.setFillEnabled(true);
	container.startAnimation(animation);	
	animation.setAnimationListener(new Animation.AnimationListener() 
	{
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			container.clearAnimation();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
	        container.setLayoutParams(params);
		}
	});
	

}


/**
 * Snaps the margin to zero without animation and without touching isHidden.
 */
public void resetLayoutMargins()
{
	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
	params.setMargins(0, 0, 0, 0);
    container.setLayoutParams(params);
}


@Override
public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) 
{
	// For example, a first visible item going from 3 to 4 hides the layout, 4 to 2 shows it, and
	// an unchanged index does nothing.
	if (firstVisibleItem>lastFirstVisibleItem)
	{// исчезновение
		if (isHidden == true)
		{	// уже спрятан
		}else 
		{
			isHidden = true;
			hideLayout();
		}	
	}else if (firstVisibleItem<lastFirstVisibleItem)
	{
		if (isHidden==true)
		{
			isHidden = false;
			showLayout();
		}	
	}
		
	lastFirstVisibleItem = firstVisibleItem;
	
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) 
{
}


}
