/*
 * Shows community forum posts grouped by category tabs. The first onCallTalkFragment call runs
 * intView, which finds the views, wires listeners and requests the tab list. initTab then adds one
 * radio button per tab and checks the first; the radio group's listener loads page one of that
 * tab. Each page request sends the current list size as position, the tab's cid and a maxid
 * anchor, and appends the posts to the list the adapter shows. A menu popup opens posting screens
 * for logged-in users, and a grid popup jumps between tabs.
 */
package com.obrilin.ziwo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.FabuFenleiActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.MyFaTieActivity;
import com.obrilin.ziwo.activity.ShareActivity;
import com.obrilin.ziwo.activity.TalkDetailActivity;
import com.obrilin.ziwo.adpater.ChongZhiAdapter;
import com.obrilin.ziwo.adpater.TalkAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Forum;
import com.obrilin.ziwo.net.result.ForumItem;
import com.obrilin.ziwo.net.result.SheQuTab;
import com.obrilin.ziwo.net.result.ShequCategory;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.util.ScreenUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FragmnetTalk extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		MainActivity.OnCallTalkFragmentListener {
	private String TAG = "FragmnetRim";
	private Context mContext;
	private View view;
	private PopupWindow pop, pop2;
	private HorizontalScrollView mScroll;
	private PullToRefreshLayout mRefreshLayout;
	private ListView mRefreshList;
	private RadioGroup mRg;
	/**
	 * One button per tabList entry, each with its index as its view id, so a checked id can index
	 * both tabList and mRb.
	 */
	private RadioButton[] mRb;
	private ArrayList<SheQuTab> tabList;
	private ImageView mImageShare, mImageMenu, mImageItem;
	/**
	 * Posts loaded so far for the current tab. TalkAdapter gets this same instance, onItemClick
	 * reads from it, and its size is sent as the paging position.
	 */
	private ArrayList<ForumItem> list;
	private TalkAdapter mAdapter;
	private ChongZhiAdapter adapter;
	/**
	 * Tab titles in tabList order, filled by initTab and shown by the grid popup's adapter.
	 */
	private ArrayList<String> tabItem;
	/**
	 * Measured width of the whole radio group, used to turn a grid position into a scroll offset.
	 */
	private int width;
	/**
	 * cid is the selected tab's id sent with each page request; pos is that tab's index as a
	 * string, given to the grid adapter to mark the selection.
	 */
	private String cid, pos;
	private boolean isFirst = true;
	/**
	 * Empty until the first non-empty page of a tab arrives.
	 */
	private String maxid = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The view is kept so intView can find its children later; nothing is looked up here.
		view = inflater.inflate(R.layout.fragment_talk, null);
		return view;
	}

	@SuppressLint("InflateParams")
	private void intView() {
		mScroll = (HorizontalScrollView) view.findViewById(R.id.scroll);
		mRg = (RadioGroup) view.findViewById(R.id.radio_group);
		mImageItem = (ImageView) view.findViewById(R.id.imag_arrow);
		mImageShare = (ImageView) view.findViewById(R.id.img_fenxiang);
		mImageMenu = (ImageView) view.findViewById(R.id.image);
		list = new ArrayList<ForumItem>();
		tabItem = new ArrayList<String>();

		mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mRefreshList = (ListView) mRefreshLayout.getPullableView();
		mAdapter = new TalkAdapter(mContext, list);
		mRefreshList.setAdapter(mAdapter);

		// Listeners must be set before the tab request, because initTab relies on the radio group
		// listener to load the first page.
		setListener();

		if (validateInternet()) {
			showProgressDialog();
			getTabData("http://app.example/json/shequ_category.php?", "");
		}
	}

	private void setListener() {
		mRefreshList.setOnItemClickListener(this);
		mImageMenu.setOnClickListener(this);
		mImageShare.setOnClickListener(this);
		mImageItem.setOnClickListener(this);

		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setTextColor(checkedId);
				// checkedId works as an index because initTab gives button i the id i.
				cid = tabList.get(checkedId).getId();
				pos = checkedId + "";
				if (validateInternet()) {
					showProgressDialog();
					// Clearing list and maxid makes the request go out with position 0 and no anchor
					// for the newly chosen tab.
					list.clear();
					maxid = "";
					getForumData("http://app.example/json/shequ.php?", "", false);
				}
			}
		});

		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					showProgressDialog();
					list.clear();
					maxid = "";
					getForumData("http://app.example/json/shequ.php?", "", false);
				} else {
					// Without a network the pull indicator is closed at once with the same code 0
					// a response uses.
					mRefreshLayout.refreshFinish(0);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					// Load more keeps list and maxid, so position continues from the current list
					// size.
					getForumData("http://app.example/json/shequ.php?", "", true);
				} else {
					mRefreshLayout.loadmoreFinish(0);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	public void initPopWindow() {
		pop = new PopupWindow(mContext);
		View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_talk_select, null);
		pop.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		TextView text2 = (TextView) view.findViewById(R.id.text2);
		TextView text3 = (TextView) view.findViewById(R.id.text3);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	public void initItemPopWindow() {
		if (null == pop2) {
			int[] wh = ScreenUtil.getWidthHeight(mContext);
			// Measuring with the screen size gives the width of all tab buttons together, not only
			// the visible part.
			mRg.measure(wh[0], wh[1]);
			width = mRg.getMeasuredWidth();

			pop2 = new PopupWindow(mContext);
			View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_shequ_rb, null);
			pop2.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			pop2.setHeight(WindowManager.LayoutParams.FILL_PARENT);
			pop2.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
			pop2.setFocusable(true);
			pop2.setOutsideTouchable(true);
			pop2.setContentView(view);

			GridView gridview = (GridView) view.findViewById(R.id.grid_view);
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.parent);
			ll_popup.setOnClickListener(this);

			adapter = new ChongZhiAdapter(mContext, "0", tabItem);
			gridview.setAdapter(adapter);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					pos = position + "";
					adapter.refresh(pos);
					// Checking the button fires the radio group listener, which sets cid and
					// reloads the list for that tab.
					mRb[position].setChecked(true);
					setTextColor(position);
					// Multiplication comes before the integer division. For example, a width of
					// 1000 and 5 tabs with position 2 scrolls to x = 1000 * 2 / 5 = 400.
					mScroll.scrollTo(width * position / tabList.size(), 0);
					pop2.dismiss();
				}
			});
		}
		adapter.refresh(pos);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the text2 case puts anything into this bundle.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.image:
				initPopWindow();
				pop.showAsDropDown(mImageMenu, 0, 0);
				break;

			case R.id.img_fenxiang:
				// overridePendingTransition runs right after the start call, so it sets the
				// animation for ShareActivity.
				activityStart(ShareActivity.class, null);
				((Activity) mContext).overridePendingTransition(R.anim.share_in, R.anim.share_null);
				break;

			case R.id.parent:
				pop2.dismiss();
				break;

			case R.id.imag_arrow:
				initItemPopWindow();
				// pop2 fills the screen. Its outer layout has the id parent, so tapping its
				// background reaches the parent case and dismisses it.
				pop2.showAtLocation(view, Gravity.TOP, 0, 0);
				break;

			case R.id.text2:
				if (Constant.isLogin) {
					// Without a login, both entries open the login screen and leave the menu popup
					// open.
					bundle.putParcelableArrayList("tab", tabList);
					activityStart(FabuFenleiActivity.class, bundle);
					pop.dismiss();
				} else {
					activityStart(LoginActivity.class, null);
				}
				break;

			case R.id.text3:
				if (Constant.isLogin) {
					activityStart(MyFaTieActivity.class, null);
					pop.dismiss();
				} else {
					activityStart(LoginActivity.class, null);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The tapped position is used as an index into list, the same list the adapter displays.
		bundle.putString("id", list.get(position).getId());
		activityStart(TalkDetailActivity.class, bundle);
	}

	@Override
	public void onCallTalkFragment() {
		// Setup and the first requests happen only on the first call; later calls do nothing.
		if (isFirst) {
			intView();
			isFirst = false;
		}
	}

	private void getTabData(String url, String req) {
		// The TypeToken keeps the generic type, so the response parses into
		// BaseResult<ShequCategory>.
		Type type = new TypeToken<BaseResult<ShequCategory>>() {}.getType();
		ShowVolleyRequestLog(TAG, "getTabData()", url, req);
		GetJsonRequest<BaseResult<ShequCategory>> request = new GetJsonRequest<BaseResult<ShequCategory>>(Request.Method.GET, url, type, req,
				new Response.Listener<BaseResult<ShequCategory>>() {

					@Override
					public void onResponse(BaseResult<ShequCategory> result) {
						// On success the progress dialog stays open until the first page of tab 0
						// arrives. Any other result shows the server message and closes the
						// dialog.
						if (result.getResult().equals("1")) {
							tabList = result.getD().getShequCategory();
							initTab();
						} else {
							makeToast(result.getMsg());
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getTabData()", error.toString());
						dismissProgressDialog();
					}
				});

		VolleyUtil.addRequest(request);
	}

	private void initTab() {
		int size = tabList.size();
		mRb = new RadioButton[size];

		for (int i = 0; i < size; i++) {
			SheQuTab tab = tabList.get(i);
			mRb[i] = (RadioButton) ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_radio_item, null);
			// Ids run from 0 to size - 1, matching tabList and mRb indexes.
			mRb[i].setId(i);
			mRb[i].setText(tab.getTitle());
			tabItem.add(tab.getTitle());
			mRg.addView(mRb[i]);
			if (i == 0) {
				// The button is already in mRg, so checking it fires the group's change listener,
				// which sets cid and loads the first page of tab 0. That load dismisses the
				// progress dialog shown before getTabData.
				mRb[0].setChecked(true);
				mRb[0].setTextColor(mContext.getResources().getColor(R.color.my_green));
				cid = tab.getId();
			}
		}
	}

	private void setTextColor(int flag) {
		// Each button is colored green when its index equals flag and grey otherwise.
		for (int i = 0; i < tabList.size(); i++) {
			if (mRb[i] != null) {
				if (i == flag) {
					mRb[i].setTextColor(mContext.getResources().getColor(R.color.my_green));
				} else {
					mRb[i].setTextColor(mContext.getResources().getColor(R.color.my_grey));
				}
			}
		}
	}

	private void getForumData(String url, String req, final boolean loadMore) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// position is the number of posts already held. For example, after two pages of 10 it
		// sends 20, and after a tab change or refresh it sends 0.
		builder.appendQueryParameter("position", list.size() + "");
		builder.appendQueryParameter("cid", cid);
		builder.appendQueryParameter("maxid", maxid);
		// The tab this page is for; a reply that comes after the user left it is dropped.
		final String reqCid = cid;

		Type type = new TypeToken<BaseResult<Forum>>() {}.getType();
		ShowVolleyRequestLog(TAG, "getForumData()", builder.toString(), req);
		GetJsonRequest<BaseResult<Forum>> request = new GetJsonRequest<BaseResult<Forum>>(Request.Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<Forum>>() {

					@Override
					public void onResponse(BaseResult<Forum> result) {
						// The loadMore flag picks which pull indicator to close, also for a dropped
						// reply. 0 is passed on a response and 1 on a network error.
						if (loadMore) {
							mRefreshLayout.loadmoreFinish(0);
						} else {
							mRefreshLayout.refreshFinish(0);
						}
						if (!TextUtils.equals(reqCid, cid)) {
							return;
						}
						if (result.getResult().equals("1")) {
							// An empty page shows a toast if posts are already listed; with
							// nothing listed, the pull layout is hidden instead.
							if (result.getD().getList() != null && result.getD().getList().size() > 0) {
								mRefreshLayout.setVisibility(View.VISIBLE);
								list.addAll(result.getD().getList());
								// maxid is taken once, from the first item of the first non-empty
								// page, and then sent with every later page request. A tab
								// change or a pull-to-refresh clears it.
								if (maxid.length() == 0) {
									maxid = list.get(0).getMaxid();
								}
							} else {
								if (list.size() > 0) {
									makeToast("没有更多了！");
								} else {
									mRefreshLayout.setVisibility(View.GONE);
								}
							}
							// The adapter is refreshed on every successful reply, whether or not
							// the page had posts.
							mAdapter.refresh(list);
						} else {
							makeToast(result.getMsg());
						}
						// The dialog closes on every reply to the current tab, whatever its result
						// code.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getForumData()", error.toString());
						if (loadMore) {
							// 1 marks a network failure to the pull layout, while a response
							// passes 0.
							mRefreshLayout.loadmoreFinish(1);
						} else {
							mRefreshLayout.refreshFinish(1);
						}
						dismissProgressDialog();
					}
				});

		VolleyUtil.addRequest(request);
	}

}
