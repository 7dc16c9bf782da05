/*
 * Shows one product fetched as JSON from the URL passed in the launching intent. onCreate sets the
 * layout and starts the download, and showProduct fills the picture, price fields, title and
 * footer buttons from the parsed object. The footer buttons call back into toggleSection and
 * addToCart. toggleSection fills an overlay panel with the product's parameters or description and
 * shows or hides it. addToCart writes the product into the local orders database unless a row with
 * its ID is already there.
 */
package com.beldario.appid1679.catalog_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.Orders;
import com.beldario.appid1679.helper.ActivityInterface;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyActivity;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.menu.OrderCountView;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Product page. showProduct stores the parsed product in product, and toggleSection and
 * addToCart read product, so they must run only after showProduct.
 */
public class ProductPageActivity extends MyActivity implements ActivityInterface {

	final String tag = "ProductPageActivity";
	
	LinearLayout paramsLayout;
	
	JSONObject product;
	
	@Override
	public void downloadJSON() {
		Intent intent = getIntent();
		// Without a "url" extra the task is created but never executed, so nothing is downloaded.
		String url = intent.getStringExtra("url");
		MyTaskGet task = new MyTaskGet(this, tag);
		if (url != null) {
			task.execute(url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_page);

		downloadJSON();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}

	public void showProduct(Object json) {
		Log.d(tag, "loadMyView");

		product = (JSONObject) json;
		
		//background
		ImageView background = (ImageView) findViewById(R.id.product_page_image);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is configured from this context only while isInited() reports false, so the setup
		// runs once.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

		// The picture is optional: a missing "product_pic" just leaves the background image unset.
		Object image = product.get("product_pic");
		if (image != null) {
			imageLoader.displayImage(image.toString(), background, options);	
		}		

		//bottom panel
		LinearLayout bottom_panel = (LinearLayout)findViewById(R.id.product_page_bottom_footer);
		bottom_panel.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		// Each button entry must carry non-null "name", "icon" and "type" values, since all three
		// go through toString. An entry's icon may be an empty string, which makes the button fall
		// back to a built-in drawable.
		JSONArray buttons = (JSONArray)product.get("product_buttons");
		
		if (buttons != null) {
			for (int i=0; i<buttons.size(); i++) {
				JSONObject item = (JSONObject)buttons.get(i);	

				ProductButtonView button = new ProductButtonView(this, item.get("name").toString(), item.get("icon").toString(), item.get("type").toString());
				bottom_panel.addView(button);
		
			}
		}
		
		//	paramsLayout
		paramsLayout = (LinearLayout)findViewById(R.id.product_page_params);
		// The overlay starts hidden, so the first toggleSection call is the one that shows it.
		paramsLayout.setVisibility(View.GONE);
		paramsLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));

		TextView textView = (TextView)findViewById(R.id.product_page_title);
		TextView priceView = (TextView)findViewById(R.id.product_page_price);
		TextView specialPriceView = (TextView)findViewById(R.id.product_page_special_price);
		LinearLayout line = (LinearLayout)findViewById(R.id.product_page_line);

		Object special_price = product.get("product_special_price");

		ColorsManager colorsManager = new ColorsManager(this);

		// When a special price exists, the line and special-price views are not made visible here,
		// so they keep the visibility the layout gives them.
		if (special_price == null || special_price.toString().equals(""))
		{
			line.setVisibility(View.GONE);
			specialPriceView.setVisibility(View.GONE);
		}
		else
		{
			line.setBackgroundColor(Color.RED);
			specialPriceView.setTextColor(Color.argb(125, 255, 255, 255));
			specialPriceView.setBackgroundColor(colorsManager.getTitleColor());
			specialPriceView.setText(special_price.toString());
		}

		Object price = product.get("product_price");
		// A missing price and an empty one are treated alike: both hide the price view.
		String priceText = "";
		if (price != null) {
			priceText = price.toString();
		}
		
