/*
 * Shows one shop's or guide's detail page with three tabs: a photo grid, an HTML description in a
 * WebView, and a paged goods list. Two requests start together on entry and load the photos and
 * the shop info. The goods list is fetched only when its tab is first opened, and again on each
 * pull-up. The field flag holds the selected tab; the first two responses read it to decide which
 * one closes the shared progress dialog. Tapping a photo or a list item opens another activity.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.RecommAdapter;
import com.obrilin.ziwo.adpater.SjXcAdapter;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.News;
import com.obrilin.ziwo.net.result.ShopAll;
import com.obrilin.ziwo.net.result.ShopInfo;
import com.obrilin.ziwo.net.result.ShopInfoResult;
import com.obrilin.ziwo.net.result.ShopList;
import com.obrilin.ziwo.net.result.ShopPhoto;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.util.GlideUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 商家活动
 */
public class ShangJiaActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String TAG = "ShangJiaActivity";
	/**
	 * Tab labels indexed 0..2, matching mRl so that setTextColor can pair each label with its
	 * panel.
	 */
	private TextView mTv[] = new TextView[3];
	/**
	 * Index of the selected tab, 0..2; it starts at 0, so the photo response is the one that
	 * dismisses the initial dialog.
	 */
	private int flag = 0;
	private RelativeLayout mRl[] = new RelativeLayout[3];
	private GridView mGridView;
	private SjXcAdapter adapter;
	private ImageView mImageBack, mImageFx, mImagLogo;
	/**
	 * Goods list that grows with each page; its size is sent as the next page's position.
	 */
	private ArrayList<News> tuiJianList;
	private ArrayList<ShopPhoto> photoList;
	private ShopInfo shopinfo;
	private RecommAdapter mYdAdapter;
	private PullToRefreshLayout mRefreshLayout;
	private TextView mTvEmpty;
	private ListView mListView;
	/**
	 * Empty until the first non-empty page arrives, then fixed to the first item's maxid for every
	 * later page.
	 */
	private String maxid = "";
	private WebView mWeb;
	private String shop_uid;
	private String shoptype;
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shang_jia);
		// The Intent must carry extras with "shop_uid" and "shoptype"; shop_uid is appended to
		// every request this screen sends.
		shop_uid = getIntent().getExtras().getString("shop_uid");
		shoptype = getIntent().getExtras().getString("shoptype");
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTv[0] = (TextView) findViewById(R.id.tv_jj);
		mTv[1] = (TextView) findViewById(R.id.tv_xc);
		mTv[2] = (TextView) findViewById(R.id.tv_sp);
		// Any shoptype other than "1" gets the guide title, and all three tab labels are replaced.
		if(shoptype.equals("1")) {
			mTvTitle.setText("商家详情");
		} else {
			mTvTitle.setText("导游详情");
			mTv[0].setText("导游相册");
			mTv[1].setText("导游简介");
			mTv[2].setText("导游商品");
		}
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mImageFx = (ImageView) findViewById(R.id.img_fenxiang);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (ListView) mRefreshLayout.getPullableView();
		mGridView = (GridView) findViewById(R.id.mGrideView);
		mRl[0] = (RelativeLayout) findViewById(R.id.rl1);
		mRl[1] = (RelativeLayout) findViewById(R.id.rl2);
		mRl[2] = (RelativeLayout) findViewById(R.id.rl3);
		mImagLogo = (ImageView) findViewById(R.id.img_store);
		mWeb = (WebView) findViewById(R.id.web);
		setView();
	}

	/**
	 * 设置监听
	 */
	private void setView() {
		mGridView.setOnItemClickListener(this);
		mImageFx.setOnClickListener(this);
		tuiJianList = new ArrayList<>();
		mImageBack.setOnClickListener(this);
		mTv[0].setOnClickListener(this);
		mTv[1].setOnClickListener(this);
		mTv[2].setOnClickListener(this);
		photoList = new ArrayList<>();
		adapter = new SjXcAdapter(ShangJiaActivity.this, photoList);
		mGridView.setAdapter(adapter);
		// With no network no initial load runs, and the screen stays empty until it is reopened.
		if (validateInternet()) {
			showProgressDialog(null);
			// Both requests run in parallel and share one progress dialog; which response closes
			// it depends on flag at the time the response arrives.
			getShopPhoto("http://travel.example/json/shop_photo.php?", "");
			getShopData("http://travel.example/json/shop_info.php?", "");
		}
		// Only pull-up is active; the empty onRefresh below is never reached.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet())
					getAllData("http://travel.example/json/shop_goods.php?", "");
				else
					mRefreshLayout.loadmoreFinish(0);
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_jj:
			flag = 0;
			setTextColor(flag);
			break;
		case R.id.tv_xc:
			flag = 1;
			setTextColor(flag);
			break;
		case R.id.tv_sp:
			flag = 2;
			setTextColor(flag);
			// Creates the adapter and fetches page one only on the first visit to this tab; later
			// visits just switch panels and keep the loaded items.
			if (mYdAdapter == null) {
				mYdAdapter = new RecommAdapter(ShangJiaActivity.this,
						tuiJianList);
				mListView.setAdapter(mYdAdapter);
				getAllData("http://travel.example/json/shop_goods.php?", "");
			}
			break;
		// Opens the share sheet with its own slide-in animation in place of the default
		// transition.
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class, null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		default:
			break;
		}
	}

	/**
	 * @param pos
	 *            根据点击位置修改选项卡颜色
	 */
	private void setTextColor(int pos) {
		// Exactly one tab gets the selected colour and background with its panel visible; the
		// other two are greyed, and their panels are set to GONE.
		for (int i = 0; i < 3; i++) {
			if (i == pos) {
				mTv[i].setTextColor(getResources().getColor(R.color.my_green));
				mTv[i].setBackgroundResource(R.drawable.rb_select);
				mRl[i].setVisibility(View.VISIBLE);
			} else {
				mTv[i].setTextColor(getResources().getColor(R.color.my_grey));
				mTv[i].setBackgroundResource(R.drawable.rb_unselect);
				mRl[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取商家相册
	 * */
	private void getShopPhoto(String url, String req) {
		// Builds the URL from the given base with shop_uid as a query parameter; the req argument
		// is only passed to logging and to the request.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("shop_uid",shop_uid);
		Type type = new TypeToken<BaseResult<ShopList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getShopPhoto()", builder.toString(), req);
		GetJsonRequest<BaseResult<ShopList>> request = new GetJsonRequest<BaseResult<ShopList>>(
				Request.Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<ShopList>>() {
					@Override
					public void onResponse(BaseResult<ShopList> result) {
						if (result.getResult().equals("1")) {
							// Replaces the list reference as well as refreshing the adapter, so
							// getPhotoPath later reads the same list the grid shows.
							photoList = result.getD().getPhotoList();
							adapter.refresh(photoList);
						} else {
							makeToast(result.getMsg());
						}
						// Closes the dialog only if the photo tab is still selected; otherwise the
						// dialog is left for another response.
						if (flag == 0) {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getShopPhoto", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 获取商家信息
	 * */
	private void getShopData(String url, String req) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("shop_uid", shop_uid);
		Type type = new TypeToken<BaseResult<ShopInfoResult>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getShopData()", builder.toString(), req);
		GetJsonRequest<BaseResult<ShopInfoResult>> request = new GetJsonRequest<BaseResult<ShopInfoResult>>(
				Request.Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<ShopInfoResult>>() {
					@Override
					public void onResponse(BaseResult<ShopInfoResult> result) {
						if (result.getResult().equals("1")) {
							shopinfo = result.getD().getShopInfo();
							// JavaScript and single-column layout are set before the server HTML
							// loads, so the content renders with them.
							WebSettings webSettings = mWeb.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings
									.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							// The base URL lets relative links and images inside the HTML resolve
							// against the server.
							mWeb.loadDataWithBaseURL("http://travel.example/json",
									shopinfo.getContents(), "text/html",
									"utf-8", null);
							mWeb.setWebChromeClient(new WebChromeClient());
							// The logo is loaded only when the image path is non-null and
							// non-empty; otherwise the layout's default image stays.
							if (shopinfo.getImg() != null
									&& shopinfo.getImg().length() > 0) {
								GlideUtil.getImage(ShangJiaActivity.this,
										shopinfo.getImg(), mImagLogo);
							}
						} else {
							makeToast(result.getMsg());
						}
						// Mirrors the photo callback: this response closes the dialog only while
						// tab 1 is selected.
						if (flag == 1) {
							dismissProgressDialog();
						}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.mGrideView:
			Intent intent = new Intent(ShangJiaActivity.this,
					ShowImageActivity.class);
			// The image viewer gets type 3, the tapped index and the photo paths; the index
			// matches because getPhotoPath keeps the grid's order.
			intent.putExtra("type", 3);
			intent.putExtra("pos", position);
			intent.putStringArrayListExtra("list", getPhotoPath());
			startActivity(intent);
			break;
		default:
			// Any other source is the goods ListView, whose positions index tuiJianList directly.
			Bundle bundle = new Bundle();
			News news = tuiJianList.get(position);
			bundle.putString("id", news.getId());
			// Routes by the item's type string to one of three detail screens; any other type does
			// nothing.
			switch (news.getType()) {
			case "JD":
				activityStart(JiuDianDetailActivity.class, bundle);
				break;
			case "CY":
				activityStart(CanYingDetailActivity.class, bundle);
				break;
			case "LY":
				activityStart(JinDianDetailActivity.class, bundle);
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 获取图片的地址线
	 * */
	private ArrayList<String> getPhotoPath() {
		// Maps each photo to its file name in order, so index i in the result is grid item i.
		ArrayList<String> strlist = new ArrayList<>();
		for (ShopPhoto photo : photoList) {
			strlist.add(photo.getFname());
		}
		return strlist;
	}

	/**
	 * 商品和导游列表
	 * */
	private void getAllData(String url, String req) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Paging by offset, e.g. after two pages of 10 the next request sends position=20 with the
		// maxid saved from the first page.
		builder.appendQueryParameter("position", tuiJianList.size() + "");
		builder.appendQueryParameter("shop_uid", shop_uid);
		builder.appendQueryParameter("maxid", maxid);
		Type type = new TypeToken<BaseResult<ShopAll>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getAllData()", builder.toString(), req);
		GetJsonRequest<BaseResult<ShopAll>> request = new GetJsonRequest<BaseResult<ShopAll>>(
				Request.Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<ShopAll>>() {
					@Override
					public void onResponse(BaseResult<ShopAll> result) {
						ShowVolleyLog(TAG, "getAllData", result,
								result.getMsg());
						if (result.getResult().equals("1")) {
							// An empty page shows the "no more" toast only when items are already
							// listed; an empty first page shows nothing.
							if (result.getD().getList().size()>0) {
								tuiJianList.addAll(result.getD().getList());
								if (maxid.length() == 0)
									maxid = tuiJianList.get(0).getMaxid();
								mYdAdapter.refresh(tuiJianList);
							}else if(tuiJianList.size()>0){
								makeToast("没有更多了！");
							}
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
						// Code 0 ends the load-more spinner as a success, and error code 1 below
						// ends it as a failure.
						mRefreshLayout.loadmoreFinish(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getAllData", error.toString());
						dismissProgressDialog();
						mRefreshLayout.loadmoreFinish(1);
					}
				});
		VolleyUtil.addRequest(request);
	}
}
