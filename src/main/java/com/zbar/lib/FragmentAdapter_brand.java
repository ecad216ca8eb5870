/*
 * Pages a ViewPager over a given list of fragments: page n returns the nth fragment instance
 * itself. The page count is the list's current size, because the list is held by reference.
 */
package com.zbar.lib;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 自定义fragment的适配器：ViewPager的每一页是列表中的一个fragment
 */
public class FragmentAdapter_brand extends FragmentPagerAdapter {

	private ArrayList<Fragment> arrayFragmentlList;

	public FragmentAdapter_brand(FragmentManager fm,
			ArrayList<Fragment> arrayFragmentlList) {
		super(fm);
		this.arrayFragmentlList = arrayFragmentlList;
	}

	@Override
	public Fragment getItem(int position) {
		return arrayFragmentlList.get(position);
	}

	@Override
	public int getCount() {
		return arrayFragmentlList.size();
	}

}
