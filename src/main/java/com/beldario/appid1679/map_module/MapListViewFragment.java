/*
 * Shows the host map activity's marker list and its empty-list tip, and lets the user sort by
 * distance or by name. onAttach stores the host as a BaseMapActivity. onCreateView then inflates
 * the layout, hands the ListView to the host, hooks a ScrollHideListener to the host's
 * switcherLayout and updates the tip. A sort choice is saved to preferences, sent as an analytics
 * event and applied by rebuilding the sorted markers into whichever adapter the host type owns.
 * The host then reloads its map items.
 */
package com.beldario.appid1679.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1679.map_module.route.FavoriteRouteAdapter;
import com.beldario.appid1679.map_module.route.RouteMapActivity;

import java.lang.reflect.Field;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapListViewFragment extends Fragment {
	final String tag = "MapListViewFragment";

	BaseMapActivity activity;
	TextView noMarkersTip;

	View rootView;
	private ScrollHideListener scrollListener;

	/**
	 * The three type checks are independent, not else-if, so an activity that matches more than
	 * one has each adapter refreshed; a null adapter is skipped. The order comes from the
	 * preference that onOptionsItemSelected has just saved.
	 */
	private void refreshMapMarkers() 
	{
		if ((this.activity instanceof AttractionsRouteMapActivity))
		{
			FavoriteRouteAdapter routeAdapter = ((AttractionsRouteMapActivity) this.activity).routeAdapter;
			if (routeAdapter != null) {
				routeAdapter.setMarkers(this.activity.mapListFactory.buildSortedMarkers(
						this.activity.locationManager.getCurrentLocation(),
						this.activity.mapItems));
			}
		}
		if ((this.activity instanceof MapActivity)) {
			MarkersAdapter listAdapter = ((MapActivity) this.activity).markersAdapter;
			if (listAdapter != null) {
				listAdapter.setMarkers(this.activity.mapListFactory.buildSortedMarkers(
						this.activity.locationManager.getCurrentLocation(),
						this.activity.mapItems));
			}
		}

		if ((this.activity instanceof EasyMapActivity)) {
			MarkersAdapter listAdapter = ((EasyMapActivity) this.activity).mapListAdapter;
			if (listAdapter != null) {
				listAdapter.setMarkers(this.activity.mapListFactory.buildSortedMarkers(
						this.activity.locationManager.getCurrentLocation(), this.activity.mapItems));
			}
		}
		this.activity.loadMapItems();
	}

	public void hideTip() {
		if (this.noMarkersTip != null) {
			this.noMarkersTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs rootView, so it works only after onCreateView. With no map items the tip layout is
	 * shown. Only a RouteMapActivity also gets the coloured add button wired to addRoutePoints
	 * and, under a Russian locale, a Russian tip text.
	 */
	public void updateTipLayout()
	{
		LinearLayout tipLayout = (LinearLayout) this.rootView.findViewById(R.id.map_listview_tip_layout);
		Button addButton = (Button) this.rootView.findViewById(R.id.map_listview_add_button);
		if ((this.activity.mapItems == null) || (this.activity.mapItems.size() <= 0)) {

			tipLayout.setVisibility(View.VISIBLE);

			if ((this.activity instanceof RouteMapActivity)) {
				addButton
						.setBackgroundColor(new ColorsManager(this.activity).getTitleColor());
				addButton.setVisibility(View.VISIBLE);
				addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						((RouteMapActivity) MapListViewFragment.this.activity)
								.addRoutePoints();
					}
				});

				String language = Locale.getDefault().getLanguage();
				if (language.equals("ru"))
					this.noMarkersTip
							.setText("Здесь Вы можете добавлять точки к Вашему маршруту и выставлять порядок их обхода. Точки могут быть добавлены из каталога достопримечательностей или из Избранного. Если Вы хотите добавить свою точку (например по координатам), сначала добавьте ее в Избранное. Чтобы удалить добавленную точку, выполните длительное нажатие.");

				return;
			}

		} else {
			tipLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must extend BaseMapActivity, otherwise the cast throws ClassCastException.
		this.activity = ((BaseMapActivity) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(this.tag, "onCreateView");
		setHasOptionsMenu(true);

		// A view kept from an earlier onCreateView is detached from its old parent before a new
		// one is inflated in its place.
		if (this.rootView != null) {
			ViewGroup parent = (ViewGroup) this.rootView.getParent();
			if (parent != null) {
				parent.removeView(this.rootView);
			}
		}
		this.rootView = inflater.inflate(R.layout.map_listview,
				container, false);

		// всплывающая подсказка при открытии пустого списка избранного
		this.noMarkersTip = ((TextView) this.rootView
				.findViewById(R.id.map_listView_no_user_markers_tip));

		this.activity.listView = ((ListView) this.rootView
				.findViewById(R.id.map_listView));
		// вешаем листенер скрытия layout при прокрутке списка
		this.scrollListener = new ScrollHideListener(this.activity.switcherLayout);
		this.activity.listView.setOnScrollListener(this.scrollListener);
		
		// Hands the current location to the host once its ListView is registered; both other
		// arguments are null.
		this.activity.handleLocation(activity.locationManager.getCurrentLocation(), null, null);

		// скрываем кнопку "Добавить" если на экране список точек маршрута с
		// ненулевыми закладками
		updateTipLayout();

		return this.rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private child FragmentManager by reflection, so the next
		// attach builds a new one instead of reusing the one tied to this host. If the field does
		// not exist, the call fails with RuntimeException.
		try {
			Field field = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
			return;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids fall to the default branch and the superclass; both sort items return true.
		boolean handled = true;
		switch (item.getItemId()) 
		{
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		case R.id.map_favorite_list_action_bar_sort_by_name:
			// 1 and 0 are the values that the sorted-marker builder reads back under the same key.
			this.activity.myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);
			this.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map list", "sort", "sort by name", null).build());
			refreshMapMarkers();
			break;
		case R.id.map_favorite_list_action_bar_sort_by_distance:
			this.activity.myPreferencesManager.saveIntPreferences("maplist_sort_type", 0);
			this.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map list", "sort", "sort by distance", null).build());
			refreshMapMarkers();
			break;
		}

		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Puts the switcher layout back at margin zero so it is not left slid out of view;
		// scrollListener exists only after onCreateView has run.
		this.scrollListener.resetLayoutMargins();
	}
}
