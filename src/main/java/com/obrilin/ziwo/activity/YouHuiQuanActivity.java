/*
 * Lists coupons in a list view filled by a QuanAdapter built with this activity. The back image is
 * the only view given a click listener, so any click that reaches onClick closes the screen.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.QuanAdapter;

/**
 * 优惠券
 */
public class YouHuiQuanActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mImageBack;
	private ListView mList;
	private QuanAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_hui_quan);
		initView();
	}
	private void initView(){
		mImageBack=(ImageView) findViewById(R.id.image_back);
		mList=(ListView) findViewById(R.id.list);
		mImageBack.setOnClickListener(this);
		adapter=new QuanAdapter(this);
		mList.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
	  finish();		
	}
}
