/*
 * Draws five stars side by side and fills the first mStar of them. setStar clamps the score and
 * redraws. After setmClickable(true), touches pick a score from the finger's x position and report
 * it to the listener together with the view's tag.
 */
package com.obrilin.ziwo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条：点亮的星数即评分，可点击或滑动选择（1-5 星）
 */
public class RatingBarView extends View {

	private static final int STAR_COUNT = 5;
	private static final int COLOR_ON = 0xffffb400;
	private static final int COLOR_OFF = 0xffdddddd;

	/**
	 * Number of filled stars; setStar keeps it in 0..5, while touch input only ever sets 1..5.
	 */
	private int mStar = 0;
	private boolean mClickable = false;
	private OnRatingListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mStarSize;
	private final int mGap;

	public interface OnRatingListener {
		void onRating(Object bindObject, int RatingScore);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Star size and gap scale with screen density: at density 2, a star is 56 px and the gap
		// is 12 px.
		mStarSize = (int) (28 * density);
		mGap = (int) (6 * density);
	}

	public void setmClickable(boolean clickable) {
		mClickable = clickable;
	}

	public void setStar(int star) {
		// Out-of-range input is clamped: 7 becomes 5 and -1 becomes 0.
		mStar = Math.max(0, Math.min(STAR_COUNT, star));
		invalidate();
	}

	public void setOnRatingListener(OnRatingListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 with no padding, this is 5*56 + 4*12 = 328 px wide and 56 px tall;
		// resolveSize then fits it to the parent's spec.
		int w = STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mGap + getPaddingLeft() + getPaddingRight();
		int h = mStarSize + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = mStarSize / 2f;
		float cy = getPaddingTop() + r;
		for (int i = 0; i < STAR_COUNT; i++) {
			float cx = getPaddingLeft() + i * (mStarSize + mGap) + r;
			mPath.reset();
			// 10 个顶点交替取外半径和内半径，从正上方开始
			for (int k = 0; k < 10; k++) {
				double a = Math.PI / 5 * k - Math.PI / 2;
				// Angles step by 36 degrees starting from -90; the inner radius of 0.4r sets how
				// deep the notches between the tips are.
				float rr = (k % 2 == 0) ? r : r * 0.4f;
				float x = cx + (float) (rr * Math.cos(a));
				float y = cy + (float) (rr * Math.sin(a));
				if (k == 0) {
					mPath.moveTo(x, y);
				} else {
					mPath.lineTo(x, y);
				}
			}
			mPath.close();
			// Stars whose index is below mStar get the lit colour, so mStar 3 fills indexes 0, 1
			// and 2.
			mPaint.setColor(i < mStar ? COLOR_ON : COLOR_OFF);
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mClickable) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			// 按下位置所在的星及其左边的星全部点亮，至少 1 星
			int star = (int) ((event.getX() - getPaddingLeft()) / (mStarSize + mGap)) + 1;
			// Each star plus its gap forms one 68 px cell at density 2: an x of 130 past the left
			// padding gives 130/68 = 1, plus 1, so two stars. The clamp maps touches in the
			// padding or past the last star into 1..5.
			star = Math.max(1, Math.min(STAR_COUNT, star));
			// The listener fires only when the score actually changes, so sliding within one star
			// reports it once.
			if (star != mStar) {
				setStar(star);
				if (mListener != null) {
					mListener.onRating(getTag(), mStar);
				}
			}
		}
		// Returning true for every event, including DOWN, keeps the MOVE and UP events of the
		// gesture coming to this view.
		return true;
	}
}
