/*
 * Shows one category screen picked by the "num" extra: a title, a banner slideshow, a subcategory
 * grid and one list that switches among three feeds (latest, recommended, and a sorted "filter"
 * feed). onCreate binds the views, then setView wires the listeners and calls getData, which fills
 * the latest list and, once, the grid and banner. Each feed has its own ArrayList, RecommAdapter
 * and anchor slot in maxid (0 latest, 1 recommended, 2 filter), and flag records which one is
 * shown, steering load-more, item taps and progress-dialog dismissal. Pull-to-refresh, a
 * subcategory tap and a city change all clear the three lists and anchors and reload from offset
 * 0, skipping feeds whose adapter does not exist yet.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.ItemAdapter;
import com.obrilin.ziwo.adpater.RecommAdapter;
import com.obrilin.ziwo.adpater.SaiXuanAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.Banner;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.BestDateResult;
import com.obrilin.ziwo.net.result.HomeDateResult;
import com.obrilin.ziwo.net.result.Item;
import com.obrilin.ziwo.net.result.News;
import com.obrilin.ziwo.net.result.NewsDateResult;
import com.obrilin.ziwo.net.result.OrderList;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.obrilin.ziwo.widget.NonScrollListView;
import com.obrilin.ziwo.widget.SlideShowView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JinDianActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Every fetch callback ends this layout's refresh or load-more state so the pull gesture can
	 * finish.
	 */
	private PullToRefreshLayout mRefreshLayout;

	/**
	 * Sort popup, built lazily by initItemPopWindow and reused on later openings.
	 */
	private PopupWindow pop;

	/**
	 * Inflated root layout; it is also the anchor the popup is shown against.
	 */
	private View view;

	private SlideShowView slideShowView;

	private NonScrollGridView mGridView;

	private ItemAdapter mItemAdapter;

	/**
	 * Subcategories from the first successful getData reply; grid taps read the subcategory id
	 * from here.
	 */
	private ArrayList<Item> mItemList;

	private RelativeLayout mRlSx;

	private TextView mTvEmpty, mTvCity, mTvSx, mTvZx, mTvTj, mTvTitle;

	private ImageView mImagBack, mImageShare;

	private NonScrollListView mListView;

	/**
	 * mBestAdapter and mSaiAdapter stay null until their tab is first opened, and the refresh
	 * paths treat null as "do not reload this feed".
	 */
	private RecommAdapter mNewAdapter, mBestAdapter, mSaiAdapter;

	private SaiXuanAdapter mAdapter;

	/**
	 * Each list holds the pages loaded so far for its feed, and its size is sent as the position
	 * offset for the next page.
	 */
	private ArrayList<News> mNewsList;
	private ArrayList<News> mBestList;
	private ArrayList<News> mSaiXaunList;

	private String TAG = "JinDianActivity";

	/**
	 * Set from the popup row index, so the third row gives "2"; it stays null until a row is
	 * picked.
	 */
	private String order;

	/**
	 * Which feed the list shows: 0 latest, 1 recommended, 2 filter.
	 */
	private int flag = 0;

	/**
	 * Titles indexed by pos, in the same order as cid.
	 */
	private String[] name = { "景点", "酒店", "餐饮", "健康", "民宿", "农家", "特产",
			"休闲" };

	// 点击分类的标志与cid的关系
	private String[] cid = { "2", "3", "4", "5", "15", "16", "17", "18" };

	/**
	 * Index into name and cid taken from the "num" extra; a value outside 0..7 makes those lookups
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private int pos = 0;

	/**
	 * Cleared after the first successful getData, so the grid and banner are filled only once.
	 */
	private boolean isFirst = true;
	/**
	 * Empty until a subcategory is tapped; while it is empty, no scid parameter is sent.
	 */
	private String nowScid = "";

	/**
	 * Per-feed anchor, empty meaning unset; it is taken from the first item of the feed's first
	 * non-empty page and sent with every later page of that feed.
	 */
	private String[] maxid = { "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LinearLayout.inflate(this, R.layout.activity_jin_dian, null);
		setContentView(view);
		// The extras bundle must be present; a missing "num" key reads as 0, the first category.
		pos = this.getIntent().getExtras().getInt("num");
		initView();
		setView();
	}

	private void initView() {

		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mTvCity = (TextView) findViewById(R.id.tv_city);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImageShare = (ImageView) findViewById(R.id.img_fenxiang);
		mTvTitle.setText(name[pos]);
		slideShowView = (SlideShowView) findViewById(R.id.slide_view);

		mGridView = (NonScrollGridView) findViewById(R.id.mGrideView);
		mRlSx = (RelativeLayout) findViewById(R.id.rl_saixuan);
		mTvZx = (TextView) findViewById(R.id.tv_zuixing);
		mTvTj = (TextView) findViewById(R.id.tv_tuijian);
		mTvSx = (TextView) findViewById(R.id.tv_saixuan);

		mListView = (NonScrollListView) findViewById(R.id.list);
		mImagBack = (ImageView) findViewById(R.id.image_back);
		// The empty text appears whenever the adapter currently attached has no rows.
		mListView.setEmptyView(mTvEmpty);
		mListView.setFocusable(false);
	}

	private void setView() {

		mRlSx.setOnClickListener(this);
		mImageShare.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		mImagBack.setOnClickListener(this);

		// 默认显示最新的数据
		mTvZx.setOnClickListener(this);
		mTvTj.setOnClickListener(this);

		mItemList = new ArrayList<Item>();
		mItemAdapter = new ItemAdapter(this, mItemList, -1);
		mGridView.setAdapter(mItemAdapter);
		mGridView.setOnItemClickListener(this);

		mNewsList = new ArrayList<News>();
		mBestList = new ArrayList<News>();
		mSaiXaunList = new ArrayList<News>();
		mNewAdapter = new RecommAdapter(this, mNewsList);
		// The latest adapter is attached first, matching the initial flag of 0.
		mListView.setAdapter(mNewAdapter);
		mListView.setOnItemClickListener(this);
		// 加载更多 刷新监听
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mRefreshLayout
				.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Clearing the lists and anchors makes each request below start at
						// position 0 with an empty maxid.
						if (validateInternet()) {
							showProgressDialog(null);
							mNewsList.clear();
							mBestList.clear();
							mSaiXaunList.clear();
							maxid = new String[] { "", "", "" };
							getJingDianNews("http://api.example/json/info.php?", "", false);
							if (mBestAdapter != null) {
								getJingDianBest("http://api.example/json/info.php?", "", false);
							}
							if (mSaiAdapter != null) {
								getSaiXuan("http://api.example/json/info.php?", "", false);
							}
						} else {
							// Offline, the gesture is ended at once so the refresh header does not
							// stay open.
							mRefreshLayout.refreshFinish(0);
						}

					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						if (validateInternet()) {
							// Only the visible feed pages forward; with 20 rows already loaded,
							// the request carries position=20 and that feed's stored anchor.
							if (flag == 0) {
								getJingDianNews("http://api.example/json/info.php?", "", true);
							} else if (flag == 1) {
								getJingDianBest("http://api.example/json/info.php?", "", true);
							} else if (flag == 2) {
								getSaiXuan("http://api.example/json/info.php?", "", true);
							}
						} else {
							mRefreshLayout.loadmoreFinish(0);
						}

					}
				});

		// 获取网络图片
		// 获取首页数据
		if (validateInternet()) {
			// Home data is requested only when online, and the progress dialog is shown only in
			// that case.
			if (validateInternet()) {
				showProgressDialog(null);
				getData("http://api.example/json/info.php?", "");
			}
		}

	}

	/**
	 * Later calls do nothing, so the same popup, adapter and row listener serve every opening.
	 */
	@SuppressLint("InflateParams")
	public void initItemPopWindow() {
		if (pop == null) {
			pop = new PopupWindow(this);
			View view = getLayoutInflater().inflate(
					R.layout.layout_pop_saixuan, null);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			RelativeLayout ll_popup = (RelativeLayout) view
					.findViewById(R.id.parent);
			// Taps on the popup's backdrop reach onClick under R.id.parent, which dismisses it.
			ll_popup.setOnClickListener(this);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			mAdapter = new SaiXuanAdapter(this, 0);
			listView.setAdapter(mAdapter);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 刷新更新列表显示
					mAdapter.refresh(position);
					order = position + "";
					if (validateInternet()) {
						showProgressDialog(null);
						// A new sort order restarts the filter feed at offset 0 with no anchor;
						// true is passed, so the callback ends the load-more state rather than the
						// refresh state.
						mSaiXaunList.clear();
						maxid[2] = "";
						getSaiXuan("http://api.example/json/info.php?", "", true);
					}

					pop.dismiss();
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the label is synced with the shared city here; the reload on a city change happens
		// in onActivityResult.
		if (!(Constant.CITY.equals(mTvCity.getText().toString()))) {
			mTvCity.setText(Constant.CITY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_city:
			Intent inCity = new Intent(this, CityListActivity.class);
			inCity.putExtra("flag", 0);
			// Request code 1 is the one onActivityResult checks for the city picker.
			startActivityForResult(inCity, 1);
			break;
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class,null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		case R.id.tv_tuijian:
			flag = 1;
			setTextColor(flag);
			// The first tap creates the adapter. The first page is loaded while the list is still
			// empty, so a tap made offline loads on a later one.
			if (mBestAdapter == null) {
				mBestAdapter = new RecommAdapter(this, mBestList);
			}
			mListView.setAdapter(mBestAdapter);
			if (mBestList.size() == 0 && validateInternet()) {
				showProgressDialog(null);
				getJingDianBest("http://api.example/json/info.php?", "", false);
			}

			break;
		case R.id.tv_zuixing:
			flag = 0;
			setTextColor(flag);
			mListView.setAdapter(mNewAdapter);
			break;
		case R.id.rl_saixuan:
			flag = 2;
			setTextColor(flag);
			initItemPopWindow();
			// The popup is full-screen and placed at the top of the root view.
			pop.showAtLocation(view, Gravity.TOP, 0, 0);
			// 点击一次再加载
			if (mSaiAdapter == null) {
				mSaiAdapter = new RecommAdapter(this, mSaiXaunList);
			}
			mListView.setAdapter(mSaiAdapter);
			// On the first opening with an empty list, the first page is fetched at once, before
			// any sort row is picked.
			if (mSaiXaunList.size() == 0 && validateInternet()) {
				showProgressDialog(null);
				getSaiXuan("http://api.example/json/info.php?", "", true);
			}

			break;
		case R.id.parent:
			pop.dismiss();
			break;
		}
	}

	/**
	 * Handles taps from both the feed list and the subcategory grid, told apart by the parent's
	 * id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		News news = null;
		switch (parent.getId()) {
		case R.id.list:

			// The position indexes the list belonging to the visible feed, which is the list its
			// adapter displays.
			if (flag == 0) {
				news = mNewsList.get(position);
			} else if (flag == 1) {
				news = mBestList.get(position);
			} else if (flag == 2) {
				news = mSaiXaunList.get(position);
			}
			bundle.putString("id", news.getId());
			// Only the types "CY", "JD" and "LY" open a detail screen; any other type opens
			// nothing.
			switch (news.getType()) {
			case "CY":
				activityStart(CanYingDetailActivity.class, bundle);
				break;
			case "JD":
				activityStart(JiuDianDetailActivity.class, bundle);
				break;
			case "LY":
				activityStart(JinDianDetailActivity.class, bundle);
				break;
			}

			break;
		case R.id.mGrideView:
			// Picking a subcategory resets all three lists to offset 0 and empties their anchors. It
			// reloads latest always, and the other two only if their tabs have been opened, meaning
			// their adapters exist.
			nowScid = mItemList.get(position).getId();
			showProgressDialog(null);
			// Highlights the tapped subcategory in the grid.
			mItemAdapter.refresh(position);
			showProgressDialog(null);
			mBestList.clear();
			mNewsList.clear();
			mSaiXaunList.clear();
			maxid = new String[] { "", "", "" };
			getJingDianNews("http://api.example/json/info.php?", "", false);
			if (mBestAdapter != null) {
				getJingDianBest("http://api.example/json/info.php?", "", false);
			}
			if (mSaiAdapter != null) {
				getSaiXuan("http://api.example/json/info.php?", "", false);
			}
			break;
		}
	}

	/**
	 * Exactly one tab gets the selected background; only the two text tabs change colour, and the
	 * filter tab changes only its background.
	 */
	private void setTextColor(int flag) {
		switch (flag) {
		case 0:
			mTvZx.setTextColor(getResources().getColor(R.color.my_green));
			mTvTj.setTextColor(getResources().getColor(R.color.my_grey));
			mTvZx.setBackgroundResource(R.drawable.rb_select);
			mTvTj.setBackgroundResource(R.drawable.rb_unselect);
			mRlSx.setBackgroundResource(R.drawable.rb_unselect);
			break;
		case 1:
			mTvZx.setTextColor(getResources().getColor(R.color.my_grey));
			mTvTj.setTextColor(getResources().getColor(R.color.my_green));
			mTvZx.setBackgroundResource(R.drawable.rb_unselect);
			mTvTj.setBackgroundResource(R.drawable.rb_select);
			mRlSx.setBackgroundResource(R.drawable.rb_unselect);
			break;
		case 2:
			mTvZx.setTextColor(getResources().getColor(R.color.my_grey));
			mTvTj.setTextColor(getResources().getColor(R.color.my_grey));
			mTvZx.setBackgroundResource(R.drawable.rb_unselect);
			mTvTj.setBackgroundResource(R.drawable.rb_unselect);
			mRlSx.setBackgroundResource(R.drawable.rb_select);
			break;
		}
	}

	/**
	 * Ends whichever pull state the request was started for.
	 */
	private void pullFinish(boolean isLoadMore) {
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
		} else {
			mRefreshLayout.refreshFinish(0);
		}
	}

	/**
	 * Requests the category home data with only cid and city, with no position, anchor or
	 * subcategory.
	 */
	private void getData(String url, String req) {
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("cid", cid[pos]);
		builder.appendQueryParameter("city", Constant.CITYID);
		Type type = new TypeToken<BaseResult<HomeDateResult>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getData()", builder.toString(), req);
		GetJsonRequest<BaseResult<HomeDateResult>> request = new GetJsonRequest<BaseResult<HomeDateResult>>(
				Request.Method.GET, builder.toString(), type, req,
				new Listener<BaseResult<HomeDateResult>>() {

					@Override
					public void onResponse(
							BaseResult<HomeDateResult> response) {
						// A failed reply carries no data: its message is shown and the lists stay.
						if (!response.getResult().equals("1")) {
							makeToast(response.getMsg());
							dismissProgressDialog();
							return;
						}
						HomeDateResult d = response.getD();
						// This replaces the latest list with the home response's news (empty when
						// it has none) and takes the anchor from its first item if there is one.
						mNewsList = d.getNews();
						if (mNewsList == null) {
							mNewsList = new ArrayList<News>();
						}
						if(mNewsList.size()>0){
							maxid[0] = mNewsList.get(0).getMaxid();
						}
						mNewAdapter.refresh(mNewsList);
						// The grid and banner are filled only from the first successful home
						// reply; later replies update just the latest list.
						if (isFirst) {
							mItemList = d.getCatList();
							if (mItemList == null) {
								mItemList = new ArrayList<Item>();
							}
							mItemAdapter.refresh(mItemList);
							setBanner(d.getBanner());
							isFirst = false;
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getData", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * Fetches one page of the latest feed for the current category, city and subcategory, and
	 * appends it to mNewsList.
	 */
	private void getJingDianNews(String url, String req,final boolean isLoadMore) {
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "news");
		builder.appendQueryParameter("position", mNewsList.size() + "");
		builder.appendQueryParameter("cid", cid[pos]);
		builder.appendQueryParameter("city", Constant.CITYID);
		builder.appendQueryParameter("maxid", maxid[0]);
		if (nowScid.length() > 0) {
			builder.appendQueryParameter("scid", nowScid);
		}
		Type type = new TypeToken<BaseResult<NewsDateResult>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getJingDianNews()", builder.toString(), req);
		GetJsonRequest<BaseResult<NewsDateResult>> request = new GetJsonRequest<BaseResult<NewsDateResult>>(
				Request.Method.GET, builder.toString(), type, req,
				new Listener<BaseResult<NewsDateResult>>() {
					private int size;

					@Override
					public void onResponse(
							BaseResult<NewsDateResult> response) {

						ShowVolleyLog(TAG, "getJingDianNews", response,
								response.getMsg());
						// A non-empty page is appended, and the anchor is set only while empty, so
						// it stays the value from the first page; an empty page shows "no more"
						// only when rows already exist, otherwise the empty view remains.
						if (response.getResult().equals("1")) {
							if(response.getD().getNews()!=null&&response.getD().getNews().size()>0){
								mNewsList.addAll(response.getD().getNews());
								if (maxid[0].length() == 0) {
									maxid[0] = mNewsList.get(0).getMaxid();
								}
							}else{
								if (mNewsList.size() > 0) {
									makeToast("没有更多了！");
								}
							}
							mNewAdapter.refresh(mNewsList);
						} else {
							makeToast(response.getMsg());
						}

						pullFinish(isLoadMore);
						// The dialog is closed here only while the latest tab is showing.
						if (flag == 0) {
							dismissProgressDialog();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getJingDianNews", error
								.toString());
						dismissProgressDialog();
						pullFinish(isLoadMore);
						if (flag == 0) {
							dismissProgressDialog();
						}
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * Same flow as getJingDianNews, for the recommended feed with key "best" and anchor slot 1.
	 */
	private void getJingDianBest(String url, String req,final boolean isLoadMore) {
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "best");
		builder.appendQueryParameter("position", mBestList.size() + "");
		builder.appendQueryParameter("cid", cid[pos]);
		builder.appendQueryParameter("city", Constant.CITYID);
		builder.appendQueryParameter("maxid", maxid[1]);
		if (nowScid.length() > 0) {
			builder.appendQueryParameter("scid", nowScid);
		}
		Type type = new TypeToken<BaseResult<BestDateResult>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getJingDianBest()", builder.toString(), req);
		GetJsonRequest<BaseResult<BestDateResult>> request = new GetJsonRequest<BaseResult<BestDateResult>>(
				Request.Method.GET, builder.toString(), type, req,
				new Listener<BaseResult<BestDateResult>>() {
					private int size;

					@Override
					public void onResponse(
							BaseResult<BestDateResult> response) {
						ShowVolleyLog(TAG, "getJingDianBest", response,
								response.getMsg());
						if (response.getResult().equals("1")) {
							if(response.getD().getNews()!=null&&response.getD().getNews().size()>0){
								mBestList.addAll(response.getD().getNews());
								if (maxid[1].length() == 0) {
									maxid[1] = mBestList.get(0).getMaxid();
								}
							}else{
								if (mBestList.size() > 0) {
									makeToast("没有更多了！");
								}
							}
							// Every call site runs only after mBestAdapter exists: refresh paths
							// check it, and the tab tap and load-more on flag 1 follow its
							// creation.
							mBestAdapter.refresh(mBestList);
						} else {
							makeToast(response.getMsg());
						}
						// This callback always closes the dialog and ends the load-more state,
						// whatever isLoadMore is.
						dismissProgressDialog();
						mRefreshLayout.loadmoreFinish(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						mRefreshLayout.loadmoreFinish(0);
						ShowVolleyErrorLog(TAG, "getJingDianBest", error
								.toString());
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * 筛选
	 */
	private void getSaiXuan(String url, String req,final boolean isLoadMore) {
		// Same flow for the filter feed, with key "order", the chosen order, anchor slot 2, and
		// rows read from getOrderList.
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "order");
		builder.appendQueryParameter("order", order);
		builder.appendQueryParameter("position", mSaiXaunList.size() + "");
		builder.appendQueryParameter("cid", cid[pos]);
		builder.appendQueryParameter("city", Constant.CITYID);
		builder.appendQueryParameter("maxid", maxid[2]);
		if (nowScid.length() > 0) {
			builder.appendQueryParameter("scid", nowScid);
		}
		Type type = new TypeToken<BaseResult<OrderList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getSaiXuan()", builder.toString(), req);
		GetJsonRequest<BaseResult<OrderList>> request = new GetJsonRequest<BaseResult<OrderList>>(
				Request.Method.GET, builder.toString(), type, req,
				new Listener<BaseResult<OrderList>>() {

					@Override
					public void onResponse(
							BaseResult<OrderList> response) {
						ShowVolleyLog(TAG, "getSaiXuan", response,
								response.getMsg());
						if (response.getResult().equals("1")) {
							if (response.getD() .getOrderList()!=null&&response.getD().getOrderList().size()>0) {
								mSaiXaunList.addAll(response.getD().getOrderList());
								if (maxid[2].length() == 0) {
									maxid[2] = mSaiXaunList.get(0).getMaxid();
								}					
							}else{
								if (mSaiXaunList.size() > 0) {
									makeToast("没有更多了！");
								}
							}
							
							mSaiAdapter.refresh(mSaiXaunList);

						} else {
							makeToast(response.getMsg());
						}

						pullFinish(isLoadMore);
						// On success, the dialog is closed only while the filter tab is showing.
						if (flag == 2) {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getSaiXuan", error.toString());
						dismissProgressDialog();
						pullFinish(isLoadMore);
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void setBanner(ArrayList<Banner> bannerList) {
		// Hands the home reply's banner list to the slideshow.
		slideShowView.initUI(bannerList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the slideshow's bitmaps once the activity is destroyed.
		slideShowView.destoryBitmaps();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads only when the city picker returned data and the shared city differs from the
		// label; the label is updated first, so an unchanged city triggers nothing.
		if (requestCode == 1) {
			if (data != null) {
				if (!(Constant.CITY.equals(mTvCity.getText().toString()))) {
					mTvCity.setText(Constant.CITY);
					if (validateInternet()) {
						showProgressDialog(null);
						mBestList.clear();
						mNewsList.clear();
						mSaiXaunList.clear();
						maxid = new String[] { "", "", "" };
						getJingDianNews("http://api.example/json/info.php?", "", false);
						if (mBestAdapter != null) {
							getJingDianBest("http://api.example/json/info.php?", "", false);
						}
						if (mSaiAdapter != null) {
							getSaiXuan("http://api.example/json/info.php?", "", false);
						}
					}
				}
			}
		}
	}

}
