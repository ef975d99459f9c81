/*
 * Shows the detail page of one bookable item named by the "id" extra: onCreate looks up the views
 * once, and each onResume posts that id with the user's uid to the detail endpoint when the
 * network check passes. A successful response stores the parsed JinDianDetail in jd, copies the
 * shop type and shop uid into inherited fields and fills the text views, while a result other than
 * "1" shows the message and closes the page. The click handler reads jd and those fields to open
 * the image viewer, shop page, map, dialer or booking screen, so most buttons do nothing until a
 * response has arrived.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.JinDian;
import com.obrilin.ziwo.net.result.JinDianDetail;
import com.obrilin.ziwo.widget.SlideShowViewSd;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class JinDianDetailActivity extends ItemDetailActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private String TAG = "JinDianDetailActivity";
	private View mView;
	
	private ImageView mImageBack;
	private ImageView mImageCall;
	private ImageView mIamgeYd;
	private ImageView mImageFx;
	
	private TextView mTvGo;
	private RatingBar ratebar;
	
	private SlideShowViewSd SlideView;
	
	private int flag = 0;
	private RelativeLayout[] mRl = new RelativeLayout[3];
	private TextView mTvName;
	private TextView mTvPingFen;
	private TextView mTvPicture;
	private TextView mTvPlace;
	private TextView mTvItem;
	private TextView mTvMj;
	private TextView mTvPrice;
	private TextView mTvYj;
	private TextView mTvYs;
	private TextView mTvSpms;
	private TextView mTvYyfs;
	private TextView mTvFybh;
	private TextView mTvZytz;
	private TextView mTvWxts;
	
	private String id;

	private JinDianDetail jd;
	
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(R.layout.activity_jin_dian_detail, null);
		setContentView(mView);
		// The caller must supply the "id" extra; it is the key sent with every detail request.
		id = getIntent().getExtras().getString("id");
		initView();
	}
	private void initView() {
		mTvGo = (TextView) findViewById(R.id.tv_go);
		ratebar = (RatingBar) findViewById(R.id.sv_ztpj);
		SlideView = (SlideShowViewSd) findViewById(R.id.slideview);
		
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPingFen = (TextView) findViewById(R.id.tv_pingfen);
		mTvPicture = (TextView) findViewById(R.id.tv_picture);
		mTvPlace = (TextView) findViewById(R.id.tv_place);
		mTvItem = (TextView) findViewById(R.id.tv_item);
		mTvMj = (TextView) findViewById(R.id.tv_mj);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvYj = (TextView) findViewById(R.id.tv_old_price);
		mTvYs = (TextView) findViewById(R.id.tv_ys);
		mTvSpms = (TextView) findViewById(R.id.tv_spms);
		mTvYyfs = (TextView) findViewById(R.id.tv_yyfs);
		mTvFybh = (TextView) findViewById(R.id.tv_fybh);
		mTvZytz = (TextView) findViewById(R.id.tv_zytz);
		mTvWxts = (TextView) findViewById(R.id.tv_wxts);
		
		// Draws the original price with a strike-through line and antialiasing; setFlags replaces
		// the paint's existing flags rather than adding to them.
		mTvYj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
		
		mRl[0] = (RelativeLayout) findViewById(R.id.rl1);
		mRl[1] = (RelativeLayout) findViewById(R.id.rl2);
		mRl[2] = (RelativeLayout) findViewById(R.id.rl3);
		
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageCall = (ImageView) findViewById(R.id.img_call);
		mIamgeYd = (ImageView) findViewById(R.id.img_jdyd);
		mImageFx = (ImageView) findViewById(R.id.img_fenxiang);
		SlideView.setFocusable(true);
		setView();
	}
	
	@Override
	protected void onResume() {
		// The request runs on every resume, not only at creation, so coming back from the booking
		// or login screen reloads the detail; without network nothing is requested and jd keeps
		// its previous value.
		if (validateInternet()) {
			showProgressDialog(null);
			getJinDianDetailData("http://travel.example/json/info_detail.php?");
		}
		super.onResume();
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
		Bundle bundle = new Bundle();
		// 详情未载入（请求未回、失败或没有网络）时，用到详情的按钮不响应
		if (jd == null && v.getId() != R.id.image_back && v.getId() != R.id.img_fenxiang && v.getId() != R.id.tv_picture) {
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
		// The slideview, tv_go, img_call and img_jdyd branches read jd, which only a successful
		// response sets; the check above keeps them idle until then.
		case R.id.slideview:
			// Opens the viewer on the slide currently shown, passing the whole image list from the
			// loaded detail.
			bundle.putInt("type", 3);
			bundle.putInt("pos", SlideView.getCurrentItem());
			bundle.putStringArrayList("list", jd.getImages());
			activityStart(ShowImageActivity.class, bundle);
			break;
		case R.id.tv_picture:
			// shoptype and shop_uid are the values copied from the last successful response.
			bundle.putString("shoptype", shoptype);
			bundle.putString("shop_uid", shop_uid);
			activityStart(ShangJiaActivity.class, bundle);
			break;
		case R.id.tv_go:
			bundle.putString("x", jd.getZb_x());
			bundle.putString("y", jd.getZb_y());
			bundle.putString("place", jd.getAddr());
			activityStart(ShopPlaceActivity.class, bundle);
			break;
		case R.id.img_call:
			// ACTION_DIAL only opens the dialer with the shop's number filled in; the user still
			// places the call.
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + jd.getShop_mobile()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.img_jdyd:
			// Booking needs a logged-in user; otherwise the login screen opens, and the detail
			// reloads through onResume on return.
			if (Constant.isLogin) {
				bundle.putSerializable("jd", jd);
				activityStart(JinDianYuDingActivity.class, bundle);
			} else {
				activityStart(LoginActivity.class, null);
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				
	}
	
	/**
	 * 获取数据
	 * @param urlString
	 */
	private void getJinDianDetailData(String urlString) {
		HashMap<String, String> map = new HashMap<String, String>();
		// A guest sends uid "0", so the request always carries a uid.
		map.put("uid", Constant.mUser==null?"0":Constant.mUser.getUid());
		map.put("id", id);
		
	// The anonymous TypeToken subclass keeps the generic type BaseResult<JinDian> at runtime so
	// the request can parse the JSON into it.
	Type type = new TypeToken<BaseResult<JinDian>>() {
		}.getType();
		
		ShowVolleyRequestLog(TAG ,"getJinDianDetailData()", urlString, map.toString());
		PostJsonRequest<BaseResult<JinDian>> request = new PostJsonRequest<BaseResult<JinDian>>(urlString, type, map, new Response.Listener<BaseResult<JinDian>>() {
			
			@Override
			public void onResponse(BaseResult<JinDian> result) {
				// Result "1" marks success; any other value is shown as a toast and the page
				// closes.
				if (result.getResult().equals("1")) {
					jd = result.getD().getInfoDetail();
					
					// These inherited fields are what the tv_picture branch of onClick passes to
					// the shop page.
					shoptype = jd.getShoptype();
					shop_uid = jd.getShop_uid();
					
					mTvName.setText(jd.getShop_name());
					mTvPlace.setText(jd.getAddr());
					mTvItem.setText(jd.getTitle());
					mTvMj.setText("满"+jd.getFull_price()+",减"+jd.getCut_price());
					mTvPrice.setText("￥"+jd.getPrice());
					mTvYj.setText("原价:"+jd.getOld_price());
					mTvYs.setText("已售:"+jd.getSold());
					mTvSpms.setText(jd.getContents());
					mTvYyfs.setText(jd.getYyfangshi());
					mTvFybh.setText(jd.getFybaohan());
					mTvZytz.setText(jd.getZytongzhi());
					mTvWxts.setText(jd.getWxtishi());
					
					// The same average string feeds the star bar and the label, so "4.5" gives 4.5
					// stars and the text "4.5分".
					String avg = jd.getAvg();
					ratebar.setRating(Float.parseFloat(avg));
					mTvPingFen.setText(avg+"分");
					
					// A nums of "0" disables booking and swaps in the unavailable icon; nothing
					// here re-enables the button on a later reload.
					if (jd.getNums().equals("0")) {
						mIamgeYd.setEnabled(false);
						mIamgeYd.setImageResource(R.drawable.ic_no_yuding);
					}
					
					// isFirst keeps reloads on later resumes from building the slideshow a second
					// time.
					if (isFirst) {						
						initBanner(jd.getImages());
						isFirst = false;
					}
				} else {
					makeToast(result.getMsg());
					finish();
				}
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or parse failure only logs and closes the dialog, leaving the page
				// open with jd unchanged.
				ShowVolleyErrorLog(TAG,"getJinDianDetailData()",error.toString());
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}
	
	private void initBanner(ArrayList<String> list) {
		SlideView.initUI(list);
	}
}
