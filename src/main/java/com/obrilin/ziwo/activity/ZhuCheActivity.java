/*
 * Registers a new account by phone number, SMS code and a password entered twice. Tapping the
 * get-code label validates the phone, requests a code and starts a 60-second countdown driven by
 * the Handler at the bottom; a failed code request cuts that countdown short. The register button
 * stays disabled until at least four code characters are typed, and a tap runs full validation
 * before posting the registration. On success the credentials are returned to the caller, saved
 * locally, the user is marked logged in and the pay-password screen opens.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obrilin.ziwo.net.result.Reg;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ZhuCheActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "ZhuCheActivity";
	private EditText mEtSj, mEtYz, mEtMm, mEtMmAgain;
	private ImageView mImageYan, mImageYan2, mImageBack;
	private TextView mTvHq, mTvZc, mTvYhxy;

	/**
	 * Copied from the input fields at click time, then read by the validators and request
	 * builders.
	 */
	private String phone = "", yzm = "", mm = "", mm2 = "";
	/**
	 * Countdown seconds; the Handler decrements it and resets it to 60 when the countdown ends or
	 * is cancelled.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhu_che);
		initView();
		setView();
	}

	private void initView() {
		mTvYhxy = (TextView) findViewById(R.id.tv_yhxy);
		mTvYhxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		mImageYan2 = (ImageView) findViewById(R.id.image_yan2);
		mTvHq = (TextView) findViewById(R.id.tv_hq);
		mTvZc = (TextView) findViewById(R.id.tv_zhuce);
		// Starts disabled; the code field's watcher in setView turns it on.
		mTvZc.setEnabled(false);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mEtSj = (EditText) findViewById(R.id.et_sjh);
		mEtYz = (EditText) findViewById(R.id.et_yzm);
		mEtMm = (EditText) findViewById(R.id.et_mm);
		mEtMmAgain = (EditText) findViewById(R.id.et_mm2);
		setWatch(mEtSj);
		setWatch(mEtMm);
		setWatch(mEtMmAgain);
		// touch事件，按下就显示密码，松开就掩藏
		setTouch(mImageYan, mEtMm);
		setTouch(mImageYan2, mEtMmAgain);
	}

	/**
	 * Returning true consumes the touch, so the password shows while pressed and is masked again
	 * on ACTION_UP.
	 */
	private void setTouch(ImageView image, EditText et) {
		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					et.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					break;
				case MotionEvent.ACTION_UP:
					et.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					break;
				}
				return true;
			}
		});
	}

	private void setView() {
		mTvYhxy.setOnClickListener(this);
		mTvHq.setOnClickListener(this);
		mTvZc.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mEtYz.addTextChangedListener(new TextWatcher() {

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
				mEtYz.setError(null);
				// Enables registration at four or more code characters and swaps the background to
				// match the enabled state.
				if (s.toString().length() >= 4) {
					mTvZc.setEnabled(true);
					mTvZc.setBackgroundResource(R.drawable.bg_rounded);
				} else {
					mTvZc.setEnabled(false);
					mTvZc.setBackgroundResource(R.drawable.rounded_rectangle4);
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
		case R.id.tv_hq:
			phone = mEtSj.getText().toString();
			if (submit1()) {
				doYanZhe("http://shop.example/json/send_mobile_code.php?");
				// Message 1 starts the countdown straight away: the first tick shows 59 seconds.
				handler.sendEmptyMessage(1);
				// Stays disabled until the Handler re-enables it, which blocks repeat code
				// requests during the countdown.
				mTvHq.setEnabled(false);
			}
			break;
		case R.id.tv_yhxy:
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 2);
			activityStart(XieYiActivity.class, bundle);
			break;
		case R.id.tv_zhuce:
			phone = mEtSj.getText().toString();
			yzm = mEtYz.getText().toString();
			mm = mEtMm.getText().toString();
			mm2 = mEtMmAgain.getText().toString();
			// Validation runs first; if it fails, the network check is skipped.
			if (submit2() && validateInternet()) {
				showProgressDialog("注册中...");
				doZhuCe("https://shop.example/json/reg.php?");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the phone only: 11 digits starting with 1. An empty number fails both checks, so the
	 * format message replaces the empty one.
	 */
	private boolean submit1() {
		boolean isOk = true;
		if (phone.length() == 0) {
			mEtSj.setError("不允许空！");
			isOk = false;
		}
		if (!phone.matches("1[0-9]{10}")) {
			isOk = false;
			mEtSj.setError("手机号格式不对");
		}
		return isOk;
	}

	/**
	 * Runs every check without stopping early, so each field keeps the last error set on it; for
	 * example an empty code ends up showing the format error, since length 0 is also below 4.
	 * Passwords shorter than 6 characters or not matching the second entry fail.
	 */
	private boolean submit2() {
		boolean isOk = true;
		if (phone.length() == 0) {
			mEtSj.setError("不允许空！");
			isOk = false;
		}
		if (!phone.matches("1[0-9]{10}")) {
			isOk = false;
			mEtSj.setError("手机号格式不对");
		}
		if (yzm.length() == 0) {
			isOk = false;
			mEtYz.setError("不允许空！");
		}
		if (yzm.length() < 4) {
			isOk = false;
			mEtYz.setError("验证码格式不对！");
		}
		if (mm.length() == 0) {
			isOk = false;
			mEtMm.setError("不允许空！");
		}
		if (mm2.length() == 0) {
			isOk = false;
			mEtMmAgain.setError("不允许空！");
		}
		if (mm.length() < 6) {
			isOk = false;
			mEtMm.setError("密码长度需要超过6个字符！");
		}
		if (!mm.equals(mm2)) {
			isOk = false;
			mEtMmAgain.setError("两次密码不一样！");
		}
		return isOk;
	}

	/**
	 * 发送验证码请求
	 */
	private void doYanZhe(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		// The "reg" key marks the code as one for registration.
		map.put("key", "reg");
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doYanZhe()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
				url, type, map, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
						} else {
							makeToast(result.getMsg());
							// On failure the pending tick is dropped and message 2 resets the
							// label and button at once; on success the countdown keeps running.
							handler.removeMessages(1);
							handler.sendEmptyMessage(2);
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doYanZhe()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 注册请求
	 */
	private void doZhuCe(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("password", mm);
		map.put("mcode", yzm);
		Type type = new TypeToken<BaseResult<Reg>>() {
		}.getType();
		// 日志里不输出密码和验证码
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.put("password", "***");
		logMap.put("mcode", "***");
		ShowVolleyRequestLog(TAG, "doZhuCe()", url, logMap.toString());
		PostJsonRequest<BaseResult<Reg>> request = new PostJsonRequest<BaseResult<Reg>>(
				url, type, map, new Response.Listener<BaseResult<Reg>>() {

					@Override
					public void onResponse(BaseResult<Reg> result) {
						dismissProgressDialog();
						if (result.getResult().equals("1")) {
							Intent intent = new Intent();
							intent.putExtra("username", phone);
							intent.putExtra("password", mm);
							// Returns the phone and password to the caller with RESULT_OK.
							setResult(RESULT_OK, intent);
							Constant.isLogin = true;
							Constant.mUser = result.getD().getReg();
							// 本地保存账号密码
							mEditor.putString("username", phone);
							mEditor.putString("password", mm);
							mEditor.putBoolean("check", true);
							mEditor.commit();
							finish();
							Bundle bundle = new Bundle();
							bundle.putInt("flag", 0);
							// Flag 0 is passed on to the pay-password screen opened right after
							// registration.
							activityStart(PayPassWordActivity.class, bundle);
						}
						// Runs on both outcomes, so a failed registration shows the server's
						// message and leaves the form open.
						makeToast(result.getMsg());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doZhuCe()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 为了实现验证码1分钟显示
	 */
	Handler handler = new Handler() {
		// Message 1 is one countdown tick; any other message, such as 2 from a failed code
		// request, ends the countdown.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				count--;
				if (count > 0) {
					// Below 10 a leading space is added so one-digit counts keep the label width,
					// for example " 9秒后获取".
					if (count < 10) {
						mTvHq.setText(" " + count + "秒后获取");
					} else {
						mTvHq.setText(count + "秒后获取");
					}
					// Reposts itself every second until count reaches 0, when the label and button
					// are restored and count returns to 60.
					handler.sendEmptyMessageDelayed(1, 1000L);
				} else {
					mTvHq.setText("获取验证码");
					mTvHq.setEnabled(true);
					count = 60;
				}
			} else {
				mTvHq.setText("获取验证码");
				mTvHq.setEnabled(true);
				count = 60;
			}
		}
	};
}
