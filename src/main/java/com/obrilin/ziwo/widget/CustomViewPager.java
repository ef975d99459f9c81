/*
 * Pager that ignores all touch input: both touch hooks return false, so swipes pass to the pages
 * or the parent, and pages change only through setCurrentItem.
 */
package com.obrilin.ziwo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面的 ViewPager：不能左右滑动，只由底部标签切换页面（地图页需要自己的手势）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
