/*
 * Shows the details of one order. onCreate reads flag, id and oid from the extras, and initView
 * POSTs the user's uid and the oid; a successful response fills the header fields and a
 * NonScrollListView of booking rows. flag picks the label array, the quantity wording and which
 * detail page the product row opens with id. The order state picks the consumption icon.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.DinDanDetailAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.DinDanDetail;
import com.obrilin.ziwo.net.result.OrderDetail;
import com.obrilin.ziwo.util.GlideUtil;
import com.obrilin.ziwo.widget.NonScrollListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DingDanDetailActivity extends BaseActivity implements
		OnClickListener {

	private NonScrollListView mList;
	/**
	 * These label arrays are chosen by flag, with jd for 0, cy for 1 and jindian for 2; each one
	 * starts with the section title row.
	 */
	private String[] jd = { "预定信息", "时间 :", "入住人 :", "联系人 :", "联系手机 :" };
	private String[] cy = { "预定信息", "联系人 :", "联系手机 :" };
	private String[] jindian = { "预定信息", "出发时间 :", "成人 :", "儿童  :", "联系人 :",
			"联系手机 :" };
	private DinDanDetailAdapter mAdapter;
	/**
	 * Values outside 0 to 2 get no adapter on first load, and tapping the product row then does
	 * nothing.
	 */
	private int flag = 0;
	private ImageView mImag;
	private RelativeLayout mRl;
	private String id;
	protected String TAG = "DingDanDetailActivity";
	private String oid;
	private DinDanDetail mDetail;
	private ImageView mImageView;
	private TextView mTvName;
	private TextView mTvMoney;
	private TextView mTvNo;
	private TextView mTvSj;
	private TextView mTvPrice;
	private TextView mTvSl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ding_dan_detail);
		Bundle bundel = getIntent().getExtras();
		// getInt returns 0 when "flag" is missing, which selects the jd labels.
		flag = bundel.getInt("flag");
		id = bundel.getString("id");
		oid = bundel.getString("oid");
		initView();
		setView();
	}

	private void initView() {
		mImag = (ImageView) findViewById(R.id.image_xf); // 消费状态图标
		mRl = (RelativeLayout) findViewById(R.id.rl);
		mList = (NonScrollListView) findViewById(R.id.list);
		mImageView = (ImageView) findViewById(R.id.image_view);
		mTvName = (TextView) findViewById(R.id.tv_detail);
		mTvMoney = (TextView) findViewById(R.id.tv_money);
		mTvNo = (TextView) findViewById(R.id.tv_ddbh);
		mTvSj = (TextView) findViewById(R.id.tv_ddsj);
		mTvSl = (TextView) findViewById(R.id.tv_ddsl);
		mTvPrice = (TextView) findViewById(R.id.tv_ddzj);
		findViewById(R.id.image_back).setOnClickListener(this);
		// The request starts from initView, before setView attaches the row click listener.
		if (validateInternet()) {
			showProgressDialog(null);
			getDinDanDetail("http://travel.example/json/user_order_detail.php?");
		}
	}

	/**
	 * This overload only wires the row click; setView(DinDanDetail) fills in the data.
	 */
	private void setView() {
		mRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.rl:
			Bundle bundle = new Bundle();
			// id comes from the extras, not from the loaded detail, so the tap works even before
			// the response arrives.
			bundle.putString("id", id);
			switch (flag) {
			case 0:
				activityStart(JiuDianDetailActivity.class, bundle);
				break;
			case 1:
				activityStart(CanYingDetailActivity.class, bundle);
				break;
			case 2:
				activityStart(JinDianDetailActivity.class, bundle);
				break;
			default:
				break;
			}
		// The rl case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	private void getDinDanDetail(String url) {

		HashMap<String, String> map = new HashMap<>();
		// Constant.mUser must already be set, so this screen expects a logged-in user.
		map.put("uid", Constant.mUser.getUid());
		map.put("oid", oid);
		Type type = new TypeToken<BaseResult<OrderDetail>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getDinDanDetail()", url, map.toString());
		PostJsonRequest<BaseResult<OrderDetail>> request = new PostJsonRequest<BaseResult<OrderDetail>>(
				url, type, map, new Response.Listener<BaseResult<OrderDetail>>() {

					@Override
					public void onResponse(BaseResult<OrderDetail> result) {

						// A result of "1" means success; otherwise the server message is toasted
						// and the fields stay empty. The progress dialog is closed on both paths
						// and on network errors.
						if (result.getResult().equals("1")) {
							mDetail = result.getD().getOrderDetail();
							setView(mDetail);
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(
								TAG, "getDinDanDetail()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);

	}

	/**
	 * mTvSl wording depends on flag: for example, nums 2 shows "2间" for flag 0 and "2张" for flag
	 * 1, while flag 2 lists the adult and child tickets separately.
	 */
	private void setView(DinDanDetail mDetail) {
		GlideUtil.getImage(this, mDetail.getImg(), mImageView);
		mTvName.setText(mDetail.getTitle());
		mTvMoney.setText("￥" + mDetail.getPrice());
		mTvNo.setText(mDetail.getOid());
		mTvSj.setText(mDetail.getRegdate());
		mTvPrice.setText("￥" + mDetail.getTotal_price());
		switch (flag) {
		case 0:
			mTvSl.setText(mDetail.getNums() + "间");
			mAdapter = new DinDanDetailAdapter(this, jd, flag, mDetail);
			break;
		case 1:
			mAdapter = new DinDanDetailAdapter(this, cy, flag, mDetail);
			mTvSl.setText(mDetail.getNums() + "张");
			break;
		case 2:
			mTvSl.setText("成人票" + mDetail.getNums() + "张，儿童票"
					+ mDetail.getChild_nums() + "张");
			mAdapter = new DinDanDetailAdapter(this, jindian, flag, mDetail);
			break;
		default:
			break;
		}
		// For a flag outside 0 to 2, mAdapter is still null on the first load, so the list gets no
		// adapter.
		mList.setAdapter(mAdapter);
		// "1" shows the pending icon, and "2" or "3" shows the consumed icon; any other state
		// leaves mImag as the layout set it.
		switch (mDetail.getState()) {
		case "1":
			mImag.setVisibility(View.VISIBLE);
			mImag.setImageResource(R.drawable.ic_daixfei);
			break;
		case "3":
		case "2":
			mImag.setVisibility(View.VISIBLE);
			mImag.setImageResource(R.drawable.ic_yixfei);
			break;
		}
	}

}
