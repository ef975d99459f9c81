/*
 * Shows three menu rows and a back button, all handled by one click listener that switches on the
 * view id. The rows open HelpActivity, FanKuiActivity and AboutActivity, and back closes this
 * screen.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilin.ziwo.R;

public class HelpFeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mRl, mRl2, mRl3;
	private ImageView mIamgeBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		// Views must be looked up before setView registers listeners on them.
		intView();
		setView();
	}

	private void intView() {

		mRl = (RelativeLayout) findViewById(R.id.rl1);
		mRl2 = (RelativeLayout) findViewById(R.id.rl2);
		mRl3 = (RelativeLayout) findViewById(R.id.rl3);
		mIamgeBack = (ImageView) findViewById(R.id.image_back);
	}

	private void setView() {
		mRl.setOnClickListener(this);
		mRl2.setOnClickListener(this);
		mRl3.setOnClickListener(this);
		mIamgeBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.rl1:
			activityStart(HelpActivity.class, null);
			break;
		case R.id.rl2:
			activityStart(FanKuiActivity.class, null);
			break;
		case R.id.rl3:
			activityStart(AboutActivity.class, null);
			break;

		default:
			break;
		}

	}

}
