package com.obrilin.ziwo.ui.store;

import android.os.Bundle;
import android.view.View;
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
import com.obrilin.ziwo.net.result.ShopDate;
import com.obrilin.ziwo.net.result.UserShop;
import com.obrilin.ziwo.util.GlideUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 我的店铺：店铺概况（今日订单、今日点击、历史点击、收藏数），以及店铺各管理页面的入口
 */
public class MyStoreActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "MyStoreActivity";
	private ImageView mImageBack, mImageLogo;
	private TextView mTvOrder, mTvDClick, mTvClick, mTvCollect;
	private TextView mTvInfo, mTvSp, mTvAdd, mTvDd, mTvYhq, mTvYl;
	private ShopDate shopDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store);
		initView();
		if (validateInternet()) {
			showProgressDialog(null);
			getShopData("http://shop.example/json/user_shop.php?");
		}
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageLogo = (ImageView) findViewById(R.id.img_store);
		mTvOrder = (TextView) findViewById(R.id.tv_order);
		mTvDClick = (TextView) findViewById(R.id.tv_dclick);
		mTvClick = (TextView) findViewById(R.id.tv_click);
		mTvCollect = (TextView) findViewById(R.id.tv_collect);
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		mTvSp = (TextView) findViewById(R.id.tv_sp);
		mTvAdd = (TextView) findViewById(R.id.tv_add);
		mTvDd = (TextView) findViewById(R.id.tv_dd);
		mTvYhq = (TextView) findViewById(R.id.tv_yhq);
		mTvYl = (TextView) findViewById(R.id.tv_yl);
		View[] views = { mImageBack, mTvInfo, mTvSp, mTvAdd, mTvDd, mTvYhq, mTvYl };
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_info:
			// 店铺资料要 shop_id，概况没取到时不能打开
			if (shopDate == null) {
				makeToast("店铺信息获取失败！");
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("shop_id", shopDate.getShop_id());
			// utype "2" 为导游，其余为商家
			if ("2".equals(Constant.mUser.getUtype())) {
				activityStart(DyStoreActivity.class, bundle);
			} else {
				activityStart(DpMyStoreActivity.class, bundle);
			}
			break;
		case R.id.tv_sp:
			activityStart(DpShangPinActivity.class, null);
			break;
		case R.id.tv_add:
			activityStart(DpAddItemActivity.class, null);
			break;
		case R.id.tv_dd:
			activityStart(DpOrderActivity.class, null);
			break;
		case R.id.tv_yhq:
			activityStart(DpYouHuiQuanActivity.class, null);
			break;
		case R.id.tv_yl:
			activityStart(DpYuLanActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取店铺概况
	 */
	private void getShopData(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		Type type = new TypeToken<BaseResult<UserShop>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getShopData()", url, map.toString());
		PostJsonRequest<BaseResult<UserShop>> request = new PostJsonRequest<BaseResult<UserShop>>(url, type, map,
				new Response.Listener<BaseResult<UserShop>>() {

					@Override
					public void onResponse(BaseResult<UserShop> result) {
						if (result.getResult().equals("1")) {
							shopDate = result.getD().getUserShop();
							mTvOrder.setText(shopDate.getDay_order_nums());
							mTvDClick.setText(shopDate.getD_click());
							mTvClick.setText(shopDate.getClick());
							mTvCollect.setText(shopDate.getCollect_nums());
							if (shopDate.getImg() != null && shopDate.getImg().length() > 0) {
								GlideUtil.getImage(MyStoreActivity.this, shopDate.getImg(), mImageLogo);
							}
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getShopData()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
