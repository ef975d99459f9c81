/*
 * Shows why a review failed, reading the reason from the shared static user object. It offers a
 * way back and a button that restarts identity selection.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;

/**
 * 审核未通过
 */
public class ShenHeFailActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvFauil,mTvSh;
	private ImageView mImageBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_he_fail);
        initView();
        setView();
    }

	/**
	 * 加载布局
	 * */
	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvFauil = (TextView) findViewById(R.id.tv_cause);
		mTvSh = (TextView) findViewById(R.id.tv_ty);
		// Constant.mUser must already be set before this screen opens, because the cause is read
		// from it directly.
		mTvFauil.setText(Constant.mUser.getCause());
	}

	/**
	 * 设置监听
	 * */
	private void setView() {
		mImageBack.setOnClickListener(this);
		mTvSh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_ty:
			activityStart(IdChoiceActivity.class, null);
			// Finishes after starting the choice screen, so Back from there does not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
