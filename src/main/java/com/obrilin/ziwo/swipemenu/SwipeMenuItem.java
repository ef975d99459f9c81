package com.obrilin.ziwo.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单的一项：背景、宽度（像素）和图标
 */
public class SwipeMenuItem {

	private Context mContext;
	Drawable mBackground;
	Drawable mIcon;
	int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}
}
