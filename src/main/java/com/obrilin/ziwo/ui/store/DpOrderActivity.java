/*
 * Shows the current user's shop orders in a list that loads more when pulled up, split across four
 * tabs. Every request goes to one order endpoint through Volley. The tab index in flag picks the
 * state filter. A tab click clears the list and maxid, then fetches page one again. Each page
 * request sends the list's current length as position, plus the maxid taken from the first loaded
 * row. Replies are appended to mList, which the adapter shares. Tapping a row opens a detail
 * screen chosen by the order's type.
 */
package com.obrilin.ziwo.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.BaseActivity;
import com.obrilin.ziwo.activity.CanYingDetailActivity;
import com.obrilin.ziwo.activity.JinDianDetailActivity;
import com.obrilin.ziwo.activity.JiuDianDetailActivity;
import com.obrilin.ziwo.adpater.ShopOrderAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.ShopOrder;
import com.obrilin.ziwo.net.result.ShopOrderList;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DpOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mImageBack;
	private PullToRefreshLayout mRefreshLayout;
	private ListView listView;
	private ArrayList<ShopOrder> mList;
	private ShopOrderAdapter adapter;
	/**
	 * Tab headers, indexed to match flag: 0 is tv_xq, 1 is tv_dp, 2 is tv_xz and 3 is tv_xc.
	 */
	private TextView[] mText = new TextView[4];
	/**
	 * Selected tab, from 0 to 3. getSjDdData reads it to pick the state filter, and each reply
	 * compares it with the tab the request was sent for.
	 */
	private int flag = 0;
	private String TAG = "DpOrderActivity";
	/**
	 * Empty until the first non-empty page arrives. It then stays fixed to that page's first row's
	 * maxid and is sent with every later page. Cleared on each tab change.
	 */
	private String maxid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_order);
		initView();
		setView();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		mText[0] = (TextView) findViewById(R.id.tv_xq);
		mText[1] = (TextView) findViewById(R.id.tv_dp);
		mText[2] = (TextView) findViewById(R.id.tv_xz);
		mText[3] = (TextView) findViewById(R.id.tv_xc);
		for (TextView textView : mText) {
			textView.setOnClickListener(this);
		}
		mList = new ArrayList<ShopOrder>();
	}

	private void setView() {
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Only pull-up loading is used; pull-down is disabled, which is why onRefresh is left
		// empty.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 设置上拉加载
				if (validateInternet()) {
					getSjDdData("http://shop.example/json/user_shop_order.php?", "");
				} else {
					// No request will be sent, so the load-more state is closed right away instead
					// of waiting for a reply.
					mRefreshLayout.loadmoreFinish(0);
				}

			}
		});

		listView = (ListView) mRefreshLayout.getPullableView();
		// The adapter is given the same mList that replies append to, so refresh(mList) shows the
		// new rows.
		adapter = new ShopOrderAdapter(DpOrderActivity.this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		getSjDdData("http://shop.example/json/user_shop_order.php?", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_xq:
			flag = 0;
			setTextColor();
			break;
		case R.id.tv_dp:
			flag = 1;
			setTextColor();
			break;
		case R.id.tv_xz:
			flag = 2;
			setTextColor();
			break;
		case R.id.tv_xc:
			flag = 3;
			setTextColor();
			break;
		default:
			break;
		}

	}

	private void setTextColor() {
		for (int i = 0; i < 4; i++) {
			if (flag == i) {
				mText[i].setTextColor(getResources().getColor(R.color.my_green));
				mText[i].setBackgroundResource(R.drawable.rb_select);
			} else {
				mText[i].setTextColor(getResources().getColor(R.color.my_grey));
				mText[i].setBackgroundResource(R.drawable.rb_unselect);
			}
		}
		// Clearing the list and maxid first makes the next request ask for position 0 with an
		// empty maxid, which is a fresh first page.
		mList.clear();
		maxid = "";
		if (validateInternet()) {
			showProgressDialog(null);
			getSjDdData("http://shop.example/json/user_shop_order.php?", "");
		}
	}

	private void getSjDdData(String url, String req) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("position", mList.size() + "");
		map.put("maxid", maxid);
		// Tab 0 sends no state and gets every order; tabs 1, 2 and 3 send state 0, 1 and 2.
		if (flag == 1) {
			map.put("state", "0");
		} else if (flag == 2) {
			map.put("state", "1");
		} else if (flag == 3) {
			map.put("state", "2");
		}

		// the tab and the list length this page was asked for
		final int tab = flag;
		final int sent = mList.size();

		Type type = new TypeToken<BaseResult<ShopOrderList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getSjDdData()", url, map.toString());
		PostJsonRequest<BaseResult<ShopOrderList>> request = new PostJsonRequest<BaseResult<ShopOrderList>>(url,
				type, map, new Response.Listener<BaseResult<ShopOrderList>>() {
					@Override
					public void onResponse(BaseResult<ShopOrderList> result) {
						// a late reply for another tab, or for a list cleared since, is dropped
						if (tab != flag || sent != mList.size()) {
							mRefreshLayout.loadmoreFinish(0);
							return;
						}

						if (result.getResult().equals("1")) {
							if (result.getD().getUserShopOrder() != null && result.getD().getUserShopOrder().size() > 0) {
								mRefreshLayout.setVisibility(View.VISIBLE);
								mList.addAll(result.getD().getUserShopOrder());
								adapter.refresh(mList);
								// Example: on an empty list the first page fills rows 0 to 9. Row
								// 0's maxid becomes the anchor, and the next request sends it with
								// position 10.
								if (maxid.length() == 0)
									maxid = mList.get(0).getMaxid();
							} else {
								// An empty page after earlier rows means the end was reached and
								// shows a toast. With no rows at all, the whole list is hidden.
								if (mList.size() > 0) {
									makeToast("没有更多了！");
								} else {
									mRefreshLayout.setVisibility(View.GONE);
								}
							}

						} else {
							makeToast(result.getMsg());
						}
						mRefreshLayout.loadmoreFinish(0);
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getSjDdData", error.toString());
						mRefreshLayout.loadmoreFinish(1);
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Types CY, JD and LY each open their own detail screen, and any other type falls back to
		// the LY screen. The order's pid is passed under the key id.
		ShopOrder order = mList.get(position);
		bundle.putString("id", order.getPid());
		switch (order.getType()) {
		case "CY":
			activityStart(CanYingDetailActivity.class, bundle);
			break;
		case "JD":
			activityStart(JiuDianDetailActivity.class, bundle);
			break;
		case "LY":
			activityStart(JinDianDetailActivity.class, bundle);
			break;
		default:
			activityStart(JinDianDetailActivity.class, bundle);
			break;
		}
	}
}
