/*
 * Top-up screen: the user picks or types an amount, chooses one of two payment methods, and
 * confirms. Tapping a preset in the grid highlights it and copies it into the amount field, while
 * typing anything different clears the highlight. On confirm, onClick checks the amount and the
 * method, then SendWeiXinReq or SendAliPayReq posts uid and money to a server that returns order
 * data. The WeiXin path hands that data to the pay SDK through WeiXinReq, and the AliPay path
 * passes it to AliPayActivity. Each request outcome finishes this activity.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.ChongZhiAdapter;
import com.obrilin.ziwo.model.AccountInfo;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.UnifieDorder;
import com.obrilin.ziwo.net.result.WeiXinDate;
import com.obrilin.ziwo.net.result.ZhiFuBaoDate;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ChongZhiActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView mTvCz;
	private EditText mEtCz;
	private NonScrollGridView gridView;
	private ChongZhiAdapter adapter;
	private ArrayList<String> money;
	/**
	 * Holds the last preset picked, or the text read on confirm. The text watcher compares against
	 * it to decide whether the grid highlight still matches the field.
	 */
	private String mCzMoney = "";
	/**
	 * Parsed amount, or 0 when the text is not a plain decimal number.
	 */
	private double mMoney;
	/**
	 * Chosen payment method: -1 until a circle is tapped, 0 for image_circle and 1 for
	 * image_circle2.
	 */
	private int flag = -1;
	/**
	 * Two selector images indexed by flag. setCircle marks one and clears the other.
	 */
	private ImageView[] mCircle = new ImageView[2];
	private String TAG = "ChongZhiActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chong_zhi);
		initView();
	}

	private void initView() {
		mCircle[0] = (ImageView) findViewById(R.id.image_circle);
		mCircle[1] = (ImageView) findViewById(R.id.image_circle2);
		back = (ImageView) findViewById(R.id.image_back);
		mTvCz = (TextView) findViewById(R.id.tv_qrcz);
		mEtCz = (EditText) findViewById(R.id.et_czed);
		gridView = (NonScrollGridView) findViewById(R.id.grid_view);
		gridView.setAdapter(adapter);
		setView();
		// initWXAPI() runs during setup, before any click handler can read api.
		initWXAPI();
	}

	private void setView() {
		money = new ArrayList<String>();
		money.add("100");
		money.add("300");
		money.add("500");
		money.add("800");
		money.add("1000");
		money.add("2000");
		money.add("3000");
		money.add("5000");
		money.add("10000");
		// The adapter starts with an empty selection string, so no preset is highlighted.
		adapter = new ChongZhiAdapter(this, "", money);
		gridView.setAdapter(adapter);
		// Resets the shared static PAY_TYPE to 0 every time this screen is built.
		AccountInfo.PAY_TYPE = 0;
		mTvCz.setOnClickListener(this);
		back.setOnClickListener(this);
		mCircle[0].setOnClickListener(this);
		mCircle[1].setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter receives the position as a string to mark it. mCzMoney is set before
				// setText, so the watcher sees equal text and keeps the highlight; for example,
				// tapping position 2 puts "500" in both.
				adapter.refresh(position + "");
				mCzMoney = money.get(position);
				mEtCz.setText(mCzMoney);
			}
		});
		mEtCz.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit that makes the field differ from the chosen preset, such as changing
				// "500" to "5000", clears the highlight.
				if (!mCzMoney.equals(s.toString())) {
					adapter.refresh("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_circle:
			flag = 0;
			setCircle(flag);
			break;
		case R.id.image_circle2:
			flag = 1;
			setCircle(flag);
			break;
		case R.id.tv_qrcz:
			// Checks run in order: non-empty text, then a positive parsed amount, then a chosen
			// method.
			mCzMoney = mEtCz.getText().toString();
			if (mCzMoney.length() > 0) {
				// matches() requires the whole string to fit. "100", "12.", "12.5" and ".5" parse;
				// "1e3" and "-5" become 0, and they are rejected below along with "0.00".
				mMoney = mCzMoney.matches("\\d+\\.?\\d*|\\.\\d+") ? Double.parseDouble(mCzMoney) : 0;
				if (mMoney > 0) {
					if (flag == 0) {
						// The WeiXin path needs the client installed and shows a progress dialog
						// before sending. The AliPay path sends directly.
						if (api.isWXAppInstalled()) {
							showProgressDialog("充值中...");
							SendWeiXinReq("https://app.example/json/wxpay_unifieorder.php?");
						} else {
							makeToast("请安装微信客户端");
						}
					} else if (flag == 1) {
						SendAliPayReq("https://app.example/json/alipay_unifieorder.php?");
					} else {
						makeToast("选择支付方式！");
					}
				} else {
					makeToast("充值价格不允许为0！");
				}

			} else {
				makeToast("充值不允许空！");
			}
			break;
		default:
			break;
		}
	}

	private void setCircle(int flag) {
		// Loops over both circles: the one at flag gets the selected drawable and the other gets
		// the unselected one.
		for (int i = 0; i < 2; i++) {
			if (i == flag) {
				mCircle[flag].setImageResource(R.drawable.ic_circle_xz);
			} else {
				mCircle[i].setImageResource(R.drawable.ic_circle_wxz);
			}
		}
	}

	private void SendWeiXinReq(String url) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		// The raw text is sent as money rather than the parsed double, so "12." reaches the server
		// as typed.
		map.put("money", mCzMoney);
		final Type type = new TypeToken<BaseResult<UnifieDorder<WeiXinDate>>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "SendWeiXinReq()", url, map.toString());
		PostJsonRequest<BaseResult<UnifieDorder<WeiXinDate>>> request = new PostJsonRequest<BaseResult<UnifieDorder<WeiXinDate>>>(
				url, type, map,
				new Response.Listener<BaseResult<UnifieDorder<WeiXinDate>>>() {

					@Override
					public void onResponse(
							BaseResult<UnifieDorder<WeiXinDate>> result) {
						// Success requires result "1" and a non-null order. A "1" with no order
						// only finishes the screen.
						if (result.getResult().equals("1")) {
							if (result.getD().getUnifieDorder() != null) {
								WeiXinDate weixin = result.getD()
										.getUnifieDorder();
								WeiXinReq(weixin);
							}

						} else {
							makeToast(result.getMsg());
						}
						// The activity finishes after every response, success or not, so retrying
						// means reopening the screen.
						finish();
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "SendWeiXinReq()",
								error.toString());
						// Request failures are logged and also close the screen.
						finish();
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void SendAliPayReq(String url) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("money", mCzMoney);
		final Type type = new TypeToken<BaseResult<UnifieDorder<ZhiFuBaoDate>>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "SendAliPayReq()", url, map.toString());
		PostJsonRequest<BaseResult<UnifieDorder<ZhiFuBaoDate>>> request = new PostJsonRequest<BaseResult<UnifieDorder<ZhiFuBaoDate>>>(
				url, type, map,
				new Response.Listener<BaseResult<UnifieDorder<ZhiFuBaoDate>>>() {

					@Override
					public void onResponse(
							BaseResult<UnifieDorder<ZhiFuBaoDate>> result) {
						if (result.getResult().equals("1")) {
							if (result.getD().getUnifieDorder() != null) {
								ZhiFuBaoDate date = result.getD()
										.getUnifieDorder();
								Bundle bundle = new Bundle();
								// The order data goes into the Bundle as a Serializable under
								// "date", where AliPayActivity can read it.
								bundle.putSerializable("date", date);
								activityStart(AliPayActivity.class, bundle);
							}

						} else {
							makeToast(result.getMsg());
						}
						finish();
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "SendAliPayReq()",
								error.toString());
						finish();
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void WeiXinReq(WeiXinDate weixin) {
		// Builds the SDK pay request from the server's order fields. packageValue is a fixed
		// string, and sign is passed on exactly as the server returned it.
		PayReq req = new PayReq();
		req.appId = weixin.getAppid();
		req.partnerId = weixin.getPartnerid();
		req.prepayId = weixin.getPrepayid();
		req.nonceStr = weixin.getNoncestr();
		req.timeStamp = weixin.getTimestamp();
		req.packageValue = "Sign=WXPay";
		req.sign = weixin.getSign();
		req.extData = "app data";
		api.sendReq(req);
	}
}
