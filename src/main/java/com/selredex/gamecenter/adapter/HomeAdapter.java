/*
 * Gives LazyFragmentPagerAdapter a fixed list of fragments built by the caller; the parent adapter
 * decides when each one is added.
 */
package com.selredex.gamecenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the game center's main pager: one fragment per tab, in tab order.
 */
public class HomeAdapter extends LazyFragmentPagerAdapter {

	private List<Fragment> fragments;

	public HomeAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager, so getItem is never asked for a position.
		return fragments == null ? 0 : fragments.size();
	}
}
