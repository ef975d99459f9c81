/*
 * Supplies the five main tabs to a ViewPager as fragments, creating a new fragment for each
 * position 0 to 4 in getItem. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * makes the pager drop its fragments and build them again.
 */
package com.obrilin.ziwo.adpater;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obrilin.ziwo.fragment.BaseFragment;
import com.obrilin.ziwo.fragment.FragmnetMap;
import com.obrilin.ziwo.fragment.FragmnetMine;
import com.obrilin.ziwo.fragment.FragmnetRim;
import com.obrilin.ziwo.fragment.FragmnetShouYe;
import com.obrilin.ziwo.fragment.FragmnetTalk;

public class FragmentAdapter extends FragmentStatePagerAdapter {
	/**
	 * Must equal the number of cases in getItem; a larger value would make getItem return null for
	 * the extra positions.
	 */
	public static final int TAB_COUNT = 5;

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Stays null for any position outside 0 to 4.
		BaseFragment mFragment = null;
		switch (position) {
		case 0:
			mFragment = new FragmnetShouYe();
			break;
		case 1:
			mFragment = new FragmnetRim();
			break;
		case 2:
			mFragment = new FragmnetMap();
			break;
		case 3:
			mFragment = new FragmnetTalk();
			break;
		case 4:
			mFragment = new FragmnetMine();
			break;

		}
		return mFragment;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
