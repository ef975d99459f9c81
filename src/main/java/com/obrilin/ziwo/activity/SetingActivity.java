/*
 * Settings screen that shows the total cache size in a label and clears it on tap. Clearing wipes
 * the app cache through DataCleanUtil and Glide's memory cache, then measures the size again. The
 * two checkboxes have listeners whose branches do nothing.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.util.DataCleanUtil;

import java.io.File;

/**
 * @className：SetingActivity.java
 * @Description：设置
 */
public class SetingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox mCbMessage;
	private CheckBox mCb2G;
	private ImageView mImageback;
	private TextView mTvQc;
	private File file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		initView();
		setView();
	}

	private void initView() {
		mCbMessage = (CheckBox) findViewById(R.id.cb_js);
		mCb2G = (CheckBox) findViewById(R.id.cb_2g);
		mTvQc = (TextView) findViewById(R.id.tv_qc);
		mImageback = (ImageView) findViewById(R.id.image_back);
		// If measuring the size throws, the label keeps its layout text.
		try {
			mTvQc.setText("清除缓存(" + DataCleanUtil.getTotalCacheSize(getApplicationContext()) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		mTvQc.setOnClickListener(this);
		mImageback.setOnClickListener(this);
		mCbMessage.setOnCheckedChangeListener(this);
		mCb2G.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qc:
			// The disk cache is cleared before it is measured again, so the label shows the size
			// after clearing.
			DataCleanUtil.clearAllCache(getApplicationContext());
            Glide.get(this).clearMemory();
            try {
                mTvQc.setText("清除缓存(" + DataCleanUtil.getTotalCacheSize(getApplicationContext()) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
		case R.id.image_back:
			finish();
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_2g:

			break;
		case R.id.cb_js:

			break;
		default:
			break;
		}
	}



}
