/*
 * Lets the user choose a quantity, a contact name and a phone number for a deal, then submits the
 * order. The deal's name, unit price and id arrive as extras. setView parses the price into money,
 * and setPiao multiplies it by count to show the total. Submitting posts the order; on success the
 * returned order goes to ZhiFuDingDanActivity, and the screen closes after every response or
 * error.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.DingDan;
import com.obrilin.ziwo.net.result.DingDanTj;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;

public class CanYingYuDingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mImageAdd, mImageDec, mImageBack;
	private EditText mEtPeople, mEtMobile;
	private TextView mTvTj, mTvName, mTvNum, mTvPrice;
	
	private String name,price,id;
	protected String TAG = "CanYingYuDingActivity";
	/**
	 * Quantity ordered; it starts at 1, and the decrement handler keeps it at 1 or above.
	 */
	private int count = 1;
	/**
	 * Unit price parsed from the price extra; the displayed total is derived from it.
	 */
	private double money;
	private String person, mobile,num;
	private DingDanTj dd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sj_ding_gou);
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		price = bundle.getString("price");
		id=bundle.getString("id");
		initView();
		setView();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageDec = (ImageView) findViewById(R.id.jianhao);
		mImageAdd = (ImageView) findViewById(R.id.jiahao);
		mTvTj = (TextView) findViewById(R.id.tv_dl);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		mTvPrice = (TextView) findViewById(R.id.tv_money);
		mEtPeople = (EditText) findViewById(R.id.et_people);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);


	}

	private void setView() {
		mImageDec.setOnClickListener(this);
		mImageAdd.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mTvName.setText(name);
		mTvPrice.setText("￥" + price);
		mTvNum.setText(count + "件");
		// Parsing happens after the price text is set, so the first display shows the raw extra
		// string, while later totals show rounded numbers.
		money = Double.parseDouble(price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			// Name and phone are read at the moment of the tap and sent exactly as typed.
			person = mEtPeople.getText().toString();
			mobile = mEtMobile.getText().toString();
			if(validateInternet()){
				showProgressDialog(null);
				PostCyDingDan("http://shop.example/json/info_order.php?");
			}
			break;
		case R.id.jianhao:
			// Decrement stops at 1, so this button never takes count below one.
			if (count > 1) {
				count--;
				setPiao();
			}
			break;
		case R.id.jiahao:
			count++;
			setPiao();
			break;

		default:
			break;
		}
	}

	private void setPiao() {
		// The decrement button is disabled at count 1 and enabled again once count goes higher.
		if (count == 1) {
			mImageDec.setEnabled(false);
		} else if (!mImageDec.isEnabled()) {
			mImageDec.setEnabled(true);
		}
		// The total is rounded half-up to two decimals through BigDecimal. For example, unit 19.99
		// with count 3 gives 59.97, shown as "￥59.97", while a whole result such as 10.0 is shown
		// as "￥10.0".
		double f=new BigDecimal(money*count).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		mTvPrice.setText("￥" + f);
		mTvNum.setText(+count + "件");

	}

	private void PostCyDingDan(String url){
		HashMap<String, String> map=new HashMap<String,String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		map.put("nums", ""+count);
		map.put("linkman",person);
		map.put("mobile", mobile);
		Type type=new TypeToken<BaseResult<DingDan>>(){}.getType();
		ShowVolleyRequestLog(TAG, "PostCyDingDan()", url, map.toString());
		VolleyUtil.addRequest(new PostJsonRequest<BaseResult<DingDan>>(url, type, map, new Response.Listener<BaseResult<DingDan>>() {
			@Override
			public void onResponse(BaseResult<DingDan> result) {
				if(result.getResult().equals("1")){
					makeToast(result.getMsg());
					// The order returned by getGetOid is passed on as the serializable "dd" extra.
					dd=result.getD().getGetOid();
					Bundle bundle = new Bundle();
					bundle.putSerializable("dd", dd);
					CanYingYuDingActivity.this.activityStart(ZhiFuDingDanActivity.class, bundle);
					
				}else{
					makeToast(result.getMsg());
				}
				// finish runs on success and on failure alike, so this screen closes after any
				// reply.
				finish();
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "PostCyDingDan", error.toString());
				CanYingYuDingActivity.this.finish();
				dismissProgressDialog();
			}
		}));
	}
}
