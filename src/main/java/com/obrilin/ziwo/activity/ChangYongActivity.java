/*
 * Shows the logged-in user's real name, mobile, email and address from the shared Constant.mUser.
 * The views are looked up once in onCreate and filled in onResume, and the back image finishes the
 * activity.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.result.User;

/**
 * 常用信息：登录用户的姓名、手机、邮箱和地址
 */
public class ChangYongActivity extends BaseActivity {

	private ImageView mImageBack;
	private TextView mTvName, mTvPhone, mTvEmail, mTvAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_yong);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvEmail = (TextView) findViewById(R.id.tv_email);
		mTvAddr = (TextView) findViewById(R.id.tv_addr);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once, so edits to Constant.mUser made on another screen
		// appear on return; it must already be set when this screen opens.
		User user = Constant.mUser;
		mTvName.setText(user.getRealname());
		mTvPhone.setText(user.getMobile());
		mTvEmail.setText(user.getEmail());
		mTvAddr.setText(user.getAddr());
	}
}
