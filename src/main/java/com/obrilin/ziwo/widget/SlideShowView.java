/*
 * Banner carousel built in code: a ViewPager fills the frame, and a row of dots sits at the bottom
 * centre. initUI builds one image and one dot per banner and installs an adapter over that image
 * list. With two or more images, it also starts mPlayTask, which turns a page and reposts itself
 * every DELAY ms. Every page change, timed or swiped, recolours the dots through onPageSelected.
 * destoryBitmaps stops the timer and empties the images.
 */
package com.obrilin.ziwo.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.obrilin.ziwo.net.result.Banner;
import com.obrilin.ziwo.util.GlideUtil;

import java.util.ArrayList;

/**
 * 自动轮播的广告栏：每 4 秒翻一页，底部圆点标出当前页，点击图片打开它的链接
 */
public class SlideShowView extends FrameLayout {

	/**
	 * Time between automatic page turns, in milliseconds.
	 */
	private static final long DELAY = 4000;

	private ViewPager mViewPager;
	private LinearLayout mDots;
	private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Bound to the looper of the thread that creates the view, so mPlayTask runs on that thread.
	 */
	private Handler mHandler = new Handler();

	// 翻到下一页，最后一页之后回到第一页
	private Runnable mPlayTask = new Runnable() {

		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				// Wraps around: with three images, page 2 goes to (2+1) % 3 = 0; once the list
				// holds one image or none, the task stops reposting itself.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
				mHandler.postDelayed(this, DELAY);
			}
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(mDots, lp);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}
		});
	}

	public void initUI(ArrayList<Banner> bannerList) {
		// Removing any pending turn first keeps repeated initUI calls from running two timers at
		// once.
		mHandler.removeCallbacks(mPlayTask);
		mBannerList = bannerList == null ? new ArrayList<Banner>() : bannerList;
		mImageViews.clear();
		mDots.removeAllViews();
		for (int i = 0; i < mBannerList.size(); i++) {
			// A final copy per iteration, so each click listener opens its own banner's link.
			final Banner banner = mBannerList.get(i);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GlideUtil.getImage(getContext(), banner.getImg(), image);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openUrl(banner.getUrl());
				}
			});
			mImageViews.add(image);
			View dot = new View(getContext());
			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(7), dp(7));
			dlp.leftMargin = dp(3);
			dlp.rightMargin = dp(3);
			mDots.addView(dot, dlp);
		}
		// The adapter hands out the prebuilt images rather than creating views, and it reads
		// mImageViews live, so it is replaced here each time the list is rebuilt.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mImageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = mImageViews.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights the first dot to match page 0, where a fresh adapter starts.
		setDots(0);
		// 只有一张图时不轮播，也不显示圆点
		mDots.setVisibility(mImageViews.size() > 1 ? View.VISIBLE : View.GONE);
		if (mImageViews.size() > 1) {
			mHandler.postDelayed(mPlayTask, DELAY);
		}
	}

	// 停止轮播并释放图片
	public void destoryBitmaps() {
		mHandler.removeCallbacks(mPlayTask);
		for (ImageView image : mImageViews) {
			// Glide.clear drops any load tied to the view before its drawable is set to null.
			Glide.clear(image);
			image.setImageDrawable(null);
		}
	}

	private void setDots(int current) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// The current page's dot is opaque white; the others are white at alpha 0x80, about
			// half.
			d.setColor(i == current ? 0xffffffff : 0x80ffffff);
			mDots.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private void openUrl(String url) {
		// A banner without a link does nothing when tapped.
		if (url == null || url.length() == 0) {
			return;
		}
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private int dp(int v) {
		// Converts dp to pixels, rounding to the nearest: at density 1.5, dp(7) = 10.5 + 0.5 = 11
		// and dp(3) = 4.5 + 0.5 = 5.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
