/*
 * Builds a round button from the circle_view layout, with an icon and a text label inside a circle
 * container. The container is the target of every animation: vibrate, and a text change wrapped in
 * rotations loaded from anim resources. The constructor inflates the layout, finds the views by id
 * and then applies the XML attributes. The fill uses the same state-list scheme as the small
 * circle: a recolored copy of the circle drawable, with a light-blue copy for the pressed state.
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
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.Styleables;

public class CircleView extends LinearLayout {
	
	Context context;
	RelativeLayout circle;
	TextView text; 
	ImageView icon;
	
	private void startRotate180(){
		Animation rotateAround = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
		circle.startAnimation(rotateAround);
	}
	
	private void startRotate360(){
		Animation rotateAround = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
		circle.startAnimation(rotateAround);
	}
	
	/**
	 * Reads three values of the CircleView styleable: index 0 is the icon, index 1 the fill color
	 * (blue when unset) and index 2 the text color (white when unset).
	 */
	private void setAttrs(AttributeSet attrs){
		if(attrs!=null){
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleables.CircleView, 0, 0);
			setIcon(attributes.getDrawable(0));
			setCircleBackGround(attributes.getColor(1, Color.BLUE));
			setCircleTextColor(attributes.getColor(2, Color.WHITE));
			attributes.recycle();
		}
	}
	
	public void vibrate(){
		Animation vibrate = AnimationUtils.loadAnimation(context, R.anim.vibrate);
		circle.startAnimation(vibrate);
	}
	
	public void setCircleBackGround(int color){
		// mutate() keeps this recoloring local to this view instead of changing the shared circle
		// resource.
		GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
		if(background!=null){
			background.setColor(color);
			
			GradientDrawable pressedBackground = (GradientDrawable) background.getConstantState().newDrawable().mutate();
			pressedBackground.setColor(context.getResources().getColor(R.color.LightBlue));
			
			StateListDrawable states = new StateListDrawable();
			// The pressed state goes before WILD_CARD, because the first matching entry wins and
			// the wildcard matches everything.
			states.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
			states.addState(StateSet.WILD_CARD, background);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			    circle.setBackground(states);
			} else {
			    circle.setBackgroundDrawable(states);
			}
		}
	}
	
	public void setCircleText(String s){
		text.setText(s);
	}
	
	public void setCircleTextColor(int color){
		text.setTextColor(color);
	}
	
	/**
	 * Both rotations start on the same circle within one call, and startAnimation replaces any
	 * animation the view holds, so the 360-degree rotation is the one left running. The text
	 * changes between the two starts.
	 */
	public void setCircleTextWithAnimate(String s){
		startRotate180();
		text.setText(s);
		startRotate360();
	}
	
	public void setIcon(Drawable drawable){
		icon.setImageDrawable(drawable);
	}

	/**
	 * Inflation and the three lookups have to come first, because setAttrs calls setters that use
	 * circle, text and icon.
	 */
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.circle_view, this);
		circle = (RelativeLayout) findViewById(R.id.circle);
		text = (TextView) findViewById(R.id.text);
		icon = (ImageView) findViewById(R.id.icon);
		setAttrs(attrs);
	}

}
