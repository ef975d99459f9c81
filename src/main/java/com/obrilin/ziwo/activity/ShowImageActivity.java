package com.obrilin.ziwo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.util.MediaHelper;
import com.obrilin.ziwo.util.MyBitmap;

import java.util.ArrayList;

/**
 * 查看大图，从 pos 开始翻页。type 1：MyBitmap.bitmapList 里已选的位图；type 2：相册
 * MediaHelper.pathList 的本地路径；type 3：extra list 里的服务器图片路径
 */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView mTvNum;
	private int type;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		type = getIntent().getIntExtra("type", 1);
		int pos = getIntent().getIntExtra("pos", 0);
		if (type == 1) {
			// 加号位图不算图片
			for (Bitmap bmp : MyBitmap.bitmapList) {
				// Filtered by reference: only the shared add-tile object is skipped, so pos must
				// index this filtered list, not bitmapList itself.
				if (bmp != MyBitmap.bitmap) bitmaps.add(bmp);
			}
		} else if (type == 2) {
			// This is the static list itself, so pages show whatever it holds when they are built.
			list = MediaHelper.pathList;
		} else {
			list = getIntent().getStringArrayListExtra("list");
		}
		// Type 1 never assigns list and the list extra may be absent, so an empty list keeps
		// getCount and setNum free of nulls.
		if (list == null) list = new ArrayList<String>();
		mTvNum = (TextView) findViewById(R.id.tv_num);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new ImageAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setNum(position);
			}
		});
		// ViewPager clamps pos to the valid range, and onPageSelected does not fire when the page
		// does not change, for example when pos is 0, so the counter is set here from
		// getCurrentItem.
		mViewPager.setCurrentItem(pos);
		setNum(mViewPager.getCurrentItem());
	}

	private int getCount() {
		return type == 1 ? bitmaps.size() : list.size();
	}

	private void setNum(int position) {
		// Shows a 1-based counter, e.g. position 2 of 5 gives "3/5"; with no images it is blank
		// rather than "1/0".
		mTvNum.setText(getCount() == 0 ? "" : (position + 1) + "/" + getCount());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ShowImageActivity.this.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ShowImageActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (type == 1) {
				image.setImageBitmap(bitmaps.get(position));
			} else if (type == 2) {
				GlideUtil.getPhoto(ShowImageActivity.this, "file://" + list.get(position), image);
			} else {
				GlideUtil.getImage(ShowImageActivity.this, list.get(position), image);
			}
			// 点击图片关闭
			image.setOnClickListener(ShowImageActivity.this);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
