/*
 * Shows a listing screen for the category id passed in the intent, with a banner, a destination
 * grid and one list that switches between three tabs: latest, recommended and a sorted view.
 * getData fills the latest tab, the grid and the banner. getGuoneiNews, getGuoneiBest and
 * getSaiXuan each page one tab from the same JSON endpoint, chosen by the key parameter. The tabs
 * share the flag field (which tab is shown), one slot of the maxid array each (paging anchor), the
 * destination filter mNowItem and the city id held in Constant. Pull to refresh, a grid pick or a
 * city change clears the lists and anchors and refetches every tab whose adapter exists, while
 * load-more extends only the visible tab.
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.CityAdapter;
import com.obrilin.ziwo.adpater.RecommAdapter;
import com.obrilin.ziwo.adpater.SaiXuanAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.Banner;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.BestDateResult;
import com.obrilin.ziwo.net.result.HomeDateResult;
import com.obrilin.ziwo.net.result.ItemPlace;
import com.obrilin.ziwo.net.result.News;
import com.obrilin.ziwo.net.result.NewsDateResult;
import com.obrilin.ziwo.net.result.OrderList;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.refresh.PullToRefreshLayout.OnPullListener;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.obrilin.ziwo.widget.NonScrollListView;
import com.obrilin.ziwo.widget.SlideShowView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 国内游 最新
 * */
