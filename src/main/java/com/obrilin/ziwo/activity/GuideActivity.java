/*
 * Runs a three-page intro pager built entirely in code, where each page is a TextView whose text
 * and background come from the same index of guide and color. The start button appears only once
 * the last page is selected. Tapping it stores first=false through the inherited editor, opens
 * MainActivity and finishes, so the guide is not left on the back stack.
 */
package com.obrilin.ziwo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilin.ziwo.R;

/**
 * 首次启动的引导页：翻完几页后记下 first=false，再进入主界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView mTvStart;
	/**
	 * guide and color are read at the same index, so both arrays need the same length; the page
	 * count comes from guide.length alone.
	 */
	private String[] guide = { "发现身边的景点、酒店和美食", "当地导游，带你玩转每座城市", "紧急求助，出行更安心" };
	private int[] color = { 0xFF2BB673, 0xFF1AA3A3, 0xFFFF8C1A };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTvStart = (TextView) findViewById(R.id.tv_start);
		mTvStart.setOnClickListener(this);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return guide.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView tv = new TextView(GuideActivity.this);
				tv.setText(guide[position]);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(22);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(color[position]);
				container.addView(tv);
				return tv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The button's visibility before any swipe comes from the layout; this listener only
		// changes it after a page is selected.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示"立即体验"
				mTvStart.setVisibility(position == guide.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		mEditor.putBoolean("first", false);
		mEditor.commit();
		activityStart(MainActivity.class, null);
		finish();
	}
}
