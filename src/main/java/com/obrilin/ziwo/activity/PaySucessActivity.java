/*
 * Shows the outcome of a payment from the boolean "success" extra, changing the text and icon only
 * when it is false. The orders link opens AllOrderActivity only when the shared
 * AccountInfo.PAY_TYPE is 1. onDestroy resets that value to 0, so the next payment starts from 0.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.AccountInfo;

/**
 * 支付失败/成功界面
 *
 */
public class PaySucessActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mImage;
	private TextView mTv;
	private TextView mTvDd;
	private ImageView mImagBack;
	
	private boolean success;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_result);
		success=this.getIntent().getExtras().getBoolean("success");
		init();
	}

	private void init() {
		mTv=(TextView) findViewById(R.id.tv);
		mTvDd=(TextView) findViewById(R.id.tv_dd);
		mImage=(ImageView) findViewById(R.id.img);
		if(!success){
			mTv.setText("支付失败");
			mImage.setImageResource(R.drawable.ic_zfsb);
		}
		mImagBack=(ImageView) findViewById(R.id.image_back);
		mImagBack.setOnClickListener(this);
		mTvDd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dd:
			if(AccountInfo.PAY_TYPE==1){
				activityStart(AllOrderActivity.class, null);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Resetting here instead of in onClick clears the value however the screen is closed.
		AccountInfo.PAY_TYPE=0;
		super.onDestroy();
	}
}
