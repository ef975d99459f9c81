/*
 * Shows an order passed in from the previous screen and lets the user pay it from the account
 * balance, Alipay or WeChat. onCreate reads the order, setView fills the labels and hides the
 * balance option when the balance is too low, and onClick records the chosen method in flag until
 * the pay button is pressed. Balance payment is delegated to PayWordActivity and this screen
 * closes when that returns data. The two online methods post the order id to the server and either
 * hand the returned payment data to the Alipay screen or WeChat SDK, or open PaySucessActivity
 * with success=false.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.AccountInfo;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.DingDanTj;
import com.obrilin.ziwo.net.result.UnifieDorder;
import com.obrilin.ziwo.net.result.WeiXinDate;
import com.obrilin.ziwo.net.result.ZhiFuBaoDate;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ZhiFuDingDanActivity extends BaseActivity implements
		View.OnClickListener {
	String TAG = "ZhiFuDingDanActivity";

	private TextView mTvBh, mTvDdmc, mTvje, mTvPrice, mTvZf, mTvYe;// 订单编号，订单名称，订单金额,支付钱数
	private ImageView[] mImageCircle = new ImageView[3];
	private ImageView mImageBack;
	/**
	 * Balance and order total, both parsed from the order's strings in setView.
	 */
	private double ye, price;
	/**
	 * Stays -1 until a circle is tapped, so pressing pay first only shows the "choose a method"
	 * toast.
	 */
	private int flag = -1; // 支付方式标志,0：余额，1：支付宝，2：微信
	private DingDanTj dd;// 上个界面传过来的订单对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_fu_ding_dan);
		Intent intent = getIntent();
		// Assumes the starting intent carries extras with a serializable "dd"; without them
		// getExtras() yields null and this line throws.
		dd = (DingDanTj) intent.getExtras().getSerializable("dd");
		// WeChat API setup runs before the views are wired, so the api object is ready before any
		// pay button can be clicked.
		initWXAPI();
		initView();
		// Must follow initView because it uses the views that initView looks up.
		setView();
	}

	private void initView() {
		// Sets a shared static value when this screen opens, for code that reads it elsewhere.
		AccountInfo.PAY_TYPE = 1;
		mTvBh = (TextView) findViewById(R.id.tv_bh);
		mTvDdmc = (TextView) findViewById(R.id.tv_mc);
		mTvje = (TextView) findViewById(R.id.tv_je);
		mTvPrice = (TextView) findViewById(R.id.tv_zf_money);
		mTvZf = (TextView) findViewById(R.id.tv_dl);
		mImageCircle[0] = (ImageView) findViewById(R.id.image_circle);
		mImageCircle[1] = (ImageView) findViewById(R.id.image_circle2);
		mImageCircle[2] = (ImageView) findViewById(R.id.image_circle4);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvYe = (TextView) findViewById(R.id.tv_zhye);
	}

	private void setView() {
		mImageCircle[0].setOnClickListener(this);
		mImageCircle[1].setOnClickListener(this);
		mImageCircle[2].setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mTvZf.setOnClickListener(this);
		mTvDdmc.setText(dd.getTitle());
		mTvBh.setText(dd.getOid());
		mTvje.setText(dd.getTotal_price());
		mTvPrice.setText(dd.getTotal_price());
		// Both strings must be numeric; Double.parseDouble throws NumberFormatException otherwise.
		ye = Double.parseDouble(dd.getBalance());
		price = Double.parseDouble(dd.getTotal_price());
		// Example: total 120.5 with balance 100 hides the balance circle and appends the shortfall
		// note; an equal balance still allows balance payment.
		if (price > ye) {
			mImageCircle[0].setVisibility(View.INVISIBLE);
			mTvYe.setText("账户余额:" + dd.getBalance() + " (余额不足)");
		} else {
			mTvYe.setText("账户余额:" + dd.getBalance());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// Acts on the method stored in flag by the circle clicks below.
		case R.id.tv_dl:// 点击支付
			switch (flag) {
			case 0:
				Bundle bundle = new Bundle();
				bundle.putString("oid", dd.getOid());
				Intent intent = new Intent(this, PayWordActivity.class);
				intent.putExtras(bundle);
				// Request code 1 is matched in onActivityResult to close this screen once the
				// balance payment returns.
				startActivityForResult(intent, 1);
				break;
			case 1:// 支付宝支付
				showProgressDialog("支付中...");
				SendAliPayReq("http://shop.example/json/user_order_pay.php?");// 发起支付宝支付请求
				break;
			case 2:
				showProgressDialog("支付中...");
				SendWeiXinReq("http://shop.example/json/user_order_pay.php?");// 发起微信支付请求
				break;
			default:
				makeToast("请选择支付方式！");
				break;
			}
			break;
		case R.id.image_circle:// 余额支付
			flag = 0;
			setCircle(flag);
			break;
		case R.id.image_circle2:// 支付宝支付
			flag = 1;
			setCircle(flag);
			break;
		case R.id.image_circle4:// 微信支付
			flag = 2;
			setCircle(flag);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the selected image only on the circle at index flag and the unselected image on the
	 * other two; callers pass only 0, 1 or 2.
	 */
	private void setCircle(int flag) {
		for (int i = 0; i < 3; i++) {
			if (i == flag) {
				mImageCircle[flag].setImageResource(R.drawable.ic_circle_xz);
			} else {
				mImageCircle[i].setImageResource(R.drawable.ic_circle_wxz);
			}
		}
	}

	/**
	 * 微信支付请求
	 */
	private void SendWeiXinReq(String url) {
		// Shared by the failure and error callbacks to tell PaySucessActivity the payment failed.
		final Bundle bundle = new Bundle();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("oid", dd.getOid());
		map.put("type", "wechat");
		Type type = new TypeToken<BaseResult<UnifieDorder<WeiXinDate>>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "SendWeiXinReq()", url, map.toString());
		PostJsonRequest<BaseResult<UnifieDorder<WeiXinDate>>> request = new PostJsonRequest<BaseResult<UnifieDorder<WeiXinDate>>>(
				url, type, map,
				new Response.Listener<BaseResult<UnifieDorder<WeiXinDate>>>() {

					@Override
					public void onResponse(
							BaseResult<UnifieDorder<WeiXinDate>> result) {
						// A result of "1" with a non-null order hands the data to WeChat; "1" with
						// a null order just closes the screen. Either way the screen finishes and
						// the dialog is dismissed.
						if (result.getResult().equals("1")) {
							if (result.getD().getUnifieDorder() != null) {
								WeiXinReq(result.getD().getUnifieDorder());
							}
						} else {
							makeToast(result.getMsg());
							bundle.putBoolean("success", false);
							activityStart(PaySucessActivity.class, bundle);
						}
						finish();
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "SendWeiXinReq()",
								error.toString());
						bundle.putBoolean("success", false);
						activityStart(PaySucessActivity.class, bundle);
						finish();
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 支付宝支付请求
	 */
	private void SendAliPayReq(String url) {
		final Bundle bundle = new Bundle();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("oid", dd.getOid());
		map.put("type", "alipay");
		Type type = new TypeToken<BaseResult<UnifieDorder<ZhiFuBaoDate>>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "SendAliPayReq()", url, map.toString());
		PostJsonRequest<BaseResult<UnifieDorder<ZhiFuBaoDate>>> request = new PostJsonRequest<BaseResult<UnifieDorder<ZhiFuBaoDate>>>(
				url, type, map,
				new Response.Listener<BaseResult<UnifieDorder<ZhiFuBaoDate>>>() {

					@Override
					public void onResponse(
							BaseResult<UnifieDorder<ZhiFuBaoDate>> result) {
						// On success the Alipay data is forwarded serialized under "date"; this
						// inner bundle shadows the outer failure bundle.
						if (result.getResult().equals("1")) {
							if (result.getD().getUnifieDorder() != null) {
								ZhiFuBaoDate date = result.getD()
										.getUnifieDorder();
								Bundle bundle = new Bundle();
								bundle.putSerializable("date", date);
								activityStart(AliPayActivity.class, bundle);
							}
						} else {
							makeToast(result.getMsg());
							bundle.putBoolean("success", false);
							activityStart(PaySucessActivity.class, bundle);
						}
						finish();
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "SendAliPayReq()",
								error.toString());
						bundle.putBoolean("success", false);
						activityStart(PaySucessActivity.class, bundle);
						finish();
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * Copies the server-signed prepay fields into a WeChat PayReq; packageValue is the fixed value
	 * the WeChat SDK uses for app payment.
	 */
	private void WeiXinReq(WeiXinDate weixin) {
		PayReq req = new PayReq();
		req.appId = weixin.getAppid();
		req.partnerId = weixin.getPartnerid();
		req.prepayId = weixin.getPrepayid();
		req.nonceStr = weixin.getNoncestr();
		req.timeStamp = weixin.getTimestamp();
		req.packageValue = "Sign=WXPay";
		req.sign = weixin.getSign();
		req.extData = "app data";
		// sendReq returns false when the request cannot reach the WeChat client, so the user is
		// asked to install it.
		if (!api.sendReq(req)) {
			makeToast("请安装微信客户端");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply to the balance payment that carries data closes this screen; a back press
		// that returns no data keeps it open.
		if (requestCode == 1 && data != null) {
			finish();
		}
	}

}