public class GuoNeiActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private String TAG = "GuoNeiActivity";
	private View view;
	private PullToRefreshLayout mRefreshLayout;
	private SlideShowView slideShowView;
	private ArrayList<News> mNewsList;
	private ArrayList<News> mBestList;
	private ArrayList<News> mSaiXaunList;
	private ArrayList<ItemPlace> mddList;
	private NonScrollListView mListView;
	private TextView mTvTitle, mTvZx, mTvTj, mTvSx, mTvCity;
	private ImageView mImagBack, mImageShare;
	private RecommAdapter mNewAdapter, mBestAdapter, mSaiAdapter;

	private NonScrollGridView mGridView;
	private CityAdapter mGrideAdapter;

	/**
	 * Index of the visible tab: 0 latest, 1 recommended, 2 sorted. It also picks the list read in
	 * onItemClick, the request sent by onLoadMore and which response may close the progress
	 * dialog.
	 */
	private int flag = 0;
	private String title;
	private String cid;
	/**
	 * Position of the chosen sort row as a string, sent as the order parameter; it stays null
	 * until a row in the popup is picked.
	 */
	private String order;
	private PopupWindow pop;
	private SaiXuanAdapter mAdapter;
	private RelativeLayout mRlSx;

	private TextView mTvEmpty;

	/**
	 * my_to value of the picked destination; while empty, no my_to filter is added to tab
	 * requests.
	 */
	private String mNowItem = "";
	/**
	 * True until the first getData response, so the banner is set from that response only.
	 */
	private boolean isChange = true;
	private String shoptype = "";

	/**
	 * Per-tab paging anchor, indexed like flag. Each slot is filled from the first item of that
	 * tab's first non-empty page and then sent unchanged with every later page; an empty slot
	 * means the next response supplies it.
	 */
	private String[] maxid = { "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LinearLayout.inflate(this, R.layout.activity_guo_nei, null);
		setContentView(view);

		// title and cid are read from the extras; cid must be present, since initView calls equals
		// on it. A missing shoptype becomes empty so later equals checks need no null test.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		cid = bundle.getString("cid");
		shoptype = bundle.getString("shoptype");
		if (shoptype == null) {
			shoptype = "";
		}

		// initView must run first: setView registers listeners on the views it looks up and builds
		// the grid adapter over the mddList it creates.
		initView();
		setView();

	}

	private void initView() {
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mRlSx = (RelativeLayout) findViewById(R.id.rl_saixuan);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImageShare = (ImageView) findViewById(R.id.img_fenxiang);
		mTvTitle.setText(title);

		mGridView = (NonScrollGridView) findViewById(R.id.mGrideView);
		mTvZx = (TextView) findViewById(R.id.tv_zuixing);
		mTvTj = (TextView) findViewById(R.id.tv_tuijian);
		mTvSx = (TextView) findViewById(R.id.tv_saixuan);
		mListView = (NonScrollListView) findViewById(R.id.list);
		mImagBack = (ImageView) findViewById(R.id.image_back);
		slideShowView = (SlideShowView) findViewById(R.id.slide_view);
		mTvCity = (TextView) findViewById(R.id.tv_city);

		// For cid "8" the city selector is hidden, so the city list cannot be opened from this
		// screen.
		if (cid.equals("8")) {
			mTvCity.setVisibility(View.GONE);
		}

		mddList = new ArrayList<ItemPlace>();
		// When the list has no rows the empty-state text is shown in its place.
		mListView.setEmptyView(mTvEmpty);
		mListView.setFocusable(false);
	}

	private void setView() {
		mImageShare.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		mTvZx.setOnClickListener(this);
		mTvTj.setOnClickListener(this);
		mRlSx.setOnClickListener(this);
		mImagBack.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mNewsList = new ArrayList<News>();
		mBestList = new ArrayList<News>();
		mSaiXaunList = new ArrayList<News>();
		mNewAdapter = new RecommAdapter(this, mNewsList);

		// The grid adapter starts over the empty destination list; getData later passes in the
		// server's list through refreshList.
		mGrideAdapter = new CityAdapter(this, mddList, -1);
		mGridView.setAdapter(mGrideAdapter);

		mListView.setOnItemClickListener(this);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Refresh empties all three lists and anchors, then refetches from position 0. Tabs whose
		// adapter is still null are skipped, since their responses call refresh on that adapter;
		// they load when first opened. Offline, the gesture is closed at once.
		mRefreshLayout.setOnPullListener(new OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					showProgressDialog(null);
					mNewsList.clear();
					mBestList.clear();
					mSaiXaunList.clear();
					maxid = new String[] { "", "", "" };
					getGuoneiNews("http://travel.example/json/info.php?", "", false);
					if (mBestAdapter != null) {
						getGuoneiBest("http://travel.example/json/info.php?", "", false);
					}
					if (mSaiAdapter != null) {
						getSaiXuan("http://travel.example/json/info.php?", "", false);
					}
				} else {
					mRefreshLayout.refreshFinish(0);
				}
			}

			// Load more asks only the visible tab for its next page; position is that list's
			// current size, so with ten rows loaded the request sends position=10.
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					if (flag == 0) {
						getGuoneiNews("http://travel.example/json/info.php?", "", true);
					} else if (flag == 1) {
						getGuoneiBest("http://travel.example/json/info.php?", "", true);
					} else if (flag == 2) {
						getSaiXuan("http://travel.example/json/info.php?", "", true);
					}
				} else {
					mRefreshLayout.loadmoreFinish(0);
				}
			}
		});

		// The latest tab is shown first; the initial getData call fills it, the grid and the
		// banner.
		mListView.setAdapter(mNewAdapter);
		if (validateInternet()) {
			showProgressDialog(null);
			getData("http://travel.example/json/info.php?", "");
		}

	}

	/**
	 * 排序筛选 popwindow
	 * */
	@SuppressLint("InflateParams")
	public void initItemPopWindow() {
		// The popup is built once and reused; later calls leave it as is and the caller shows it
		// again.
		if (pop == null) {

			pop = new PopupWindow(this);

			View view = getLayoutInflater().inflate(R.layout.layout_pop_saixuan, null);

			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable together with the focusable and outside-touchable settings
			// lets a touch outside the popup or the back key close it.
			pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);

			RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.parent);
			ListView listView = (ListView) view.findViewById(R.id.listview);

			mAdapter = new SaiXuanAdapter(this, 0);
			listView.setAdapter(mAdapter);
			// A tap on the popup's root layout reaches onClick as R.id.parent and dismisses it.
			ll_popup.setOnClickListener(this);

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mAdapter.refresh(position);
					// The row position becomes the sort key, e.g. row 2 sends order=2. The sorted
					// list and its anchor are reset so the new order starts at position 0, and the
					// request is marked as load-more, so its reply calls loadmoreFinish.
					order = position + "";
					if (validateInternet()) {
						showProgressDialog(null);
						mSaiXaunList.clear();
						maxid[2] = "";
						getSaiXuan("http://travel.example/json/info.php?", "", true);
					}
					// The popup closes whether or not a request was sent.
					pop.dismiss();
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.tv_city:

			// Request code 1 ties the city list's reply to onActivityResult.
			Intent intent = new Intent(this, CityListActivity.class);
			intent.putExtra("flag", 0);
			startActivityForResult(intent, 1);

			break;
		case R.id.img_fenxiang:
			activityStart(ShareActivity.class, null);
			overridePendingTransition(R.anim.share_in, R.anim.share_null);
			break;
		case R.id.tv_tuijian:

			flag = 1;
			setTextColor(flag);
			// The recommended adapter is created on the first visit and then kept. Its list is
			// fetched while it is still empty, so a visit made offline loads on a later one.
			if (mBestAdapter == null) {
				mBestAdapter = new RecommAdapter(this, mBestList);
			}
			mListView.setAdapter(mBestAdapter);
			if (mBestList.size() == 0 && validateInternet()) {
				showProgressDialog(null);
				getGuoneiBest("http://travel.example/json/info.php?", "", true);
			}

			break;
		case R.id.tv_zuixing:

			// Latest needs no fetch here: its list is filled by getData and kept across tab
			// switches.
			flag = 0;
			setTextColor(flag);

			mListView.setAdapter(mNewAdapter);
			break;
		case R.id.rl_saixuan:
			flag = 2;
			setTextColor(flag);
			initItemPopWindow();
			// The popup opens on every visit to this tab, and the list below switches to the
			// sorted adapter.
			pop.showAtLocation(view, Gravity.TOP, 0, 0);

			if (mSaiAdapter == null) {
				mSaiAdapter = new RecommAdapter(this, mSaiXaunList);
			}
			mListView.setAdapter(mSaiAdapter);
			// Like the recommended tab, the sorted list is fetched only while it is empty.
			if (mSaiXaunList.size() == 0 && validateInternet()) {
				showProgressDialog(null);
				getSaiXuan("http://travel.example/json/info.php?", "", true);
			}
			break;
		case R.id.parent:
			pop.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Keeps the city label in step with the shared Constant.CITY without reloading;
	 * onActivityResult handles reloads.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (!Constant.CITY.equals(mTvCity.getText().toString())) {
			mTvCity.setText(Constant.CITY);
		}

	}

	/**
	 * Marks the tab matching flag as selected (green text, rb_select background) and the other two
	 * as unselected; other values change nothing.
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
		default:
			break;
		}

	}

	/**
	 * 获取数据
	 * 
	 * @param tag
	 */
	private void getData(String url, String tag) {
		// Initial request: it sends no key, only cid, the city id and shoptype when that is "2",
		// and expects news, destinations and a banner in one HomeDateResult.
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("cid", cid);
		builder.appendQueryParameter("city", Constant.CITYID);

		if (shoptype.equals("2")) {
			builder.appendQueryParameter("shoptype", "2");
		}

		Type type = new TypeToken<BaseResult<HomeDateResult>>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "getData()", builder.toString(), tag);

		GetJsonRequest<BaseResult<HomeDateResult>> request = new GetJsonRequest<BaseResult<HomeDateResult>>(Request.Method.GET, builder.toString(),
				type, tag, new Listener<BaseResult<HomeDateResult>>() {

					@Override
					public void onResponse(BaseResult<HomeDateResult> result) {
						// Only result "1" counts as success; anything else shows the server's
						// message.
						if (result.getResult().equals("1")) {

							HomeDateResult d = result.getD();
							// The news list is taken from the response, a null list becomes an
							// empty one, and its first item sets the latest tab's anchor.
							mNewsList = d.getNews();
							if (mNewsList == null) {
								mNewsList = new ArrayList<News>();
							}

							if (mNewsList.size() > 0) {
								maxid[0] = mNewsList.get(0).getMaxid();
							}

							mNewAdapter.refresh(mNewsList);

							mddList = d.getMddList();
							if (mddList == null) {
								mddList = new ArrayList<ItemPlace>();
							}
							mGrideAdapter.refreshList(mddList);

							dismissProgressDialog();

							// On the first response isChange is true, so the banner is set; any
							// later response instead shows a no-more toast when it holds news.
							if (isChange) {
								setBanner(d.getBanner());
								isChange = false;
							} else {
								if (mNewsList.size() > 0) {
									makeToast("没有更多了！");
								}

							}

						} else {
							makeToast(result.getMsg());
						}

						dismissProgressDialog();
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getData", error.toString());
						dismissProgressDialog();
					}
				});

		VolleyUtil.addRequest(request);

	}

	/**
	 * 获取最新数据
	 * 
	 * @param tag
	 */
	private void getGuoneiNews(String url, String tag, final boolean isLoadMore) {
		// Builds the latest tab's page request: key=news, position = rows already held, the tab's
		// anchor, the city id, and the optional shoptype and my_to filters.
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "news");
		builder.appendQueryParameter("position", mNewsList.size() + "");
		builder.appendQueryParameter("cid", cid);
		builder.appendQueryParameter("maxid", maxid[0]);
		builder.appendQueryParameter("city", Constant.CITYID);

		if (shoptype.equals("2")) {
			builder.appendQueryParameter("shoptype", "2");
		}

		if (mNowItem.length() > 0) {
			builder.appendQueryParameter("my_to", mNowItem);
		}

		Type type = new TypeToken<BaseResult<NewsDateResult>>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "getNews()", builder.toString(), tag);

		GetJsonRequest<BaseResult<NewsDateResult>> request = new GetJsonRequest<BaseResult<NewsDateResult>>(Request.Method.GET, builder.toString(),
				type, tag, new Listener<BaseResult<NewsDateResult>>() {
					@Override
					public void onResponse(BaseResult<NewsDateResult> result) {
						ShowVolleyLog(TAG, "getGuoneiNews", result, result.getMsg());
						if (result.getResult().equals("1")) {

							// A non-empty page is appended. An empty page after earlier rows shows
							// a no-more toast, while an empty first page leaves the list empty so
							// the empty view shows.
							if (result.getD().getNews() != null && result.getD().getNews().size() > 0) {
								mNewsList.addAll(result.getD().getNews());
								if (maxid[0].length() == 0) {
									maxid[0] = mNewsList.get(0).getMaxid();
								}
							} else {
								if (mNewsList.size() > 0) {
									makeToast("没有更多了！");
								}

							}

							mNewAdapter.refresh(mNewsList);
						} else {
							makeToast(result.getMsg());
						}
						// pullFinish closes whichever gesture started the call. The dialog is
						// dismissed only when latest is the visible tab, so a background tab's
						// reply does not end the visible tab's spinner; the error path dismisses
						// it in every case.
						pullFinish(isLoadMore);
						if (flag == 0) {
							dismissProgressDialog();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getNews", error.toString());
						dismissProgressDialog();
						pullFinish(isLoadMore);
					}
				});

		VolleyUtil.addRequest(request);
	}

	/**
	 * 获大家推荐数据
	 * 
	 * @param tag
	 */
	private void getGuoneiBest(String url, String tag, final boolean isLoadMore) {
		// Same flow as getGuoneiNews for the recommended tab: key=best, slot 1 of maxid and
		// mBestList. The response writes to mBestAdapter, so that adapter must exist before this
		// runs.
		Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("key", "best");
		builder.appendQueryParameter("position", mBestList.size() + "");
		builder.appendQueryParameter("cid", cid);
		builder.appendQueryParameter("city", Constant.CITYID);
		builder.appendQueryParameter("maxid", maxid[1]);
		if (shoptype.equals("2")) {
			builder.appendQueryParameter("shoptype", "2");
		}

		if (mNowItem.length() > 0) {
			builder.appendQueryParameter("my_to", mNowItem);
		}

		Type type = new TypeToken<BaseResult<BestDateResult>>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "getBest()", builder.toString(), tag);

		GetJsonRequest<BaseResult<BestDateResult>> request = new GetJsonRequest<BaseResult<BestDateResult>>(Request.Method.GET, builder.toString(),
				type, tag, new Listener<BaseResult<BestDateResult>>() {
					@Override
					public void onResponse(BaseResult<BestDateResult> result) {
						ShowVolleyLog(TAG, "getGuoneiBest", result, result.getMsg());
						if (result.getResult().equals("1")) {
							if (result.getD().getNews() != null && result.getD().getNews().size() > 0) {
								mBestList.addAll(result.getD().getNews());
								if (maxid[1].length() == 0) {
									maxid[1] = mBestList.get(0).getMaxid();
								}
							} else {
								if (mBestList.size() > 0) {
									makeToast("没有更多了！");
								}

							}

							mBestAdapter.refresh(mBestList);
						} else {
							makeToast(result.getMsg());
						}
						pullFinish(isLoadMore);
						// Dismisses only when recommended is the visible tab.
						if (flag == 1) {
							dismissProgressDialog();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getBest", error.toString());
						dismissProgressDialog();
						pullFinish(isLoadMore);
					}
				});

		VolleyUtil.addRequest(request);
	}

	/**
	 * 获得排序筛选数据
	 * 
	 * @param tag
	 */
	private void getSaiXuan(String url, String tag, final boolean isLoadMore) {
		Builder builder = Uri.parse(url).buildUpon();
		// Sorted tab request: key=order plus the chosen order, slot 2 of maxid and mSaiXaunList;
		// its items come from getOrderList rather than getNews.
		builder.appendQueryParameter("key", "order");
		builder.appendQueryParameter("order", order);
		builder.appendQueryParameter("position", mSaiXaunList.size() + "");
		builder.appendQueryParameter("cid", cid);
		builder.appendQueryParameter("city", Constant.CITYID);
		builder.appendQueryParameter("maxid", maxid[2]);

		if (shoptype.equals("2")) {
			builder.appendQueryParameter("shoptype", "2");
		}

		if (mNowItem.length() > 0) {
			builder.appendQueryParameter("my_to", mNowItem);
		}

		Type type = new TypeToken<BaseResult<OrderList>>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "getSaiXuan()", builder.toString(), tag);

		GetJsonRequest<BaseResult<OrderList>> request = new GetJsonRequest<BaseResult<OrderList>>(Request.Method.GET, builder.toString(), type, tag,
				new Listener<BaseResult<OrderList>>() {
					@Override
					public void onResponse(BaseResult<OrderList> result) {
						ShowVolleyLog(TAG, "getSaiXuan", result, result.getMsg());
						if (result.getResult().equals("1")) {
							if (result.getD().getOrderList() != null && result.getD().getOrderList().size() > 0) {
								mSaiXaunList.addAll(result.getD().getOrderList());
								if (maxid[2].length() == 0) {
									maxid[2] = mSaiXaunList.get(0).getMaxid();
								}
							} else {
								if (mSaiXaunList.size() > 0) {
									makeToast("没有更多了！");
								}

							}

							mSaiAdapter.refresh(mSaiXaunList);
						} else {
							makeToast(result.getMsg());
						}
						pullFinish(isLoadMore);
						// Dismisses only when sorted is the visible tab.
						if (flag == 2) {
							dismissProgressDialog();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getSaiXuan", error.toString());
						dismissProgressDialog();
						pullFinish(isLoadMore);
					}
				});

		VolleyUtil.addRequest(request);
	}

	/**
	 * 加载完数据后 操作
	 * 
	 * */
	private void pullFinish(boolean isLoadMore) {
		// isLoadMore selects which PullToRefreshLayout state is closed; 0 is passed in both cases.
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
		} else {
			mRefreshLayout.refreshFinish(0);
		}

	}

	/**
	 * 设置banner
	 * */
	private void setBanner(ArrayList<Banner> bannerList) {
		// 更新Banner
		slideShowView.initUI(bannerList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner's bitmaps when the screen is destroyed.
		slideShowView.destoryBitmaps();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {

		case R.id.list:

			Bundle bundle = new Bundle();
			News news = null;

			// The ListView shows the visible tab's adapter, so position indexes the list chosen by
			// flag.
			if (flag == 0) {
				news = mNewsList.get(position);
			} else if (flag == 1) {
				news = mBestList.get(position);
			} else if (flag == 2) {
				news = mSaiXaunList.get(position);
			}

			bundle.putString("id", news.getId());

			// The item's type string picks the detail screen, which receives the item id in the
			// bundle; any other type opens nothing.
			switch (news.getType()) {
			case "JD":
				// 酒店
				activityStart(JiuDianDetailActivity.class, bundle);
				break;

			case "LY":
				// 景点
				activityStart(JinDianDetailActivity.class, bundle);
				break;
			case "CY":
				// 餐饮
				activityStart(CanYingDetailActivity.class, bundle);
				break;
			default:
				break;
			}

			break;

		case R.id.mGrideView:

			// Picking a destination makes its my_to value a filter for every later request. It
			// also empties all three lists and their anchors, so each restarts at position 0 with
			// an anchor from the new destination. Tabs never opened are skipped for the same
			// null-adapter reason as in onRefresh.
			mNowItem = mddList.get(position).getMy_to();
			// The tapped cell is marked as selected in the grid adapter.
			mGrideAdapter.refresh(position);
			showProgressDialog(null);

			showProgressDialog(null);

			mBestList.clear();
			mNewsList.clear();
			mSaiXaunList.clear();
			maxid = new String[] { "", "", "" };
			getGuoneiNews("http://travel.example/json/info.php?", "", false);

			if (mBestAdapter != null) {
				getGuoneiBest("http://travel.example/json/info.php?", "", false);
			}
			if (mSaiAdapter != null) {
				getSaiXuan("http://travel.example/json/info.php?", "", false);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the city list's reply. Android delivers this before onResume, so the label still
		// shows the old city and the comparison can detect a change; a null data or an unchanged
		// city reloads nothing.
		if (requestCode == 1 && data != null) {
			if (!Constant.CITY.equals(mTvCity.getText().toString())) {
				mTvCity.setText(Constant.CITY);
				if (validateInternet()) {
					showProgressDialog(null);

					mBestList.clear();
					mNewsList.clear();
					mSaiXaunList.clear();
					// The reloads pick up the new Constant.CITYID, since every request reads it
					// when its URL is built.
					maxid = new String[] { "", "", "" };
					getGuoneiNews("http://travel.example/json/info.php?", "", false);

					if (mBestAdapter != null) {
						getGuoneiBest("http://travel.example/json/info.php?", "", false);
					}
					if (mSaiAdapter != null) {
						getSaiXuan("http://travel.example/json/info.php?", "", false);
					}
				}
			}

		}
	}

}
