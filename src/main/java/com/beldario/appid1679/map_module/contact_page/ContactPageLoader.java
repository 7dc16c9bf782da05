/*
 * Base activity for a swipeable pager with one contact page per sorted point. onCreate reads
 * map_id, id and server_id from the intent and takes the current location. It asks the subclass
 * for rows through loadContacts, and MapHelper sorts them against that location into points. A
 * ContactPagerAdapter is then attached and the pager jumps to the page whose id or server_id
 * matches the intent. The shared points array is read by the adapter, the click listeners and
 * fetchMoreInfo. The fragments map ties positions to live pages, so onDataLoaded can deliver the
 * extra info that fetchMoreInfo requests through MyTaskGet.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.helper.TipLeftRightActivity;
import com.beldario.appid1679.map_module.MapHelper;
import com.beldario.appid1679.map_module.MyLocationManager;
import com.beldario.appid1679.map_module.SortedMarker;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Base pager activity for contact pages. A subclass loads the rows, MapHelper sorts them against
 * the current location into points, and each contact gets one page.
 */
public abstract class ContactPageLoader extends SubActivity {

	/**
	 * Same text as the tag that fetchMoreInfo passes literally to MyTaskGet.
	 */
	final String tag = "ContactPageActivity";

	public ContactPageFragment fragment;

	String mapId = "", serverId = "";
	/**
	 * -1 in itemId switches the start-page lookup to server_id. databaseVersion is filled in by
	 * subclasses.
	 */
	int itemId = 0, currentPosition = 0, databaseVersion = 0;
	/**
	 * Last result handed to onDataLoaded; it is kept even when no page is there to show it.
	 */
	public Object contactData;
	Location currentLocation = null;
	/**
	 * Held weakly, so onStop checks the referent for null before disconnecting.
	 */
	WeakReference<MyLocationManager> locationHelper;
	/**
	 * Pages currently instantiated by the adapter, keyed by position. Destroyed pages are removed,
	 * so lookups can return null.
	 */
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contactPageView = inflater.inflate(R.layout.contact_page, null, false);
		// Inserted at index 0, ahead of the drawer's existing children.
		mDrawer.addView(contactPageView, 0);

		// getStringExtra yields null when the extra is absent, replacing the "" defaults above.
		mapId = getIntent().getStringExtra("map_id");
		itemId = getIntent().getIntExtra("id", 0);
		serverId = getIntent().getStringExtra("server_id");

		locationHelper = new WeakReference<MyLocationManager>(
				new MyLocationManager(this, tag));
		// Read once here; onActivityResult sorts again with this same location.
		currentLocation = locationHelper.get().getCurrentLocation();
		
		SparseArray<HashMap<String, String>> data = loadContacts();
		

		// The swipe tip is only considered when there are at least two contacts to swipe between.
		if (data != null && data.size() > 1)
			showTipIfNeeded();
		
		MapHelper helper = new MapHelper(myPreferencesManager);
		// points must be built before the adapter is attached, because the page count reads
		// points.length.
		points = helper.buildSortedMarkers(currentLocation, data);

