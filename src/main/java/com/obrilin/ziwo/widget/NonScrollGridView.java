/*
 * Grid that is measured to the full height of all its rows, so a scrolling parent moves it as one
 * block.
 */
package com.obrilin.ziwo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：测量出全部行的高度，不再自己滚动
 */
public class NonScrollGridView extends GridView {

	public NonScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size is MAX_VALUE >> 2 because a measure spec keeps its mode in the top two bits;
		// AT_MOST lets the grid grow up to that bound.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
