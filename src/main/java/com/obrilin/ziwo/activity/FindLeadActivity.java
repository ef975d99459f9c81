/*
 * Shows a banner slideshow above a guide list with two tabs, "recommended" and "selected". Each
 * tab has its own list, adapter and paging anchor. flag records which tab is visible. Both tabs
 * fetch from the same endpoint with a different key, append each page to their list and refresh
 * their adapter. Pull-to-refresh and a city change clear both lists and anchors and reload.
 * Load-more fetches the next page only for the visible tab. The selected-tab adapter is built only
 * on the first tap of that tab, and until then nothing fetches for it.
 */
package com.obrilin.ziwo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.LeaderAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.Banner;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.DaoYou;
import com.obrilin.ziwo.net.result.DaoYouBanner;
import com.obrilin.ziwo.net.result.DaoYouList;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.widget.NonScrollListView;
import com.obrilin.ziwo.widget.SlideShowView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 找到导游
 */
public class FindLeadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mImagBack;// 返回
	private ImageView mImageShare;// 分享
	private TextView mTvCity;// 城市
	private TextView mTvTj;// 推荐
	private TextView mTvJx;// 精选
	private NonScrollListView mListView;
	private LeaderAdapter mNewAdapter;// 推荐
	private LeaderAdapter mBestAdapter;// 精选

	private ArrayList<Banner> mBannerList;
	private ArrayList<DaoYou> mNewsList;
	private ArrayList<DaoYou> mBestList;

	private String TAG = "GuoNeiActivity";
	/**
	 * True while the recommended tab is shown. It decides which list load-more and item clicks
	 * use, and which tab's response may dismiss the progress dialog.
	 */
	private boolean flag = true;
	private boolean isChange = true;
	/**
	 * Paging anchors for the recommended (maxid1) and selected (maxid2) tabs. Empty means the
	 * first page. Each is set from the first item of its tab's first non-empty page and sent with
	 * every later request for that tab.
	 */
	private String maxid1 = "";
	private String maxid2 = "";
	private TextView mTvEmpty;

	private PullToRefreshLayout mRefreshLayout;

	private SlideShowView slideShowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_lead);
		initView();
		setView();
	}

	private void initView() {
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mImageShare = (ImageView) findViewById(R.id.img_fenxiang);
		mTvTj = (TextView) findViewById(R.id.tv_tuijian);
		mTvJx = (TextView) findViewById(R.id.tv_jinxuan);
		mListView = (NonScrollListView) findViewById(R.id.list);
		mImagBack = (ImageView) findViewById(R.id.image_back);
		slideShowView = (SlideShowView) findViewById(R.id.slide_view);
		mTvCity = (TextView) findViewById(R.id.tv_city);

		mListView.setEmptyView(mTvEmpty);
		mListView.setFocusable(false);
	}

	private void setView() {
		mImageShare.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
		mTvJx.setOnClickListener(this);
		mImagBack.setOnClickListener(this);
		mBannerList = new ArrayList<Banner>();
		mNewsList = new ArrayList<DaoYou>();
		mBestList = new ArrayList<DaoYou>();
		// Only the recommended adapter is created here. mBestAdapter stays null until the selected
		// tab is first tapped, which is why the reload paths check it.
		mNewAdapter = new LeaderAdapter(this, mNewsList);
		mListView.setOnItemClickListener(this);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					// Both anchors and lists are reset together because position is sent as the
					// list size. For example, after 20 items a request sends position=20; after
					// clearing it sends 0 with an empty maxid.
					maxid1 = "";
					maxid2 = "";
					mNewsList.clear();
					mBestList.clear();
					getDaoYouNews("http://travel.example/json/find_daoyou.php?", "",
							false);
					// The selected tab reloads only if it has been opened, since its response
					// refreshes mBestAdapter.
					if (mBestAdapter != null) {
						getDaoYouBest("http://travel.example/json/find_daoyou.php?",
								"", false);
					}
				} else
					mRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					// Only the visible tab pages further.
					if (flag)
						getDaoYouNews("http://travel.example/json/find_daoyou.php?",
								"", true);
					else
						getDaoYouBest("http://travel.example/json/find_daoyou.php?",
								"", true);
				} else
					mRefreshLayout.loadmoreFinish(0);
			}
		});

		mListView.setAdapter(mNewAdapter);
		// The first load fetches the banner and the first recommended page. loadMore is true, so
		// that response ends the load-more state rather than the refresh state.
		if (validateInternet()) {
			showProgressDialog(null);
			getData("http://travel.example/json/find_daoyou.php?", "");
			getDaoYouNews("http://travel.example/json/find_daoyou.php?", "", true);
		}

	}

	/**
	 * Ends whichever pull state started the request: load-more when true, refresh when false.
	 */
	private void pullFinish(boolean loadMore) {
		if (loadMore) {
			mRefreshLayout.loadmoreFinish(0);
		} else {
			mRefreshLayout.refreshFinish(0);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_city:
			intent = new Intent(this, CityListActivity.class);
			intent.putExtra("flag", 0);
			// Request code 1 is what onActivityResult matches to pick up a city change.
			startActivityForResult(intent, 1);
			break;
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class, null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		case R.id.tv_tuijian:
			flag = true;
			setTextColor(flag);
			mListView.setAdapter(mNewAdapter);
			break;
		case R.id.tv_jinxuan:
			flag = false;
			setTextColor(flag);
			// The adapter is created once and reused on later taps.
			if (mBestAdapter == null) {
				mBestAdapter = new LeaderAdapter(FindLeadActivity.this,
						mBestList);
			}
			mListView.setAdapter(mBestAdapter);
			// The selected tab fetches only while its list is empty, so switching back and forth
			// does not refetch.
			if (mBestList.size() == 0 && validateInternet()) {
				showProgressDialog(null);
				getDaoYouBest("http://travel.example/json/find_daoyou.php?", "",
						true);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constant.CITY is shared state, so the label is resynced whenever the screen returns to
		// the front.
		if (!Constant.CITY.equals(mTvCity.getText().toString()))
			mTvCity.setText(Constant.CITY);
	}

	/**
	 * The parameter shadows the field. True highlights the recommended tab, false highlights the
	 * selected tab.
	 */
	private void setTextColor(boolean flag) {
		if (flag) {
			mTvTj.setTextColor(getResources().getColor(R.color.my_green));
			mTvJx.setTextColor(getResources().getColor(R.color.my_grey));

			mTvTj.setBackgroundResource(R.drawable.rb_select);
			mTvJx.setBackgroundResource(R.drawable.rb_unselect);
		} else {
			mTvTj.setTextColor(getResources().getColor(R.color.my_grey));
			mTvJx.setTextColor(getResources().getColor(R.color.my_green));
			mTvTj.setBackgroundResource(R.drawable.rb_unselect);
			mTvJx.setBackgroundResource(R.drawable.rb_select);
		}

	}

	/**
	 * 获取banner信息
	 */
	private void getData(String url, String req) {
		Type type = new TypeToken<BaseResult<DaoYouBanner>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getData()", url, req);
		GetJsonRequest<BaseResult<DaoYouBanner>> request = new GetJsonRequest<BaseResult<DaoYouBanner>>(
				Method.GET, url, type, req,
				new Response.Listener<BaseResult<DaoYouBanner>>() {

					@Override
					public void onResponse(BaseResult<DaoYouBanner> result) {
						// A result of "1" means success; otherwise the server message is toasted.
						// Transport errors are only logged, leaving the slideshow unset.
						if (result.getResult().equals("1")) {

							mBannerList = result.getD().getBanner();
							setBanner(mBannerList);
						} else {
							makeToast(result.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getData", error.toString());
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 推荐导游
	 */

	private void getDaoYouNews(String url, String req, final boolean loadMore) {
		// The query carries the "near" key, the coordinates from Constant, the maxid anchor and
		// the current list size as position.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "near");
		builder.appendQueryParameter("zb_x", Constant.MX);
		builder.appendQueryParameter("zb_y", Constant.MY);
		builder.appendQueryParameter("maxid", maxid1);
		builder.appendQueryParameter("position", mNewsList.size() + "");

		Type type = new TypeToken<BaseResult<DaoYouList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getDaoYouNews()", builder.toString(), req);
		GetJsonRequest<BaseResult<DaoYouList>> request = new GetJsonRequest<BaseResult<DaoYouList>>(
				Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<DaoYouList>>() {

					@Override
					public void onResponse(BaseResult<DaoYouList> result) {

						ShowVolleyLog(TAG, "getGuoneiNews", result,
								result.getMsg());
						if (result.getResult().equals("1")) {
							if (result.getD().getList() != null
									&& result.getD().getList().size() > 0) {
								mNewsList.addAll(result.getD().getList());
								// The anchor is taken only while it is empty, so later pages keep
								// the one from the first page.
								if (maxid1.length() == 0)
									maxid1 = mNewsList.get(0).getMaxid();
							} else {
								// An empty page after earlier items shows a no-more toast. An
								// empty first page shows nothing, and the list's empty view
								// appears instead.
								if (mNewsList.size() > 0)
									makeToast("没有更多了！");
							}
							mNewAdapter.refresh(mNewsList);
						} else {
							makeToast(result.getMsg());
						}
						// Dismissed here only while the recommended tab is visible; getDaoYouBest
						// dismisses it when the selected tab is.
						if (flag) {

							dismissProgressDialog();
						}
						pullFinish(loadMore);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getDaoYouNews", error
								.toString());
						// Errors dismiss the dialog regardless of the visible tab.
						dismissProgressDialog();
						pullFinish(loadMore);
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * Mirrors getDaoYouNews with the "best" key, mBestList and maxid2. Callers must ensure
	 * mBestAdapter exists, because the response refreshes it.
	 */
	private void getDaoYouBest(String url, String req, final boolean loadMore) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "best");
		builder.appendQueryParameter("zb_x", Constant.MX);
		builder.appendQueryParameter("zb_y", Constant.MY);
		builder.appendQueryParameter("maxid", maxid2);
		builder.appendQueryParameter("position", mBestList.size() + "");
		Type type = new TypeToken<BaseResult<DaoYouList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getDaoYouBest()", builder.toString(), req);
		GetJsonRequest<BaseResult<DaoYouList>> request = new GetJsonRequest<BaseResult<DaoYouList>>(
				Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<DaoYouList>>() {

					@Override
					public void onResponse(BaseResult<DaoYouList> result) {
						ShowVolleyLog(TAG, "getDaoYouBest()", result,
								result.getMsg());
						if (result.getResult().equals("1")) {
							if (result.getD().getList() != null
									&& result.getD().getList().size() > 0) {
								mBestList.addAll(result.getD().getList());
								if (maxid2.length() == 0)
									maxid2 = mBestList.get(0).getMaxid();
							} else {
								if (mBestList.size() > 0)
									makeToast("没有更多了！");
							}
							mBestAdapter.refresh(mBestList);
						} else {

							makeToast(result.getMsg());
						}
						pullFinish(loadMore);
						if (!flag) {
							dismissProgressDialog();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getDaoYouBest()", error
								.toString());
						dismissProgressDialog();
						pullFinish(loadMore);
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void setBanner(ArrayList<Banner> bannerList) {
		slideShowView.initUI(bannerList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the slideshow's bitmaps when the screen is destroyed.
		slideShowView.destoryBitmaps();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		DaoYou dy;
		// position indexes the list behind the adapter set for the visible tab, which flag
		// identifies.
		if (flag)
			dy = mNewsList.get(position);
		else
			dy = mBestList.get(position);
		bundle.putString("shop_uid", dy.getShop_uid());
		bundle.putString("shoptype", dy.getShoptype());
		activityStart(ShangJiaActivity.class, bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to the city picker's result when it carries data, and reloads only if the
		// shared city actually changed. The same reset as pull-to-refresh follows.
		if (requestCode == 1 && data != null) {

			if (!Constant.CITY.equals(mTvCity.getText().toString())) {

				mTvCity.setText(Constant.CITY);
				if (validateInternet()) {
					showProgressDialog(null);

					mBestList.clear();
					mNewsList.clear();
					maxid1 = "";
					maxid2 = "";
					getDaoYouNews("http://travel.example/json/find_daoyou.php?", "",
							false);
					if (mBestAdapter != null) {
						getDaoYouBest("http://travel.example/json/find_daoyou.php?",
								"", false);
					}

				}

			}
		}
	}

}
