/*
 * Loads a guide's shop details for the shop_id passed in the launching intent and lets the two
 * description fields be posted back. onCreate reads shop_id before initView, because initView
 * starts the fetch at once when validateInternet passes. getShopData and postShopMs both send the
 * current user's uid with shop_id. A progress dialog is shown before each request and dismissed in
 * both the success and error callbacks, and a successful post closes the screen.
 */
package com.obrilin.ziwo.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.DaoYouShop;
import com.obrilin.ziwo.net.result.UserDaoYou;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Shows a guide's profile, loaded when the screen opens. Only the two text fields can be edited and
 * posted back.
 */
public class DyStoreActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "DpMyStoreActivity";
	private ImageView mImageBack;

	private TextView mTvName;
	private TextView mTvSex;
	private TextView mTvSf;
	private TextView mTvCity;
	private TextView mTvPlace;
	private TextView mTvAge;
	private TextView mTvPhone;
	private TextView mTvMobile;
	private EditText mEtMs;
	private EditText mEtNote;
	private TextView mTvWc;

	private String shop_id;//商店的id
	/**
	 * Filled only when the fetch returns result 1; until then it stays null.
	 */
	private DaoYouShop shopdate;
	/**
	 * Copied from the two editors at the finish tap and read by postShopMs when it builds the
	 * request.
	 */
	private String contens;
	private String intro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dy_my_store);
		// The intent must carry extras holding shop_id; getExtras() returns null when there are
		// none, and this line would then throw.
		shop_id = getIntent().getExtras().getString("shop_id");
		initView();
		setView();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mTvSf = (TextView) findViewById(R.id.et_sf);
		mTvCity = (TextView) findViewById(R.id.et_city);
		mTvPlace = (TextView) findViewById(R.id.et_xxdz);
		mTvAge = (TextView) findViewById(R.id.tv_age);
		mTvPhone = (TextView) findViewById(R.id.et_lxdh);
		mTvMobile = (TextView) findViewById(R.id.et_lxsj);
		mTvWc = (TextView) findViewById(R.id.tv_wc);
		mEtMs = (EditText) findViewById(R.id.et_xxms);
		mEtNote = (EditText) findViewById(R.id.et_ms);
		if (validateInternet()) {
			showProgressDialog(null);
			getShopData("http://shop.example/json/user_shop_edit.php?");
		}
	}

	private void setView() {
		mImageBack.setOnClickListener(this);
		mTvWc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_wc:
			contens = mEtMs.getText().toString();
			intro = mEtNote.getText().toString();
			// Both texts must be non-empty; otherwise no request is sent and only a toast is
			// shown.
			if (contens.length() > 0 && intro.length() > 0) {
				if (validateInternet()) {
					showProgressDialog(null);
					postShopMs("http://shop.example/json/user_shop_info.php?");
				}
			} else {
				makeToast("商铺描述和简介不允许空！");
			}
			break;
		default:
			break;
		}
	}

	private void getShopData(String url) {
		HashMap<String, String> map = new HashMap<>();
		// Constant.mUser must be set before this screen opens, because getUid() is called on it.
		map.put("uid", Constant.mUser.getUid());
		map.put("shop_id", shop_id);
		// The anonymous subclass keeps the generic type BaseResult<UserDaoYou> at run time, so
		// Gson can parse the nested payload.
		Type type = new TypeToken<BaseResult<UserDaoYou>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getShopData()", url, map.toString());
		PostJsonRequest<BaseResult<UserDaoYou>> request = new PostJsonRequest<>(url, type, map, new Response.Listener<BaseResult<UserDaoYou>>() {
			@Override
			public void onResponse(BaseResult<UserDaoYou> result) {
				// A result of 1 means success; any other value shows the server's message instead
				// of filling the fields.
				if (result.getResult().equals("1")) {
					shopdate = result.getD().getUserShop();
					mTvName.setText(shopdate.getRealname());
					mTvAge.setText(shopdate.getAge());
					mTvSf.setText(shopdate.getProvince());
					mTvCity.setText(shopdate.getCity());
					mTvPlace.setText(shopdate.getAddr());
					mTvSex.setText(shopdate.getGender());
					mTvPhone.setText(shopdate.getPhone());
					mTvMobile.setText(shopdate.getMobile());
					// These two editors are the only fields the user can change; the values loaded
					// here are what gets edited and posted back.
					mEtMs.setText(shopdate.getContents());
					mEtNote.setText(shopdate.getIntro());
				} else {
					makeToast(result.getMsg());
				}
				// Called after either branch, so the dialog closes whether or not the result was
				// 1.
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On an error the fields are left as they were, and only a log entry is written.
				ShowVolleyErrorLog(TAG, "getShopData", error.toString());
				dismissProgressDialog();
			}
		});
		// The request runs asynchronously, and only its callbacks touch the views once it
		// completes.
		VolleyUtil.addRequest(request);
	}

	private void postShopMs(String url){
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", Constant.mUser.getUid());
		map.put("shop_id", shop_id);
		map.put("contents", contens);
		map.put("intro", intro);
		// The raw BaseResult type is used because only the result and message are read from this
		// response.
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "postShopMs()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<>(url, type, map, new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult result) {
				if (result.getResult().equals("1")) {
					makeToast(result.getMsg());
					// finish() runs only on success; on failure the screen stays open with the
					// entered text.
					finish();
				} else {
					makeToast(result.getMsg());
				}
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ShowVolleyErrorLog(TAG, "postShopMs", error.toString());
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}
}
