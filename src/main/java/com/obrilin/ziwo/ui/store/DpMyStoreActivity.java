/*
 * Shows a shop's profile and lets its owner update the shop's description and intro. onCreate
 * reads "shop_id", then initView binds the views and, when online, starts a fetch. The fetch
 * response fills eight display-only text views and the two editable fields. Tapping the finish
 * button posts both edited texts with the user id and shop id, and a success result closes the
 * screen.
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
import com.obrilin.ziwo.net.result.ShopUser;
import com.obrilin.ziwo.net.result.ShopUserDate;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DpMyStoreActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImageBack;
	private TextView mTvMc;
	private TextView mTvFl;
	private TextView mTvSf;
	private TextView mTvCity;
	private EditText mEtMs;
	private EditText mEtNote;
	private TextView mTvWc;
	private TextView mTvPlace;
	private TextView mTvLinkMan;
	private TextView mTvPhone;
	private TextView mTvMobile;
	private String TAG = "DpMyStoreActivity";
	/**
	 * Profile returned by the fetch; it is set only when the server reports success.
	 */
	private ShopUserDate shopdate;
	private String shop_id;
	/**
	 * Snapshots of the two edit fields, taken on the finish tap and sent by postShopMs.
	 */
	private String contens;
	private String intro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_my_store);
		// The launching intent must carry an extras bundle with "shop_id"; it keys both the fetch
		// and the update.
		shop_id = getIntent().getExtras().getString("shop_id");
		initView();
		setView();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvMc = (TextView) findViewById(R.id.tv_sj);
		mTvFl = (TextView) findViewById(R.id.tv_hy);
		mTvSf = (TextView) findViewById(R.id.et_sf);
		mTvCity = (TextView) findViewById(R.id.et_city);
		mTvPlace = (TextView) findViewById(R.id.et_xxdz);
		mTvLinkMan = (TextView) findViewById(R.id.et_sqr);
		mTvPhone = (TextView) findViewById(R.id.et_lxdh);
		mTvMobile = (TextView) findViewById(R.id.et_lxsj);
		mTvWc = (TextView) findViewById(R.id.tv_wc);
		mEtMs = (EditText) findViewById(R.id.et_xxms);
		mEtNote = (EditText) findViewById(R.id.et_ms);
		// The fetch starts only after every view is bound, because its response writes to them.
		// When offline nothing is fetched and the fields stay empty.
		if(validateInternet()) {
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
		switch(v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_wc:
			contens = mEtMs.getText().toString();
			intro = mEtNote.getText().toString();
			// Both texts must be non-empty before a request is made, and text of spaces counts as
			// non-empty. Without connectivity the tap does nothing.
			if(contens.length()>0 && intro.length()>0) {
				if(validateInternet()) {
					showProgressDialog(null);
					postShopMs("http://shop.example/json/user_shop_info.php?");
				}
			} else {
				makeToast("商铺描述和简介不允许空！");
			}
		}
	}
	
	/**
	 * 获取商家详情数据
	 */
	private void getShopData(String url){
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", Constant.mUser.getUid());
        map.put("shop_id", shop_id);
        Type type=new TypeToken<BaseResult<ShopUser>>(){}.getType();
		ShowVolleyRequestLog(TAG, "getShopData()", url, map.toString());
        PostJsonRequest<BaseResult<ShopUser>> request = new PostJsonRequest<BaseResult<ShopUser>>(
            url, type, map, new Response.Listener<BaseResult<ShopUser>>() {
            @Override
            public void onResponse(BaseResult<ShopUser> result) {
                // A result of "1" marks success, and only then are the views filled; the progress
                // dialog is dismissed either way.
                if (result.getResult().equals("1")) {
                	shopdate = result.getD().getUserShop();
                	mTvMc.setText(shopdate.getShop_name());
                	mTvFl.setText(shopdate.getCategory());
                	mTvSf.setText(shopdate.getProvince());
                	mTvCity.setText(shopdate.getCity());
                	mTvPlace.setText(shopdate.getAddr());
                	mTvLinkMan.setText(shopdate.getLinkman());
                	mTvPhone.setText(shopdate.getPhone());
                	mTvMobile.setText(shopdate.getMobile());
                	mEtMs.setText(shopdate.getContents());
                	mEtNote.setText(shopdate.getIntro());
                } else {
                    makeToast(result.getMsg());
                } 
                dismissProgressDialog();      
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ShowVolleyErrorLog(TAG, "getShopData", error.toString());
                dismissProgressDialog();
            }
        });
        VolleyUtil.addRequest(request);
	}
	
	/**
	 * 商家描述提交
	 */
	private void postShopMs(String url){
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", Constant.mUser.getUid());
        map.put("shop_id", shop_id);
        map.put("contents", contens);
        map.put("intro", intro);
        // A raw BaseResult type is enough here, because only the result code and the message are
        // read.
        Type type=new TypeToken<BaseResult>(){}.getType();
		ShowVolleyRequestLog(TAG, "postShopMs()", url, map.toString());
        PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
                        url, type, map, new Response.Listener<BaseResult>() {
            @Override
            public void onResponse(BaseResult result) {
                // On success the server message is shown and the activity finishes; otherwise the
                // message is shown and the edits remain for another try.
                if (result.getResult().equals("1")) {
                	makeToast(result.getMsg());
                	finish();
                } else {
                    makeToast(result.getMsg());
                } 
                dismissProgressDialog();      
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error the message goes to ShowVolleyErrorLog and the dialog is
                // dismissed, leaving the form as it was.
                ShowVolleyErrorLog(TAG, "postShopMs", error.toString());
                dismissProgressDialog();
            }
        });
        VolleyUtil.addRequest(request);
	}
}
