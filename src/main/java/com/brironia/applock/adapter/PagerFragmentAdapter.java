/*
 * Serves a list of fragments to a ViewPager, page i being the fragment at index i and the page
 * count being the list's size; the list is held by reference.
 */
package com.brironia.applock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面碎片适配器，和ViewPager一起动态实现tab页切换
 * 
 * @ClassName: PagerFragmentAdapter
 * 
 */
public final class PagerFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	/**
	 * Fragment列表适配器
	 * 
	 * @param fm
	 *            Fragment管理器
	 * @param fragments
	 *            List<Fragment>
	 */
	public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// 返回指定位置的Fragment
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	// 返回页数
	@Override
	public int getCount() {
		return fragments.size();
	}
}
