/*
 * Lets the user rate and write a comment about the item whose id comes in the "pid" extra, then
 * posts it. The star bar writes its score into grade, a text watcher shows how many of 140
 * characters are left, and the submit click sends uid, id, contents, grade and an is_display flag
 * from the checkbox. Result "1" toasts the server message and closes the screen; other results
 * only toast it.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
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
import com.obrilin.ziwo.net.result.PinLun;
import com.obrilin.ziwo.widget.RatingBarView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PingLunActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvTj;
	private EditText mEt;
	private TextView mTvPl;
	private String pinglun;
	private ImageView mImageBack;
	private CheckBox cb;
	private String TAG = "PingLunActivity";
	private RatingBarView mRbPj;
	private String pid;
	/**
	 * Starts at 5 to match the five stars set in setView, so submitting without touching the stars
	 * sends 5.
	 */
	private int grade = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping_lun);
		pid = getIntent().getStringExtra("pid");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		cb = (CheckBox) findViewById(R.id.check);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvTj = (TextView) findViewById(R.id.tv_tj);
		mRbPj = (RatingBarView) findViewById(R.id.sv_ztpj);
		// Makes the star bar respond to taps so the rating listener can fire.
		mRbPj.setmClickable(true);
		mEt = (EditText) findViewById(R.id.et_pl);
		mTvPl = (TextView) findViewById(R.id.tv_hnsr);
		setView();
	}

	/**
	 * 设置控件
	 */
	private void setView() {
		mTvTj.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mRbPj.setStar(5);
		mRbPj.setOnRatingListener(new RatingBarView.OnRatingListener() {

			@Override
			public void onRating(Object bindObject, int RatingScore) {
				grade = RatingScore;
			}
		});
		mEt.addTextChangedListener(new TextWatcher() {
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
				// left is 140 minus the current length; e.g. 150 typed characters show -10, since
				// this watcher only counts and sets no limit.
				int left = 140 - s.length();
				mTvPl.setText("还能输入" + left + "个字");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_tj:
			pinglun = mEt.getText().toString();
			// The request only goes out when validateInternet() reports a connection; the comment
			// text is not checked, so an empty one is sent as is.
			if (validateInternet()) {
				showProgressDialog("上传中...");
				doPingLun("http://api.example/json/user_order_evaluate.php?");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 提交评论
	 */
	private void doPingLun(String url) {
		/*
		 * uid：用户ID id：评论对象ID contents：评论内容 grade：评级 is_display：是否显示 ：是=1，否=0
		 */
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.mUser.getUid());
		params.put("id", pid);
		params.put("contents", pinglun);
		params.put("grade", grade + "");
		// A checked box sends "1", an unchecked one "0".
		params.put("is_display", (cb.isChecked() ? 1 : 0) + "");
		// The reply is parsed as a BaseResult carrying a PinLun.
		Type mType = new TypeToken<BaseResult<PinLun>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "doPingLun()", url, params.toString());
		PostJsonRequest<BaseResult<PinLun>> request = new PostJsonRequest<BaseResult<PinLun>>(
				url, mType, params, new Response.Listener<BaseResult<PinLun>>() {

					@Override
					public void onResponse(BaseResult<PinLun> pinLun) {
						if (pinLun.getResult().equals("1")) {
							makeToast(pinLun.getMsg());
							finish();
						} else {
							makeToast(pinLun.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doPingLun()", error.toString());
						// On error only the dialog closes, leaving the screen and its input in
						// place for another try.
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
