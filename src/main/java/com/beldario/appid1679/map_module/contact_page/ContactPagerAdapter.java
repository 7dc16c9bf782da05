package com.beldario.appid1679.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.beldario.appid1679.R;

/**
 * One page per entry in activity.points. Pages are titled with their position counted from 1.
 */
class ContactPagerAdapter extends FragmentStatePagerAdapter {
	final ContactPageLoader activity;

	public ContactPagerAdapter(ContactPageLoader activityWithFragment, FragmentManager fm) {
		super(fm);
		activity = activityWithFragment;
	}

	@Override
	public Fragment getItem(int position) {

		// Every new page also becomes activity.fragment, so that field holds the page created
		// last, not necessarily the visible one.
		activity.fragment = new ContactPageFragment();
		Bundle args = new Bundle();

		args.putInt("position", position);
		activity.fragment.setArguments(args);

		return activity.fragment;
	}

	@Override
	public int getCount() {
		return activity.points.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// For example, position 0 is titled with the label followed by " 1".
		return activity.getString(R.string.contact_page_position) + " "
				+ (position + 1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is stored in activity.fragments, which onDataLoaded reads. Its position also
		// becomes currentPosition, and its extra info is fetched.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		activity.fragments.put(position, fragment);
		activity.currentPosition = position;
		activity.fetchMoreInfo();
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropped from the map so onDataLoaded no longer reaches this page.
		activity.fragments.remove(position);
		super.destroyItem(container, position, object);
	}

}
