/*
 * Resets a password in two steps. First a code is requested for the entered address, while the
 * button runs a 60-second countdown driven by handler messages. Then the code and a new password
 * are submitted, and on success the address and password are handed back to the caller through
 * setResult. Message 1 ticks the countdown, and any other message cancels it. The eye icons reveal
 * a password field only while pressed.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 忘记密码
 */
public class FindPassActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mIamgeBack;
	private EditText mEtSj;
	private EditText mEtYzm;
	private EditText mEtNew;
	private EditText mEtAgain;
	private ImageView mImageYan;
	private ImageView mImageYan2;

	private TextView mTvYzm;
	private TextView mTvXyb;// 下一步

	private String phone;
	private String yzm;
	private String pass2;
	private String pass3;
	/**
	 * Countdown seconds remaining. It is decremented on each tick and restored to 60 when it
	 * reaches zero or the countdown is cancelled.
	 */
	private int count = 60;
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				count--;
				if (count > 0) {
					// Single digits get a leading space; for example, 9 shows as " 9".
					if (count < 10)
						mTvYzm.setText(" " + count + "秒后获取");
					else
						mTvYzm.setText(count + "秒后获取");
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					mTvYzm.setText("获取验证码");
					mTvYzm.setEnabled(true);
					count = 60;
				}
			} else {
				mTvYzm.setText("获取验证码");
				mTvYzm.setEnabled(true);
				count = 60;
			}
		}

	};

	private String TAG = "FindPassActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		initView();
	}

	private void initView() {
		mIamgeBack = (ImageView) findViewById(R.id.image_back);
		mTvYzm = (TextView) findViewById(R.id.tv_hq);
		mTvXyb = (TextView) findViewById(R.id.tv_xyb);
		mEtSj = (EditText) findViewById(R.id.et_sjh);
		mEtYzm = (EditText) findViewById(R.id.et_yzm);
		mEtNew = (EditText) findViewById(R.id.et_new);
		mEtAgain = (EditText) findViewById(R.id.et_again);
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		mImageYan2 = (ImageView) findViewById(R.id.image_yan2);
		setView();
		setWatch(mEtSj);
		setWatch(mEtYzm);
		setWatch(mEtNew);
		setWatch(mEtAgain);
		setTouch(mImageYan, mEtNew);
		setTouch(mImageYan2, mEtAgain);
	}

	/**
	 * Shows plain text on press and masks it again on release. Returning true consumes every touch
	 * on the icon.
	 */
	private void setTouch(final ImageView image, final EditText et) {
		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					et.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					break;

				case MotionEvent.ACTION_UP:
					et.setTransformationMethod(PasswordTransformationMethod
							.getInstance());// 是密文
					break;
				}
				return true;
			}
		});

	}

	private void setView() {
		mIamgeBack.setOnClickListener(this);
		mTvYzm.setOnClickListener(this);
		mTvXyb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_hq:
			phone = mEtSj.getText().toString();
			// The button stays disabled for the countdown. The countdown starts before any
			// response arrives, and the failure paths cancel it.
			if (submit1()) {
				doYanZhe("http://travel.example/json/email_findpass_code.php?");
				handler.sendEmptyMessage(1);
				mTvYzm.setEnabled(false);
			}

			break;
		case R.id.tv_xyb:
			phone = mEtSj.getText().toString();
			yzm = mEtYzm.getText().toString();
			pass2 = mEtNew.getText().toString();
			pass3 = mEtAgain.getText().toString();
			if (submit2()) {
				doFindPass("https://travel.example/json/email_findpass.php?");
			}

			break;

		}
	}

	private boolean submit1() {

		boolean isOk = true;
		if (phone.length() == 0) {
			mEtSj.setError("不允许空！");
			isOk = false;
		}

		return isOk;
	}

	/**
	 * Checks every field and marks each bad one, instead of stopping at the first. The length
	 * check runs after the match check, so "abc" against "abd" ends with the length error on both
	 * fields, overwriting the mismatch error.
	 */
	private boolean submit2() {

		boolean isOk = true;
		if (phone.length() == 0) {
			mEtSj.setError("不允许空！");
			isOk = false;
		}
		if (yzm.length() == 0) {
			isOk = false;
			mEtYzm.setError("不允许空！");
		}

		if (pass2.length() == 0) {
			isOk = false;
			mEtNew.setError("不允许空！");
		}

		if (pass3.length() == 0) {
			isOk = false;
			mEtAgain.setError("不允许空！");
		}
		if (!pass2.equals(pass3)) {
			mEtAgain.setError("两次密码不一样!");
			isOk = false;
		}
		if (pass2.length() < 6) {
			isOk = false;
			mEtAgain.setError("密码长度不够！");
			mEtNew.setError("密码长度不够！");
		}

		return isOk;
	}

	/**
	 * 获取验证码
	 */
	private void doYanZhe(String url) {

		HashMap<String, String> map = new HashMap<String, String>();
		// The value read from the first field is sent under the "email" key.
		map.put("email", phone);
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
							// The pending tick is removed before message 2 is sent; otherwise the
							// countdown would keep running after the reset.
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
						handler.removeMessages(1);
						handler.sendEmptyMessage(2);
					}
				});
		VolleyUtil.addRequest(request);
	}

	/*
	 * 找回密码
	 */
	private void doFindPass(String url) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", phone);
		map.put("ecode", yzm);
		map.put("new_password", pass2);
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		// the new password is masked before logging
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.put("new_password", "***");
		ShowVolleyRequestLog(TAG, "doFindPass()", url, logMap.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
				url, type, map, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							// On success the address and new password go back to the caller with
							// RESULT_OK, and the screen closes. On failure it stays open for
							// another try.
							Intent data = new Intent();
							data.putExtra("username", phone);
							data.putExtra("password", pass2);
							setResult(RESULT_OK, data);
							finish();
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doFindPass()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
