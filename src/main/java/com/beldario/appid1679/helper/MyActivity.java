/*
 * Base activity that gives app screens a shared action bar and a cart menu. onCreate applies a
 * default title when the launching intent carries no title extra. onResume colours the bar from
 * ColorsManager and enables up navigation. onStart and onStop report the screen to EasyTracker.
 * Subclasses that assign mDrawerToggle get configuration changes, state sync and item taps
 * forwarded to it on Honeycomb and later.
 */
package com.beldario.appid1679.helper;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.menu.OrderCountView;

/**
 * On Honeycomb and later, the callbacks below pass through mDrawerToggle when a subclass sets one.
 */
public class MyActivity extends AppCompatActivity {


	Menu menu;

	/**
	 * Null unless a subclass assigns it; every use here checks for null first.
	 */
	protected ActionBarDrawerToggle mDrawerToggle;
	final String LOG_TAG = "MyActivity";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.cart, menu);
		// The cart shows its count badge as an action view, which passes its taps on to the item.
		final MenuItem cart = menu.findItem(R.id.action_menu);
		cart.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(cart);
			}
		});
		OrderCountView.updateBadge(this, cart.getActionView());

		return super.onCreateOptionsMenu(this.menu);
	}

	@Override
	public void onLowMemory() {
		Log.d(LOG_TAG, "onLowMemory");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
		// The drawer toggle gets first chance at the item. Only when it is absent or declines does
		// the item reach the cart case or the superclass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_menu:
				// Constructing IntentChooser launches the busket type at once. The empty title,
				// unlike null, counts as a title to attach.
				new IntentChooser(this, "busket", null, "");
				break;

			default:
				toReturn = super.onOptionsItemSelected(item);
				break;
			}
		}
		return toReturn;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar ab = getSupportActionBar();

		ColorsManager colorsManager = new ColorsManager(this);
		if (ab != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ab.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
				ab.setDisplayHomeAsUpEnabled(true);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Handles only the missing-title case; a non-null title extra is not applied here.
	 */
	public void setActionBarTitle() {
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setTitle(getString(R.string.default_main));
			}
		}
	}

}
