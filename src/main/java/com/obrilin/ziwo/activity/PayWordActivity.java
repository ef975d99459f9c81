/*
 * Collects a six-character pay password for the order whose id arrives in the "oid" extra and
 * submits it to the account payment endpoint. The confirm click reads the field into yzm, submit()
 * checks its length, and SendCongZhiReq posts uid, oid, type and the password through Volley. A
 * reply with result "1" sets RESULT_OK and opens PaySucessActivity with success true, a network
 * error opens it with success false, and any other result only shows the server message. The
 * forgot link leads to a reset or a first-setup screen depending on Constant.mUser.getPaypwd().
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.graphics.Paint;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

//输入支付密码
public class PayWordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImagBack;
	private ImageView mImageYan;
	private TextView mTvFinish;
	private TextView mTvWj;
	private EditText mEtYzm;
	private String yzm;
	private String TAG = "PayWordActivity";
	private String oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_word);
		Bundle bundle = getIntent().getExtras();
		// The order id is kept for the payment request, so this screen expects to be started with
		// an extras bundle carrying "oid".
		oid = bundle.getString("oid");
		intView();
	
	}

	/**
	 * 初始化控件
	 */
	private void intView() {
		mEtYzm = (EditText) findViewById(R.id.et_yzm);
		mImagBack = (ImageView) findViewById(R.id.image_back);
		mTvFinish = (TextView) findViewById(R.id.tv_dl);
		mTvFinish.setOnClickListener(this);
		mImagBack.setOnClickListener(this);
		mTvWj = (TextView) findViewById(R.id.tv_wjmm);
		mTvWj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvWj.setOnClickListener(this);
		//监听输入框
		setWatch(mEtYzm);
		//输入显示密码
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		setTouch();
		//根据不同情况显示不同内容
		if (Constant.mUser.getPaypwd().equals("1")) {
			mTvWj.setText("重置安全密码");
		}
	}

	/**
	 * 按住时显示密码，松开时隐藏密码
	 */
	private void setTouch() {
		mImageYan.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing the eye icon shows the password as plain text and lifting the finger
				// masks it again; returning true consumes the gesture so the matching ACTION_UP is
				// delivered here too.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mEtYzm.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					break;
				case MotionEvent.ACTION_UP:
					mEtYzm.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The bundle is only filled in the forgot-password branch, with flag 0 for reset and 1 for
		// first setup.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			yzm = mEtYzm.getText().toString();
			if (submit()) {
				SendCongZhiReq("http://api.example/json/user_order_pay.php?");
			}
			break;
		case R.id.tv_wjmm:
			// Values other than "1" and "0" leave the click without effect.
			if (Constant.mUser.getPaypwd().equals("1")) {// 重置安全密码
				bundle.putInt("flag", 0);
				activityStart(ChangePayPassActivity.class, bundle);
			} else if (Constant.mUser.getPaypwd().equals("0")) {//设置安全密码
				bundle.putInt("flag", 1);
				activityStart(PayPassWordActivity.class, bundle);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 判断输入格式是否正确
	 * 
	 * @return
	 */
	private boolean submit() {
		boolean isOk = true;
		// Empty and wrong-length input get different errors; only the length is checked, so
		// "12345" fails with the format error while any six characters pass.
		if (yzm.length() == 0) {
			isOk = false;
			mEtYzm.setError("不允许空！");
		} else if (yzm.length() != 6) {
			isOk = false;
			mEtYzm.setError("格式不对！");
		}
		return isOk;
	}

	/**
	 * 获取账户支付接口
	 */
	private void SendCongZhiReq(String url) {
		final Bundle bundle = new Bundle();
		/*
		 * uid：用户ID oid：订单ID type：订单类型 paypwd：支付密码
		 */
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", Constant.mUser.getUid());
		params.put("oid", oid);
		params.put("type", "account");
		params.put("paypwd", yzm);
		Type mType = new TypeToken<BaseResult>() {
		}.getType();
		// 日志中不输出支付密码
		HashMap<String, String> logParams = new HashMap<>(params);
		logParams.remove("paypwd");
		ShowVolleyRequestLog(TAG, "SendCongZhiReq()", url, logParams.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
				url, mType, params, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						if (result.getResult().equals("1")) {
							bundle.putBoolean("success", true);
							// The empty intent with RESULT_OK lets a caller that started this
							// screen for a result learn that the payment went through.
							Intent intent = new Intent();						
							setResult(RESULT_OK, intent);
							activityStart(PaySucessActivity.class, bundle);
							finish();
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "SendCongZhiReq()", error.toString());
						dismissProgressDialog();
						// A network failure also goes to the result screen, with success false,
						// and closes this one.
						bundle.putBoolean("success", false);
						activityStart(PaySucessActivity.class, bundle);
						finish();
					}
				});
		VolleyUtil.addRequest(request);
	}

}
