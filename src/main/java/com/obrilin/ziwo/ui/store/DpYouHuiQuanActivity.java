/*
 * Lists a store's coupons under three tabs and shows a fixed text when the list is empty. Each tab
 * tap stores its index in flag, restyles the tabs through setTextColor and swaps the list's
 * adapter. The first two tabs share one adapter built in setView, while the expired tab gets a new
 * DpQuanGqAdapter on each tap. The add button opens DpYouHuiActivity.
 */
package com.obrilin.ziwo.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.adpater.DpQuanAdapter;
import com.obrilin.ziwo.adpater.DpQuanGqAdapter;

public class DpYouHuiQuanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The order matters: indexes 0, 1 and 2 must match the flag values set in onClick, because
	 * setTextColor compares flag with the array index.
	 */
	private TextView[] mTv = new TextView[3];
	private TextView mTvTj;
	private ImageView mImageBack;
	/**
	 * Index of the selected tab, 0 to 2; it starts at 0, but the tabs are restyled only after a
	 * tap.
	 */
	private int flag;
	private DpQuanAdapter adapter;
	private DpQuanGqAdapter mAdapterGq;
	private ListView mList;
	private TextView  mTvEm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_you_hui_quan);
		initView();
		setView();
	}

	private void initView() {
		mList=(ListView) findViewById(R.id.list);
		mTvEm=(TextView) findViewById(R.id.empty);
		mTvEm.setText("暂未开通服务！");
		// setEmptyView makes the list hide itself and show this text while the adapter has no
		// rows.
		mList.setEmptyView(mTvEm);
		mImageBack=(ImageView) findViewById(R.id.image_back);
		mTv[0]=(TextView) findViewById(R.id.tv_kly);
		mTv[1]=(TextView) findViewById(R.id.tv_wks);
		mTv[2]=(TextView) findViewById(R.id.ygq);
		mTvTj=(TextView) findViewById(R.id.tv_tj);
	}

	private void setView() {
		mImageBack.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
		for(TextView tv:mTv){
			tv.setOnClickListener(this);
		}
		adapter=new DpQuanAdapter(this);
		mList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back://返回
			finish();
			break;
		case R.id.tv_tj://添加
			activityStart(DpYouHuiActivity.class, null);
			break;
		case R.id.tv_kly://可领用
			flag=0;
			setTextColor();
			// Setting the same adapter again makes the list rebind its rows from the top.
			mList.setAdapter(adapter);
			break;
		case R.id.tv_wks://未开始
			flag=1;
			setTextColor();
			mList.setAdapter(adapter);
			break;
		case R.id.ygq://已过期
			flag=2;
			setTextColor();
			mAdapterGq=new DpQuanGqAdapter(this);
			mList.setAdapter(mAdapterGq);
			break;
		default:
			break;
		}
	}
	private void setTextColor(){
		// Example: flag 2 gives mTv[2] the green text and the selected background, and gives
		// mTv[0] and mTv[1] the grey, unselected look.
		for (int i = 0; i < 3; i++)
			if (flag == i) {
				mTv[i].setTextColor(getResources()
						.getColor(R.color.my_green));
				mTv[i]
						.setBackgroundResource(R.drawable.rb_select);

			} else {
				mTv[i].setTextColor(getResources().getColor(
						R.color.my_grey));
				mTv[i]
						.setBackgroundResource(R.drawable.rb_unselect);

			}
	}
}
