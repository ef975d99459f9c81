/*
 * Swipeable image pager that initUI feeds with a list of image paths. Pages are built on demand in
 * instantiateItem and removed in destroyItem, so a page scrolled away and back is rebuilt and its
 * image is loaded again.
 */
package com.obrilin.ziwo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 详情页的图片轮播：左右滑动翻页，点击图片交给本控件自己的点击监听（页面里按 id 处理）
 */
public class SlideShowViewSd extends ViewPager {

	public SlideShowViewSd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(ArrayList<String> list) {
		// Null becomes an empty list, which gives a pager with no pages.
		final ArrayList<String> paths = list == null ? new ArrayList<String>() : list;
		setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				GlideUtil.getImage(getContext(), paths.get(position), image);
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The image consumes the tap, so it is passed on through performClick to
						// any click listener set on the pager itself.
						SlideShowViewSd.this.performClick();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
