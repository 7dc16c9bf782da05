/*
 * Binds a JSON array of product objects to list rows that show a title, a price, an optional
 * special price and a remote picture, and opens the product page on tap. Every row needs non-null
 * "title", "price", "special_price", "pic_url" and "item_url" values, since each is converted with
 * toString. Colours come from ColorsManager's title colour. Images come from the shared
 * ImageLoader, which getView initialises on first use.
 */
package com.beldario.appid1679.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CategoriesAdapter extends BaseAdapter {

	final String tag = "CategoriesAdapter";
	
	Context context;
	JSONArray items;
	ImageView imageView;

	public CategoriesAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		Log.d(tag, "array.size()= " + items.size());
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private View convertView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d(tag, "getView");
		
		// The row view is kept in a field, reused from convertView when the list supplies one, and
		// inflated only when none is supplied. A new drawable set and click listener are built on
		// each call, so a recycled row never keeps an old item's click target.
		this.convertView = convertView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (this.convertView == null)
		{		
			this.convertView = inflater.inflate(R.layout.products_listview_item, null);
		}
		
		TextView textView = (TextView)this.convertView.findViewById(R.id.products_listview_title);
		imageView = (ImageView)this.convertView.findViewById(R.id.products_listview_image);
		final RelativeLayout main = (RelativeLayout)this.convertView.findViewById(R.id.products_listview_main);
		
		
		TextView priceView = (TextView)this.convertView.findViewById(R.id.products_listview_price);
		TextView specialPriceView = (TextView)this.convertView.findViewById(R.id.products_listview_special_price);
		LinearLayout line = (LinearLayout)this.convertView.findViewById(R.id.products_listview_line);
		
		// StateListDrawable picks the first state set that matches. The pressed and focused
		// dark-grey shapes are therefore added before the empty set, which matches any state and
		// gives the grey default; adding the empty set first would hide the other two.
		StateListDrawable states = new StateListDrawable();
		ShapeDrawable pressedShape = new ShapeDrawable(new RectShape());
		pressedShape.getPaint().setColor(Color.DKGRAY);
		states.addState(new int[] {android.R.attr.state_pressed},
		pressedShape);
		
		ShapeDrawable focusedShape = new ShapeDrawable(new RectShape());
		focusedShape.getPaint().setColor(Color.DKGRAY);
		states.addState(new int[] {android.R.attr.state_focused},
		focusedShape);
		
		ShapeDrawable defaultShape = new ShapeDrawable(new RectShape());
		defaultShape.getPaint().setColor(Color.GRAY);
		states.addState(new int[] {},
		defaultShape);
		
		main.setBackgroundDrawable(states);

		final JSONObject item = (JSONObject) items.get(position);
		
		ColorsManager colorsManager = new ColorsManager(context);
		
		// An empty special price hides both the special-price text and the line view. Otherwise
		// both are shown: the line in red, and the text in white at alpha 125 out of 255 on the
		// title colour.
		if (item.get("special_price").toString().equals(""))
		{
			line.setVisibility(View.GONE);
			specialPriceView.setVisibility(View.GONE);
		}
		else
		{
			line.setVisibility(View.VISIBLE);
			specialPriceView.setVisibility(View.VISIBLE);
			line.setBackgroundColor(Color.RED);
			specialPriceView.setTextColor(Color.argb(125, 255, 255, 255));
			specialPriceView.setBackgroundColor(colorsManager.getTitleColor());
			specialPriceView.setText(item.get("special_price").toString());
		}
		
		String priceText = item.get("price").toString();
		// Visibility is set in both branches because a recycled row may have hidden the price for
		// an earlier item.
		if (priceText.equals(""))
		{
			priceView.setVisibility(View.GONE);
		}
		else
		{
			priceView.setVisibility(View.VISIBLE);
			priceView.setTextColor(Color.argb(125, 255, 255, 255));
			priceView.setBackgroundColor(colorsManager.getTitleColor());
			priceView.setText(priceText);
		}

		
		textView.setTextColor(Color.argb(125, 255, 255, 255));
		textView.setBackgroundColor(colorsManager.getTitleColor());
		
		
		textView.setText(item.get("title").toString());
		
		//set image

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		// Disk caching lets a row scrolled back into view reload its picture without downloading
		// it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

		imageLoader.displayImage(item.get("pic_url").toString(), imageView, options, new SimpleImageLoadingListener() {
		});
		
		//set click listener
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new IntentChooser(context, "product_page", item.get("item_url").toString(), "");
			}
		};
		main.setOnClickListener(listener);
		
		return this.convertView;
	}

}
