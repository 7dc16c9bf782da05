/*
 * Builds a round icon button from the circle_small_view layout and slides it in and out with a
 * bottom-margin animation. The constructor inflates the layout and looks up the circle container
 * and the icon by id. setAttrs then applies the XML icon and fill color. The fill is a state list
 * with a light-blue pressed copy of the circle drawable over the chosen color. Show and hide start
 * a 500 ms animation on the inner circle, but each frame rewrites this view's own bottom margin by
 * up to the converted 80-unit distance.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.appid1679.R;
import com.beldario.appid1679.Styleables;
import com.beldario.appid1679.helper.Helper;

public class CircleSmallView extends RelativeLayout {
	
	/**
	 * Context from the constructor, used for the distance conversion and for loading the circle
	 * drawable and the pressed color.
	 */
	Context context;
	RelativeLayout circle;
	ImageView icon;
	
	/**
	 * Reads two values of the CircleSmallView styleable: index 0 becomes the icon, and index 1 the
	 * fill color, blue when unset. With no attribute set, neither setter runs.
	 */
	private void setAttrs(AttributeSet attrs){
		if(attrs!=null){
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleables.CircleSmallView, 0, 0);
			setIcon(attributes.getDrawable(0));
			setCircleBackGround(attributes.getColor(1, Color.BLUE));
			attributes.recycle();
		}
	}
	
	public void showCircleWithAnimate(){
		Log.d("CircleSmallView", "showCircleWithAnimate");
		
		setVisibility(View.VISIBLE);
		
		final int distance = (int) Helper.dipToPixels(context, 80);
		// The start margin is read once per call, so each show adds the distance to wherever the
		// margin already is; two shows in a row move it twice.
		final int startMargin = ((LayoutParams)getLayoutParams()).bottomMargin;
		
		Animation animation = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		    	LayoutParams lp = (LayoutParams) getLayoutParams();
		    	// With a start margin of 10 and a distance of 160, interpolatedTime 0.5 gives 10 +
		    	// 80 = 90. The cast needs the parent's layout params to be
		    	// RelativeLayout.LayoutParams.
		    	lp.bottomMargin = startMargin + (int)(distance*interpolatedTime);
		    	setLayoutParams(lp);
		    }
		};
		animation.setDuration(500);
		circle.startAnimation(animation);
	}
	
	public void hideCircleWithAnimate(){
		Log.d("CircleSmallView", "showCircleWithAnimate");
		
		// The view is made visible first so the slide is drawn; it becomes GONE only on the frame
		// where interpolatedTime equals exactly 1.
		setVisibility(View.VISIBLE);
		
		final int distance = (int) Helper.dipToPixels(context, 80);
		final int startMargin = ((LayoutParams)getLayoutParams()).bottomMargin;
		
		Animation animation = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		    	LayoutParams lp = (LayoutParams) getLayoutParams();
		    	// Subtracts the same distance that show adds, so a completed show followed by a
		    	// completed hide returns to the first margin.
		    	lp.bottomMargin = startMargin - (int)(distance*interpolatedTime);
		    	setLayoutParams(lp);
		    	if(interpolatedTime==1){
		    		setVisibility(View.GONE);
		    	}
		    }
		};
		animation.setDuration(500);
		circle.startAnimation(animation);
	}
	
	public void setCircleBackGround(int color){
		// mutate() gives this view its own drawable state, so setColor does not recolor other
		// users of the circle resource.
		GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
		if(background!=null){
			background.setColor(color);
			
			// A mutated copy of background, recolored for the pressed state without touching it or
			// the resource.
			GradientDrawable pressedBackground = (GradientDrawable) background.getConstantState().newDrawable().mutate();
			pressedBackground.setColor(context.getResources().getColor(R.color.LightBlue));
			
			StateListDrawable states = new StateListDrawable();
			// The pressed entry is added first because a state list takes the first match, and
			// WILD_CARD matches every state.
			states.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
			states.addState(StateSet.WILD_CARD, background);
			// setBackground exists from API 16 (JELLY_BEAN); older versions use
			// setBackgroundDrawable instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			    circle.setBackground(states);
			} else {
			    circle.setBackgroundDrawable(states);
			}
		}
	}
	
	public void setIcon(Drawable drawable){
		icon.setImageDrawable(drawable);
	}

	/**
	 * Inflation and both lookups must come before setAttrs, whose setters write into circle and
	 * icon.
	 */
	public CircleSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.circle_small_view, this);
		circle = (RelativeLayout) findViewById(R.id.circle);
		icon = (ImageView) findViewById(R.id.icon);
		setAttrs(attrs);
	}

}
