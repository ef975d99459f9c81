/*
 * Sends the typed value to the server as old_paypwd under key check_paypwd and, on success, opens
 * the next screen chosen by the "flag" extra. onCreate reads flag first, then intView wires the
 * views. The finish button stores the input in yzm, checks it with submit(), and only then posts
 * it through validationPass(). The response handler switches on the same flag to pick
 * PayPassWordActivity or YanZhenActivity. The tv_wjmm link branches on the user's paypwd value
 * instead.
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

public class ChangePayPassActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEtYzm;
	private ImageView mImagBack;
	private TextView mTvFinish;
	private ImageView mImageYan;
	private TextView mTvWj;
	private String yzm;
	private String TAG = "ForgetPayPassActivity";
	/**
	 * Read from the launching intent. Values 0, 1 and 2 select the screen opened after a
	 * successful check, and any value above 0 also shows the tv_wjmm link.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pass);
		// getExtras() is used directly, so the launching intent must carry a Bundle. If that
		// Bundle has no "flag" key, getInt yields 0.
		flag = getIntent().getExtras().getInt("flag");
		intView();
	}

	private void intView() {
		mEtYzm = (EditText) findViewById(R.id.et_yzm);
		mImagBack = (ImageView) findViewById(R.id.image_back);
		mTvFinish = (TextView) findViewById(R.id.tv_dl);
		mTvWj = (TextView) findViewById(R.id.tv_wjmm);
		mTvWj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvWj.setOnClickListener(this);
		mTvFinish.setOnClickListener(this);
		mImagBack.setOnClickListener(this);
		setWatch(mEtYzm);
		mImageYan = (ImageView) findViewById(R.id.image_yan);
		setTouch();
		// Both branches make the link visible and differ only in its text, chosen by whether
		// paypwd is "1". With flag 0 the link keeps whatever the layout defines.
		if (flag > 0) {
			if (Constant.mUser.getPaypwd().equals("1")) {
				mTvWj.setText("重置安全密码");
				mTvWj.setVisibility(View.VISIBLE);
			} else {
				mTvWj.setText("设置安全密码");
				mTvWj.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setTouch() {
		mImageYan.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			// The input is copied into yzm here because submit() and validationPass() both read
			// that field rather than the EditText.
			yzm = mEtYzm.getText().toString();
			if (submit()) {
				validationPass("https://app.example/json/user_paypwd.php?");
			}
			break;
		case R.id.tv_wjmm:
			// A paypwd of "1" reopens this screen with flag 0, and "0" opens PayPassWordActivity
			// with flag 1. Any other value does nothing.
			if (Constant.mUser.getPaypwd().equals("1")) {
				bundle.putInt("flag", 0);
				activityStart(ChangePayPassActivity.class, bundle);
			} else if (Constant.mUser.getPaypwd().equals("0")) {
				bundle.putInt("flag", 1);
				activityStart(PayPassWordActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false unless the input is exactly six characters. An empty string fails both checks,
	 * so the second setError replaces the first message.
	 */
	private boolean submit() {
		boolean isOk = true;
		if (yzm.length() == 0) {
			isOk = false;
			mEtYzm.setError("不允许空！");
		}
		if (yzm.length() != 6) {
			isOk = false;
			mEtYzm.setError("格式不对！");
		}
		return isOk;
	}

	private void validationPass(String url) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("key", "check_paypwd");
		map.put("old_paypwd", yzm);
		final Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "validationPass()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
				url, type, map, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						// Only result "1" counts as success. Flag 0 then opens PayPassWordActivity
						// with flag 1, flags 1 and 2 open YanZhenActivity with num 0 and 1, and
						// this screen finishes. Any other result shows the server message and
						// leaves the screen open for another try.
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							switch (flag) {
							case 0:
								Bundle bundle = new Bundle();
								bundle.putInt("flag", 1);
								activityStart(PayPassWordActivity.class, bundle);
								break;
							case 1:
								Intent inten = new Intent(
										ChangePayPassActivity.this,
										YanZhenActivity.class);
								inten.putExtra("num", 0);
								startActivity(inten);
								break;
							case 2:
								Intent intent = new Intent(
										ChangePayPassActivity.this,
										YanZhenActivity.class);
								intent.putExtra("num", 1);
								startActivity(intent);
								break;
							default:
								break;
							}
							finish();

						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Request failures are only logged, and the screen stays open.
						ShowVolleyErrorLog(TAG, "validationPass()",
								error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
