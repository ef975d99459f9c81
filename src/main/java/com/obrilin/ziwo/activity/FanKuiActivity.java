/*
 * Shows a feedback form with opinion, email and phone fields; the submit tap reads all three but
 * checks only the opinion.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;

public class FanKuiActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImageBack;
	private EditText mEtYj, mEtYx, mEtSj;
	private TextView mTvTj;
	/**
	 * Filled from the fields on each submit tap.
	 */
	private String opinion, email, phone;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan_kui);
		initView();

	}

	private void initView() {
		mEtYj = (EditText) findViewById(R.id.et_pl);
		mEtYx = (EditText) findViewById(R.id.et_yx);
		mEtSj = (EditText) findViewById(R.id.et_sj);
		mTvTj = (TextView) findViewById(R.id.tv_tj);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_tj:
			opinion = mEtYj.getText().toString();
			email = mEtYx.getText().toString();
			phone = mEtSj.getText().toString();
			submint(opinion);

			break;

		default:
			break;
		}
	}

	/**
	 * Returns false when the text is empty, after marking the opinion field with an error and
	 * calling setWatch on it. Any non-empty text passes, even spaces.
	 */
	private boolean submint(String text) {
		boolean isOk = true;
		if (text.length() == 0) {
			mEtYj.setError("意见不能为空！");
			isOk = false;
			setWatch(mEtYj);
		}
		return isOk;
	}
}
