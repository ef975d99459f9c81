/*
 * Shows one dining deal's detail, identified by the "id" extra, and opens the screens that act on
 * it. onCreate inflates the layout and wires the views and click handlers. On each onResume, if
 * the network check passes, it posts the user's uid and the deal id. A success result fills cy,
 * the shop fields and every text view. Until that first success cy is null, so onClick ignores the
 * buttons that read it, and a non-success result shows the server message and closes the screen.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.CanYing;
import com.obrilin.ziwo.net.result.CanYingDetail;
import com.obrilin.ziwo.util.DateUtil;
import com.obrilin.ziwo.widget.SlideShowViewSd;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CanYingDetailActivity extends ItemDetailActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mImageBack, mImageCall, mImageDg, mImageFx;
	private TextView mTvPlace, mTvGo, mTvName, mTvPicture;
	private TextView mTvItem, mTvPrice, mTvYj, mTvYs, mTvPingFen;
	private TextView mTvSpms, mTvSyfw, mTvYxq, mTvSysj, mTvSygz;
	private RatingBar ratebar;

	private SlideShowViewSd SlideView;

	private View mView;
	private String TAG="CanYingDetailActivity";

	private String id;
	private CanYingDetail cy;// 本页的详情，载入成功前为空
	/**
	 * Set to false after the first successful load, so the image banner is built only once even
	 * though onResume reloads the details every time this screen comes back.
	 */
	private boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(R.layout.activity_can_ying, null);
		setContentView(mView);
		id=this.getIntent().getExtras().getString("id");
		initView();

	}

	private void initView() {
		mTvGo = (TextView) findViewById(R.id.tv_go);
		ratebar = (RatingBar) findViewById(R.id.sv_ztpj);
		SlideView = (SlideShowViewSd) findViewById(R.id.slideview);
		mTvItem = (TextView) findViewById(R.id.tv_item);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvYj = (TextView) findViewById(R.id.tv_price_old);
		// setFlags replaces the paint's flags with exactly these two, so the original price is
		// drawn struck through and antialiased.
		mTvYj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTvYs = (TextView) findViewById(R.id.tv_yishou);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPingFen = (TextView) findViewById(R.id.tv_pingfen);
		mTvPicture = (TextView) findViewById(R.id.tv_picture);
		mTvPlace = (TextView) findViewById(R.id.tv_place);
		mTvSpms = (TextView) findViewById(R.id.tv_spms);
		mTvSyfw = (TextView) findViewById(R.id.tv_syfw);
		mTvYxq = (TextView) findViewById(R.id.tv_yxq);
		mTvSysj = (TextView) findViewById(R.id.tv_sysj);
		mTvSygz = (TextView) findViewById(R.id.tv_sygz);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageCall = (ImageView) findViewById(R.id.img_call);
		mImageDg = (ImageView) findViewById(R.id.image_dinggou);
		mImageFx = (ImageView) findViewById(R.id.img_fenxiang);
		SlideView.setFocusable(true);
		setView();
	}

	private void setView() {
		mImageBack.setOnClickListener(this);
		mImageFx.setOnClickListener(this);
		mTvGo.setOnClickListener(this);
		mImageCall.setOnClickListener(this);
		mImageDg.setOnClickListener(this);
		mTvPicture.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		Bundle bundle=new Bundle();
		// 详情未载入（请求未回、失败或没有网络）时，用到详情的按钮不响应
		if (cy == null && v.getId() != R.id.image_back && v.getId() != R.id.img_fenxiang && v.getId() != R.id.tv_picture) {
			return;
		}
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class, null);
			overridePendingTransition(R.anim.share_in,R.anim.share_null);
			break;
		case R.id.tv_picture:
			// This case passes the guard before any load, so it sends the inherited shop values as
			// they stand before a response assigns them.
			bundle.putString("shoptype", shoptype);
			bundle.putString("shop_uid", shop_uid);
			activityStart(ShangJiaActivity.class, bundle);
			break;
		case R.id.tv_go:
			bundle.putString("x", cy.getZb_x());
			bundle.putString("y", cy.getZb_y());
			bundle.putString("place", cy.getAddr());
			activityStart(ShopPlaceActivity.class, bundle);
			break;
		case R.id.img_call:
			Intent intentCall = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + cy.getShop_mobile()));
			intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentCall);
			break;
		case R.id.image_dinggou:
			// Booking needs a logged-in user; otherwise the login screen opens and no booking data
			// is passed.
			if(Constant.isLogin){
				// Name, price and id are the extras CanYingYuDingActivity reads to build the
				// order.
				bundle.putString("name", cy.getTitle());
				bundle.putString("price", cy.getPrice());
				bundle.putString("id", cy.getId());
				activityStart(CanYingYuDingActivity.class, bundle);
			}else {
				activityStart(LoginActivity.class, null);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume and fires a request on every resume, so values such as the
		// sold count and rating are fetched again each time the screen returns.
		if(validateInternet()){
			showProgressDialog(null);
			getCanYingDetailData("http://shop.example/json/info_detail.php?");
		}
		super.onResume();
	}

	private void getCanYingDetailData(String url){
		HashMap<String, String> map=new HashMap<String,String>();
		// A guest sends uid "0"; otherwise the logged-in user's uid goes with the deal id.
		map.put("uid", Constant.mUser==null?"0":Constant.mUser.getUid());
		map.put("id", id);
		// Gson needs this anonymous TypeToken subclass to keep the generic BaseResult<CanYing>
		// type for parsing.
		Type type=new TypeToken<BaseResult<CanYing>>(){}.getType();
		ShowVolleyRequestLog(TAG, "getCanYingDetailData()", url, map.toString());
		VolleyUtil.addRequest(new PostJsonRequest<BaseResult<CanYing>>(url, type, map, new Response.Listener<BaseResult<CanYing>>() {
			@Override
			public void onResponse(BaseResult<CanYing> result) {
				// Result "1" marks success; the payload's info detail becomes cy, which unlocks
				// the buttons guarded in onClick.
				if(result.getResult().equals("1")){
					cy=result.getD().getInfoDetail();
					shop_uid=cy.getShop_uid();
					shoptype=cy.getShoptype();
					mTvName.setText(cy.getShop_name());
					mTvPlace.setText(cy.getAddr());
					mTvItem.setText(cy.getTitle());
					mTvPrice.setText("￥"+cy.getPrice());
					mTvYj.setText("原价:"+cy.getOld_price());
					mTvYs.setText("已售:"+cy.getSold());
					String avg=cy.getAvg();
					// avg is both parsed as the star rating and shown as text with a score suffix;
					// for example "4.5" gives 4.5 stars and "4.5分".
					ratebar.setRating(Float.parseFloat(avg));
					mTvPingFen.setText(avg+"分");
					mTvSpms.setText(cy.getContents());
					mTvSyfw.setText(cy.getUse_scope());
					mTvYxq.setText(cy.getValid_date());
					mTvSysj.setText(cy.getUse_date());
					mTvSygz.setText(cy.getUse_rule());
					// An expired validity date, as judged by DateUtil.vaildDate, or a stock count
					// of "0" disables booking and swaps in the unavailable icon. Nothing in this
					// class re-enables the button.
					if(!DateUtil.vaildDate(cy.getValid_date())){
						mImageDg.setEnabled(false);
						mImageDg.setImageResource(R.drawable.ic_no_yuding);
					}
					if(cy.getNums().equals("0")){
						mImageDg.setEnabled(false);
						mImageDg.setImageResource(R.drawable.ic_no_yuding);
					}
					if(isFirst){
						initBanner(cy.getImages());
						isFirst=false;
					}
				}else{
					// On failure the server message is shown and the screen closes; the dialog is
					// still dismissed below.
					makeToast(result.getMsg());
					CanYingDetailActivity.this.finish();
				}
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport error only logs and hides the dialog; cy keeps its previous value,
				// which is null after a failed first load.
				ShowVolleyErrorLog(TAG, "getCanYingDetailData()", error.toString());
				dismissProgressDialog();
			}
		}));
	}

	private void initBanner(ArrayList<String> list) {
		this.SlideView.initUI(list);
	}
}
