/*
 * Supplies the home ViewPager with three fragment pages. Each page's tab title comes from TITLES
 * at the same position.
 */
package com.pelrolio.home.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrolio.home.R;
import com.pelrolio.home.fragment.ContactRecordFragment;
import com.pelrolio.home.fragment.HomeFragment;
import com.pelrolio.home.fragment.SettingFragment;

/**
 * The three pages of the home screen: contacts, contact records and settings.
 */
public class NavigationPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Must stay in the same order as the switch in getItem, because getPageTitle and getItem share
	 * the position.
	 */
	private static final int[] TITLES = { R.string.title_contacts, R.string.title_contact_record,
			R.string.title_setting };

	private Context mContext;

	public NavigationPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position. Every
		// position above 1 falls through to the settings page.
		switch (position) {
		case 0:
			return new HomeFragment();
		case 1:
			return new ContactRecordFragment();
		default:
			return new SettingFragment();
		}
	}

	@Override
	public int getCount() {
		// The page count is the title count, so a new page needs a title here as well as a case in
		// getItem.
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getString(TITLES[position]);
	}

}
