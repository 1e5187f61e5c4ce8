package com.elmera.payment.jupack.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页ViewPager的Fragment适配器, one page per fragment in the given order.
 */
public class MyFragmentPageApdater extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MyFragmentPageApdater(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// null gives a pager with no pages
		this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
