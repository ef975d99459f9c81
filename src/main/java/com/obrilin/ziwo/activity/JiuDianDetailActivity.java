/*
 * Shows one room offer fetched from the server by id and sends taps on to related screens.
 * onCreate reads the "id" extra and wires the views to the click handler. Each onResume, if the
 * network check passes, posts the user id and item id. On a "1" result it stores the detail in jd
 * and fills the text views and rating bar; it builds the image banner only on the first such load.
 * onClick depends on jd: until a response has filled it, only back and share react; booking opens
 * the reservation form when logged in, otherwise login.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.obrilin.ziwo.net.result.JiuDian;
import com.obrilin.ziwo.net.result.JiuDianDetail;
import com.obrilin.ziwo.widget.SlideShowViewSd;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class JiuDianDetailActivity extends ItemDetailActivity implements
		View.OnClickListener {

	/**
	 * Label for the request and error log lines.
	 */
	private String TAG = JiuDianDetailActivity.class.getSimpleName();
	private View mView;
	private SlideShowViewSd SlideView;
	/**
	 * Item id taken from the "id" extra and sent with every detail request; onCreate reads it
	 * through getExtras(), so the starting intent must carry extras.
	 */
	private String id;
	private TextView mTvPrice, mTvYj, mTvYs, mTvCh, mTvSw, mTvWy, mTvName,
			mTvKz, mTvZc, mTvCx, mTvMs, mTvYdtx, mTvTkgz, mTvSygz, mTvPf,
			mTvItem, mTvPlace, mTvPicture, mTvGo;
	private ImageView mImageBack, mImageFx, mImageCall, mIamgeYd;
	private RatingBar ratebar;
	/**
	 * Detail from the latest successful response; it stays null until one arrives, which is what
	 * the guard in onClick checks.
	 */
	private JiuDianDetail jd;
	/**
	 * Stays true until the banner has been built once, so later reloads on resume leave the
	 * slideshow as it is.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(R.layout.activity_jiu_dian_detail,
				null);
		setContentView(mView);
		id = getIntent().getExtras().getString("id");
		initView();

	}

	private void initView() {
		mTvGo = (TextView) findViewById(R.id.tv_go);
		SlideView = (SlideShowViewSd) findViewById(R.id.slideview);
		ratebar = (RatingBar) findViewById(R.id.sv_ztpj);
		mTvPlace = (TextView) findViewById(R.id.tv_place);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPf = (TextView) findViewById(R.id.tv_pingfen);
		mTvPicture = (TextView) findViewById(R.id.tv_picture);
		mTvItem = (TextView) findViewById(R.id.tv_fangjian);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvYj = (TextView) findViewById(R.id.tv_old_price);
		// setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is set
		// again next to the strike-through for the old price.
		mTvYj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTvYs = (TextView) findViewById(R.id.tv_ys);
		mTvSw = (TextView) findViewById(R.id.tv_wifi);
		mTvWy = (TextView) findViewById(R.id.tv_wy);
		mTvCh = (TextView) findViewById(R.id.tv_ch);
		mTvKz = (TextView) findViewById(R.id.tv_kz);
		mTvZc = (TextView) findViewById(R.id.tv_zc);
		mTvCx = (TextView) findViewById(R.id.tv_cx);
		mTvMs = (TextView) findViewById(R.id.tv_spms);
		mTvYdtx = (TextView) findViewById(R.id.tv_yytx);
		mTvTkgz = (TextView) findViewById(R.id.tv_tkgz);
		mTvSygz = (TextView) findViewById(R.id.tv_sygz);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageCall = (ImageView) findViewById(R.id.img_call);
		mIamgeYd = (ImageView) findViewById(R.id.img_jdyd);
		mImageFx = (ImageView) findViewById(R.id.img_fenxiang);

		SlideView.setFocusable(true);
		setView();
	}

	private void setView() {
		SlideView.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mImageFx.setOnClickListener(this);
		mTvGo.setOnClickListener(this);
		mImageCall.setOnClickListener(this);
		mIamgeYd.setOnClickListener(this);
		mTvPicture.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle on each click; only the cases that fill it pass it on.
		Bundle bundle = new Bundle();
		// 详情未载入（请求未回、失败或没有网络）时，用到详情的按钮不响应
		if (jd == null && v.getId() != R.id.image_back && v.getId() != R.id.img_fenxiang) {
			return;
		}
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class, null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		// The image viewer gets type 3, the index of the slide showing now, and the full URL list,
		// so it opens at the tapped image.
		case R.id.slideview:
			bundle.putInt("type", 3);
			bundle.putInt("pos", SlideView.getCurrentItem());
			bundle.putStringArrayList("list", jd.getImages());
			activityStart(ShowImageActivity.class, bundle);
			break;
		case R.id.tv_picture:
			// shoptype and shop_uid are inherited fields; onResponse copies them from the loaded
			// detail.
			bundle.putString("shoptype", shoptype);
			bundle.putString("shop_uid", jd.getShop_uid());
			activityStart(ShangJiaActivity.class, bundle);
			break;
		case R.id.tv_go:
			bundle.putString("x", jd.getZb_x());
			bundle.putString("y", jd.getZb_y());
			bundle.putString("place", jd.getAddr());
			activityStart(ShopPlaceActivity.class, bundle);
			break;
		case R.id.img_call:
			// ACTION_DIAL opens the dialer with the shop number filled in; it does not place the
			// call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ jd.getShop_mobile()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.img_jdyd:
			// Login is checked at tap time. Returning from the login screen resumes this activity,
			// and onResume requests the detail again.
			if (Constant.isLogin) {
				bundle.putString("name", jd.getTitle());
				bundle.putString("price", jd.getPrice());
				bundle.putString("id", jd.getId());
				activityStart(JiuDianYuDingActivity.class, bundle);
			} else {
				activityStart(LoginActivity.class, null);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the figures shown are refreshed each time;
		// with no network nothing is sent and jd keeps its previous value.
		if (validateInternet()) {
			showProgressDialog(null);
			getJiuDianDetailData("http://travel.example/json/info_detail.php?");
		}
	}

	private void getJiuDianDetailData(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Guests are sent as uid "0".
		map.put("uid", Constant.mUser == null ? "0" : Constant.mUser.getUid());
		map.put("id", id);
		// The anonymous TypeToken subclass keeps the generic type BaseResult<JiuDian> at runtime,
		// so the parser can build the nested result type.
		Type type = new TypeToken<BaseResult<JiuDian>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getJiuDianDetailData()", url, map.toString());
		PostJsonRequest<BaseResult<JiuDian>> request = new PostJsonRequest<BaseResult<JiuDian>>(
				url, type, map, new Response.Listener<BaseResult<JiuDian>>() {

					@Override
					public void onResponse(BaseResult<JiuDian> result) {
						// Any result other than "1" shows the server message and leaves jd and the
						// views as they were.
						if (result.getResult().equals("1")) {
							if (result.getResult().equals("1")) {
								jd = result.getD().getInfoDetail();
								shop_uid = jd.getShop_uid();
								shoptype = jd.getShoptype();
								mTvPlace.setText(jd.getAddr());
								mTvName.setText(jd.getShop_name());
								mTvItem.setText(jd.getTitle());
								mTvPrice.setText("￥" + jd.getPrice());
								mTvYj.setText("原价:" + jd.getOld_price());
								mTvYs.setText("已售:" + jd.getSold());
								// 配置不足五项时，缺的几项留空
								String[] peizhi = Arrays.copyOf(jd.getPeizhi().split(","), 5);
								// Example: a peizhi of "a,b,c" splits into three parts, and copyOf
								// pads the array to five with nulls. Slots 3 and 4 are null, and
								// setText(null) shows them as empty. Parts beyond the fifth are
								// dropped.
								mTvCh.setText(peizhi[0]);
								mTvSw.setText(peizhi[1]);
								mTvWy.setText(peizhi[2]);
								mTvKz.setText(jd.getNumber() + "人");
								mTvZc.setText(peizhi[3]);
								mTvCx.setText(peizhi[4]);
								mTvMs.setText(jd.getContents());
								mTvYdtx.setText(jd.getYdtixing());
								mTvTkgz.setText(jd.getTkguize());
								mTvSygz.setText(jd.getSyguize());
								String avg = jd.getAvg();
								// The same avg string drives the star bar, parsed as a float, and
								// the score label.
								ratebar.setRating(Float.parseFloat(avg));
								mTvPf.setText(avg + "分");
								// Only a nums of exactly "0" disables the booking image, so its
								// click no longer fires, and swaps its picture.
								if (jd.getNums().equals("0")) {
									mIamgeYd.setEnabled(false);
									mIamgeYd.setImageResource(R.drawable.ic_no_yuding);
								}
								if (isFirst == true) {
									initBanner(jd.getImages());
									isFirst = false;
								}
							} else {
								makeToast(result.getMsg());
								finish();
							}
							dismissProgressDialog();
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse error the failure is only logged and the dialog
						// hidden. After a failed first load, jd stays null, so detail-based
						// buttons stay inert.
						ShowVolleyErrorLog(TAG, "getJiuDianDetailData()",
								error.toString());
						dismissProgressDialog();
					}
				});
		// Volley delivers both callbacks later on the main thread, so they may touch the views
		// directly.
		VolleyUtil.addRequest(request);

	}

	private void initBanner(ArrayList<String> list) {
		SlideView.initUI(list);
	}

}