		// With no rows the pager gets no adapter, and viewPager stays null.
		if (data != null && data.size() > 0) {

			viewPager = (ViewPager) findViewById(R.id.contact_page_pager);
			ContactPagerAdapter adapter = new ContactPagerAdapter(this,
					getSupportFragmentManager());
			viewPager.setAdapter(adapter);

			// An itemId of -1 means the page is found by server_id. Any other value, including the
			// default 0, is matched against each point's id.
			if (itemId != -1) {
				currentPosition = findPositionById(itemId);

			} else {
				currentPosition = findPositionByServerId(serverId);

			}

			Log.d(tag, "currentPosition= " + currentPosition);
			viewPager.setCurrentItem(currentPosition);

			ColorsManager colorsManager = new ColorsManager(this);

			// The tab strip is a child of the pager, so it is looked up through viewPager.
			PagerTabStrip pagerTabStrip = (PagerTabStrip) viewPager
					.findViewById(R.id.contact_page_strip);
			pagerTabStrip.setDrawFullUnderline(true);
			pagerTabStrip.setTabIndicatorColor(colorsManager.getTitleColor());
			pagerTabStrip.setBackgroundColor(Color.WHITE);
			pagerTabStrip.setNonPrimaryAlpha(0.5f);
			pagerTabStrip.setTextColor(colorsManager.getTitleColor());
			pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
			
		}

	}
	SortedMarker[] points;
	
	/**
	 * Linear search for the first point whose "id" parses to the given value, returning page 0
	 * when none matches. The Integer is unboxed for ==, so the values compare numerically. A point
	 * without a numeric id makes Integer.valueOf throw.
	 */
	private int findPositionById(int id) {
		for (int x = 0; x < points.length; x++) {
			if (Integer.valueOf(points[x].data.get("id")) == id) {
				return x;
			}
		}
		return 0;
	}

	/**
	 * Returns the first point whose server_id equals the argument, skipping points without one.
	 * Returns page 0 when nothing matches or serverId is null.
	 */
	private int findPositionByServerId(String serverId) {
		for (int x = 0; x < points.length; x++) {
			String pointServerId = points[x].data.get("server_id");
			if (pointServerId != null && pointServerId.equals(serverId)) {
				return x;
			}
		}
		return 0;
	}

	protected abstract SparseArray<HashMap<String, String>> loadContacts();

	/**
	 * Opens the left/right tip screen while the stored "tip_contact_page" preference reads 0.
	 */
	private void showTipIfNeeded() {
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(
				this);
		int tipOpened = myPreferencesManager
				.loadIntPreferences("tip_contact_page");
		if (tipOpened == 0) {
			Intent nextIntent = new Intent(ContactPageLoader.this,
					TipLeftRightActivity.class);
			nextIntent.putExtra("tip_key", 0);
			startActivity(nextIntent);
		}
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	/**
	 * Looks up the media DATA column for the URI. If the query gives no cursor, the URI's own path
	 * is returned; a null URI gives null.
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(columnIndex);
			} else {
				path = uri.getPath();
			}
		}
		
		return path;
	}

	/**
	 * Pictures are shown only when data is non-null and the page at that position is still
	 * instantiated. Otherwise the data is only kept in contactData.
	 */
	public void onDataLoaded(Object data, int position) {
		contactData = data;
		ContactPageFragment currFragment = (ContactPageFragment) getFragment(position);
		if (contactData != null && currFragment != null)
			currFragment.showPictures(contactData);
	}
	
	/** Opens the gallery of the page at position. */
	void showGalleryForItem(int position) {
		// Passes null as the view, because the listener reads only its fragment.
		new GalleryClickListener((ContactPageFragment) getFragment(position)).onClick(null);
	}

	public void setActionBarText(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(title);
		
	}

	public void fetchMoreInfo() {
		// Uses the page the adapter instantiated last, since it sets currentPosition just before
		// calling this. An empty or missing more_info_url fetches nothing.
		String moreInfoUrl = points[currentPosition].data
				.get("more_info_url");
		MyTaskGet myTaskGet = new MyTaskGet(this, "ContactPageActivity", currentPosition, null);
		if (moreInfoUrl != null && !moreInfoUrl.equals(""))
			myTaskGet.execute(new String[] { moreInfoUrl });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "requestCode= " + requestCode);

		if (requestCode == 799) {
			Log.d(tag, "resultCode= " + resultCode);
			if (resultCode == RESULT_OK) {

				Log.d(tag, "data= " + data);
				Uri photoUri = data.getData();
				String path = getPathFromUri(photoUri);

			}
		}

		// After request 5644 succeeds, points are loaded again and the name is shown again on
		// the current page.
		if (requestCode == 5644) {
			if (resultCode == RESULT_OK) {
				Log.d(tag, "RESULT_OK");
				// The rebuilt points are sorted with the location captured in onCreate.
				points = new MapHelper(myPreferencesManager).buildSortedMarkers(currentLocation, loadContacts());
				((ContactPageFragment) getFragment(viewPager.getCurrentItem())).showName();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contact_page, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.favorite:
			// Opens the favorites target through IntentChooser and consumes the event.
			new IntentChooser(this, "favorites", "", "");
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The manager may already have been collected, hence the second get().
		if (locationHelper.get() != null)
			locationHelper.get().disconnect();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}

}
