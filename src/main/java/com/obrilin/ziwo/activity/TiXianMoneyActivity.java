/*
 * Withdrawal form that takes an amount and a payment password. The image_yan icon reveals the
 * password while it is pressed. On submit, submint validates both fields locally and
 * validateInternet gates the request. Then doTiXainMoney POSTs uid, account, money and paypwd. A
 * success result shows the server message and closes the screen.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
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
import com.obrilin.ziwo.net.result.Login;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TiXianMoneyActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mImagBack, mImageYan;
	private TextView mTvDl;
	private EditText mEtMoney, mEtPass;
	private String account, money, pass;
	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ti_xian_money);
		initView();
		// "alipay" or "bank", as passed by TiXianActivity; it is sent unchanged as the account
		// field.
		account = getIntent().getExtras().getString("account");
	}

	private void initView() {
		mTvDl = (TextView) findViewById(R.id.tv_dl);
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		mImagBack = (ImageView) findViewById(R.id.image_back);
		mImagBack.setOnClickListener(this);
		mTvDl.setOnClickListener(this);
		mEtPass = (EditText) findViewById(R.id.et_mm);
		mEtMoney = (EditText) findViewById(R.id.et_money);
		setTouch();
		setWatch(mEtPass);
		setWatch(mEtMoney);
	}

	private void setTouch() {
		mImageYan.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mEtPass
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					break;
				case MotionEvent.ACTION_UP:
					mEtPass
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.tv_dl:
			money = mEtMoney.getText().toString();
			pass = mEtPass.getText().toString();
			if (submint()) {
				if (validateInternet()) {
					doTiXainMoney("https://app.example/json/user_withdraw.php?");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * All checks run, so every bad field gets an error, and a later setError on the same field
	 * replaces an earlier one. For example, an empty password gets "不允许空！" and then "格式不对！"
	 * because its length is not 6.
	 */
	private boolean submint() {
		boolean isOk = true;
		if (money.length() == 0) {
			mEtMoney.setError("不允许空！");
			isOk = false;
		}
		if (pass.length() == 0) {
			mEtPass.setError("不允许空！");
			isOk = false;
		}
		if(pass.length()!=6){
			mEtPass.setError("格式不对！");
			isOk = false;
		}
		try {
			// "99.5" fails the 100 minimum, while "abc" or "" throws and shows the format error
			// instead; "100" passes.
			if(Double.parseDouble(money)<100.00){
				mEtMoney.setError("提现金额不能小于100！");
				isOk = false;
			}
		} catch (NumberFormatException e) {
			mEtMoney.setError("格式不对！");
			isOk = false;
		}
		return isOk;
	}

	private void doTiXainMoney(String Url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());

		map.put("account", account);
		map.put("money", money);
		map.put("paypwd", pass);
		Type type = new TypeToken<BaseResult<Login>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doTiXainMoney()", Url, map.toString());
		PostJsonRequest<BaseResult<Login>> request = new PostJsonRequest<BaseResult<Login>>(
				Url, type, map, new Response.Listener<BaseResult<Login>>() {

					@Override
					public void onResponse(BaseResult<Login> response) {
						// A result of "1" closes the form; any other result keeps it open for
						// correction, and both show the server message.
						if (response.getResult().equals("1")) {
							makeToast(response.getMsg());
							finish();
						} else {
							makeToast(response.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doTiXainMoney()",
								error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