		if (priceText.equals(""))
		{
			priceView.setVisibility(View.GONE);
		}
		else
		{
			priceView.setTextColor(Color.argb(125, 255, 255, 255));
			priceView.setBackgroundColor(colorsManager.getTitleColor());
			priceView.setText(priceText);
		}

		textView.setTextColor(Color.argb(125, 255, 255, 255));
		textView.setBackgroundColor(colorsManager.getTitleColor());

		Object name = product.get("product_name");
		if (name!=null) {
			textView.setText(name.toString());
		}

	}

	public void toggleSection(String section) {

		// Each known section clears and refills the panel before visibility flips, so the content
		// always matches the last section asked for. For example, tapping info on a hidden panel
		// fills and shows it. Tapping description next replaces the content and hides the panel.
		// Tapping description again refills it and shows it.
		if (section.equals("product_info"))
		{
			paramsLayout.removeAllViews();
			
			JSONArray product_parameters = (JSONArray) product.get("product_parameters");
			// The product must contain "product_parameters", and each entry needs a non-null
			// "title". Every entry gets its own ScrollView, with 10 dip side padding and 5 dip
			// vertical padding.
			for (int i=0; i<product_parameters.size(); i++) {
				JSONObject item = (JSONObject) product_parameters.get(i);
				
				ScrollView scrollView = new ScrollView(this);
				scrollView.setScrollbarFadingEnabled(false);
				TextView textView = new TextView(this);
				textView.setText(item.get("title").toString());
				textView.setTextColor(Color.WHITE);
				int padding = (int) Helper.dipToPixels(this, 10);
				textView.setPadding(padding, padding / 2, padding, padding / 2);
				scrollView.addView(textView);

				paramsLayout.addView(scrollView);
			}
			
			
		}

		if (section.equals("product_description"))
		{
			paramsLayout.removeAllViews();

			ScrollView scrollView = new ScrollView(this);
			scrollView.setScrollbarFadingEnabled(false);
			TextView textView = new TextView(this);
			textView.setText(product.get("product_text").toString());
			textView.setTextColor(Color.WHITE);
			
			int padding = (int) Helper.dipToPixels(this, 10);
			
			textView.setPadding(padding, padding, padding, padding);
			
			scrollView.addView(textView);
			
			paramsLayout.addView(scrollView);
		}

		// Visibility flips for any section string, including one matched by neither branch above.
		if (paramsLayout.getVisibility() == View.GONE)
		{
			paramsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			paramsLayout.setVisibility(View.GONE);
		}		
	}
	
	private boolean isInCart(String id) {

		Settings settings = new Settings();
		Orders db = new Orders(this, settings.getDbFileName(this));

		String where = "product_id=?";
		String[] params = {id};

		// Any matching row means the product is already in the cart. Only the product_id column is
		// fetched, since just the row count matters.
		return db.select(new String[]{"product_id"}, where, params).size() > 0;
	}	
	
	public void addToCart() {
		// product_id, product_name, product_price and product_pic must all be non-null in the
		// product, since each is converted with toString.
		if (isInCart(product.get("product_id").toString()) == false) {

			Settings settings = new Settings();
			DbManager db = new Orders(this, settings.getDbFileName(this));
			ContentValues values = new ContentValues();

			values.put("product_id", product.get("product_id").toString());
			values.put("product_name", product.get("product_name").toString());
			values.put("price", product.get("product_price").toString());
			// Adding the same product again is refused by the check above, so the amount stays 1
			// here rather than being incremented.
			values.put("amount", 1);
			values.put("sent", 0);
			values.put("icon_url", product.get("product_pic").toString());
			
			db.insert(values);
			
			
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Товар уже добавлен в корзину!");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			   public void onClick(DialogInterface dialog, int whichButton) {
			   }
			});
			
			alert.show();
		}
		
		// The badge is refreshed after both the insert and the refusal, but only on Honeycomb (API
		// 11) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			OrderCountView.updateBadge(this);
		}
	}


}
