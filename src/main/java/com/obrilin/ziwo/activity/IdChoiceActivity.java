/*
 * Lets the user pick one of two identities by tapping a circle image. The choice is sent to
 * XieYiActivity as an int extra named flag.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;

public class IdChoiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImagBack;
	private ImageView mCircle[] = new ImageView[2];
	private TextView mTv;
	/**
	 * -1 means nothing is chosen yet; 0 and 1 index mCircle.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id_choice);
		setView();

	}

	private void setView() {
		mImagBack = (ImageView) findViewById(R.id.image_back);
		mCircle[0] = (ImageView) findViewById(R.id.image_circle);
		mCircle[1] = (ImageView) findViewById(R.id.image_circle2);
		mTv = (TextView) findViewById(R.id.tv_ty);

		mImagBack.setOnClickListener(this);
		mCircle[0].setOnClickListener(this);
		mCircle[1].setOnClickListener(this);
		mTv.setOnClickListener(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user returns to this screen, it closes if the user in Constant has shop state
		// "0".
		if (Constant.mUser.getShop_state().equals("0")) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_circle:
			flag = 0;

			setCircle(flag);
			break;
		case R.id.image_circle2:
			flag = 1;

			setCircle(flag);
			break;
		case R.id.tv_ty:
			// Continuing is refused with a toast until a circle has been tapped.
			if (flag < 0) {

				makeToast("请选择身份！");

			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("flag", flag);
				activityStart(XieYiActivity.class, bundle);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Redraws both circles so only the chosen one shows the selected drawable. For example, flag 1
	 * gives mCircle[1] ic_circle_xz and mCircle[0] ic_circle_wxz.
	 */
	private void setCircle(int flag) {
		for (int i = 0; i < 2; i++) {
			if (i == flag) {
				mCircle[flag].setImageResource(R.drawable.ic_circle_xz);
			} else {
				mCircle[i].setImageResource(R.drawable.ic_circle_wxz);
			}
		}

	}
}
