/*
 * Builds one footer button for the product page: a vertical, centred layout of a 40 dip icon over
 * a 12 sp white label, sized 85 by 50 dip. The icon is loaded from the given URL through the
 * shared ImageLoader. When no URL is given, a built-in drawable is chosen by type instead. A tap
 * dispatches on the same type string, either back to the hosting ProductPageActivity or to
 * IntentChooser.
 */
package com.beldario.appid1679.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.Helper;

public class ProductButtonView extends LinearLayout {
	
	final String tag = "ProductPageBottomButton";
	
	public ProductButtonView(final Context context, String name, String icon, final String type) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(
				(int)Helper.dipToPixels(context, 85), (int)Helper.dipToPixels(context, 50)));

		ImageView iconView = new ImageView(context);


		if (icon != null && !icon.equals("")) {
			
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}

			imageLoader.displayImage(icon, iconView, new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build());
			

		}
		else
		{
			// Only four type values have a fallback drawable, so any other type with no icon URL
			// leaves the icon view empty. type must not be null, since equals is called on it.
			if (type.equals("product_info"))
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));

			if (type.equals("product_description"))
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));

			if (type.equals("make_call"))
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));

			if (type.equals("busket"))
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
		}
		
		int iconSize = (int)Helper.dipToPixels(context, 40);
		
		// Weight 1 lets the icon take whatever height of the 50 dip button is left after the
		// label.
		addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize, 1));
		
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText(name);
		textView.setTextSize(12);
		textView.setTextColor(Color.WHITE);
		
		addView(textView);


		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// For the section and cart types the context is cast to ProductPageActivity, so
				// the button must be created with that activity as its context. "make_call" asks
				// IntentChooser for a call with no data.
				if (type.equals("product_info"))
					((ProductPageActivity)context).toggleSection(type);
				
				if (type.equals("product_description"))
					((ProductPageActivity)context).toggleSection(type);
				
				if (type.equals("make_call"))
					new IntentChooser(context, "call", null, "");
				
				if (type.equals("busket"))
					((ProductPageActivity)context).addToCart();

				Log.d(tag, "type= " + type);
			}
		};

		setOnClickListener(listener);
		
		

		
	}

}
