/*
 * Full-screen share sheet offering four share targets through ShareUtil. Any tap, whether on a
 * target, the background or the cancel button, closes the sheet with the slide-out animation.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.ShareUtil;

/**
 * 分享
 * */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private TextView mtVHy, mtVPyq, mtVKj,mtVQQ;
	private Button btnCancle;
	private RelativeLayout mL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// ShareUtil is initialised with this activity before any share button can be tapped.
		ShareUtil.initShare(ShareActivity.this);
		setView();
	}

	/**
	 * 设置监听
	 * */
	private void setView() {
		mL = (RelativeLayout) findViewById(R.id.parent);
		mtVPyq = (TextView) findViewById(R.id.tv_pyq);
		mtVHy = (TextView) findViewById(R.id.tv_wxhy);
		mtVKj = (TextView) findViewById(R.id.tv_qqkj);
		mtVQQ = (TextView) findViewById(R.id.tv_qqpyq);
		btnCancle = (Button) findViewById(R.id.item_popupwindows_cancel);
		mtVPyq.setOnClickListener(this);
		mtVHy.setOnClickListener(this);
		mtVKj.setOnClickListener(this);
		mtVQQ.setOnClickListener(this);
		// The root layout is also clickable, so tapping outside the options falls to the default
		// case and just closes the sheet.
		mL.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pyq:
			// Both WeChat targets use one method and differ only in the integer passed.
			ShareUtil.shareWebToWeChat(0);
			break;
		case R.id.tv_wxhy:
			ShareUtil.shareWebToWeChat(1);
			break;
		case R.id.tv_qqpyq:
			ShareUtil.shareToQQ();
			break;
		case R.id.tv_qqkj:
			ShareUtil.shareToQzone();
			break;
		default:
			break;
		}
		// Runs after every case, so the sheet closes whether or not a share call was made.
		finish();
		overridePendingTransition(R.anim.share_null, R.anim.share_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.share_null, R.anim.share_out);
	}
}
