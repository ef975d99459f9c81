/*
 * Text field that shows a clear icon in its right compound-drawable slot while it holds text; a
 * watcher toggles the icon after each edit, and onTouchEvent clears the text when a release lands
 * in the icon's strip at the right edge.
 */
package com.obrilin.ziwo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右边显示删除图标，点它清空内容
 */
public class EditTextWithDel extends EditText {

	private Drawable mDelDrawable;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Icon side is 1.2 times the text size in pixels, so 40 px text gives a 48 px square;
		// bounds must be set because setCompoundDrawables draws with the bounds it is given.
		mDelDrawable = context.getResources().getDrawable(android.R.drawable.ic_delete);
		int size = (int) (getTextSize() * 1.2f);
		mDelDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDelVisible(s.length() > 0);
			}
		});
		// Covers text set from XML, which the super constructor applies before the watcher is
		// attached.
		setDelVisible(length() > 0);
	}

	private void setDelVisible(boolean visible) {
		// Keeps the left, top and bottom drawables as they are and swaps only the right slot.
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mDelDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右边的删除图标上就清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mDelDrawable.getBounds().width()) {
			// With width 600, right padding 20 and a 48 px icon, any release at x >= 532 clears
			// the text; the event is consumed, so normal touch handling does not run for it.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
