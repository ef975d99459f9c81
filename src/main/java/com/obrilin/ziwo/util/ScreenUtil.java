package com.obrilin.ziwo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕与控件尺寸
 */
public class ScreenUtil {

	// 屏幕宽高（像素）{宽, 高}
	public static int[] getWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	// 控件在屏幕上的位置和大小 {x, y, 宽, 高}；还没布局时先自己测量
	public static int[] getViewPosition(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		int w = view.getWidth();
		int h = view.getHeight();
		if (w == 0 || h == 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			w = view.getMeasuredWidth();
			h = view.getMeasuredHeight();
		}
		return new int[] { loc[0], loc[1], w, h };
	}
}
