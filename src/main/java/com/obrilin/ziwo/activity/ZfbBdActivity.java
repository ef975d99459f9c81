/*
 * Binds an Alipay account to the logged-in user. The entered account must not be empty; it is then
 * posted together with the user's uid from Constant.mUser. A server result of "1" shows the
 * message and closes the screen. Any other result only shows the message and leaves the screen
 * open for another try, and a network error is logged and also leaves it open.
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 支付宝绑定
 */
public class ZfbBdActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEtZfb;
	private TextView mTvBd;
	private ImageView mImageBack;
	private String zfb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfb_bd);
		initView();
	}
	private void initView(){
		mEtZfb=(EditText) findViewById(R.id.et_dlm);
		mTvBd=(TextView) findViewById(R.id.tv_dl);
		mImageBack=(ImageView) findViewById(R.id.image_back);
		setWatch(mEtZfb);
		mImageBack.setOnClickListener(this);
		mTvBd.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_dl:
			zfb=mEtZfb.getText().toString();
			// Only an empty entry is rejected locally; any other input is sent exactly as typed.
			if(zfb.length()>0){
				PostZfb("http://app.example/json/user_alipay.php?");
			}else{
				mEtZfb.setError("不允许空！");
			}
			break;

		default:
			break;
		}
		
	}
	private String TAG = "ZfbBdActivity";
	private void PostZfb(String url) {
		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		// Needs Constant.mUser to be set, since its uid goes into the request.
		map.put("uid", Constant.mUser.getUid());
		map.put("alipay", zfb);
		// 封装解析数据类型
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		// 打印请求参数
		ShowVolleyRequestLog(TAG, "PostZfb()", url, map.toString());
		// 拼装请求
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
				url, type, map, new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
						if (result.getResult().equals("1")) {
							makeToast(result.getMsg());
							finish();
						} else {
							makeToast(result.getMsg());
						}

						// The progress dialog is dismissed on both the success and the failure
						// result.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "PostZfb", error.toString());
						dismissProgressDialog();
					}
				});
		// 启动请求
		VolleyUtil.addRequest(request);
	}
}
