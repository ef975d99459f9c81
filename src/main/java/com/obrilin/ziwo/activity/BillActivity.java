/*
 * Shows a paged income or expense bill list chosen by the "flag" extra, where 0 means income and
 * any other value means expense. Each page is fetched by posting the user's uid, the count already
 * loaded as an offset, a money sign and maxid to the finance endpoint. The first page loads from
 * initView behind a progress dialog, and later pages load through pull-up load-more, since
 * pull-down is disabled. Each non-empty page is appended to list, the adapter refreshed, and maxid
 * read from the first item for later requests. Requests carry TAG so onDestroy can cancel them.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.FinancialAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Financial;
import com.obrilin.ziwo.net.result.UserFinancial;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BillActivity extends BaseActivity implements View.OnClickListener {
	protected String TAG = "BillActivity";
	private ListView mRefreshList;// listview
	private PullToRefreshLayout mRefreshLayout;// 刷新view

	private ImageView mImageBack;// 返回
	private TextView mTvTitle;// 标题
	
	private ArrayList<Financial> list;
	private FinancialAdapter mAdapter;

	private int flag=0;//0为收入1为支出
	private String maxid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		// getExtras must be non-null or this throws; a bundle without "flag" yields 0 and so the
		// income view.
		flag=getIntent().getExtras().getInt("flag");
		initView();
	}

	private void initView() {
		mTvTitle=(TextView) findViewById(R.id.tv_title);
		if(flag==0){
			mTvTitle.setText("收入账单");
		}else{
			mTvTitle.setText("支出账单");
		}
		
		list=new ArrayList<Financial>();
		
		mImageBack=(ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		
		mRefreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		// Only load-more is active, so onRefresh below is never triggered and stays empty.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Offline, the load-more footer is finished at once so it does not keep spinning;
				// validateInternet has already offered the settings dialog.
				if (validateInternet()) {
					getBill("https://app.example/json/user_finance.php?");
				} else {
					mRefreshLayout.loadmoreFinish(0);
				}
			}
		});
		mRefreshList = (ListView) mRefreshLayout.getPullableView();
		mAdapter = new FinancialAdapter(this, list);
		mRefreshList.setAdapter(mAdapter);
		// If offline at start, nothing loads until the user pulls up to load more.
		if (validateInternet()) {
			showProgressDialog(null);
			getBill("https://app.example/json/user_finance.php?");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取账单
	 * 
	 * @param url
	 */
	private void getBill(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		// Offset is the number of items already held: after 20 items the next request sends "20".
		map.put("position",String.valueOf(list.size()));
		if(flag==0){
			// "1" asks for income entries and "-1" for expense entries, matching flag.
			map.put("money","1");
		}else{
			map.put("money","-1");
		}
		// Empty on the first request; set from the first loaded item afterwards.
		map.put("maxid", maxid);

		Type type = new TypeToken<BaseResult<UserFinancial>>() {
		}.getType();

		ShowVolleyRequestLog(TAG, "getBill()", url, map.toString());
		PostJsonRequest<BaseResult<UserFinancial>> request = new PostJsonRequest<BaseResult<UserFinancial>>(url, type, map,
				new Response.Listener<BaseResult<UserFinancial>>() {
					// Each getBill call builds a new listener, so this count belongs to one
					// response only.
					int size = 0;

					@Override
					public void onResponse(BaseResult<UserFinancial> result) {
						if (result.getResult().equals("1")) {
							size = result.getD().getUserFinancial().size();
							if (size > 0) {
								mRefreshLayout.setVisibility(View.VISIBLE);
								list.addAll(result.getD().getUserFinancial());
								mAdapter.refresh(list);
								// addAll appends, so list.get(0) is always the first page's first
								// item, and maxid keeps that value for every later page.
								maxid = list.get(0).getMaxid();
							} else {
								// An empty page means no more data when items exist; with nothing
								// loaded at all the whole list area is hidden, which also removes
								// the load-more gesture.
								if (list.size() > 0) {
									makeToast("没有更多了!");
								} else {
									mRefreshLayout.setVisibility(View.GONE);
								}
							}
						} else {
							makeToast(result.getMsg());
						}
						// Runs for both the success and the server-error branch so the footer and
						// dialog never stay up.
						mRefreshLayout.loadmoreFinish(0);
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getBill()", error.toString());
						mRefreshLayout.loadmoreFinish(0);
						dismissProgressDialog();
					}
				});
		// BaseActivity.onStop cancels only requests tagged with the activity object, so requests
		// tagged with this string are left to the cancel in onDestroy.
		request.setTag(TAG);
		VolleyUtil.addRequest(request);
	}

	@Override
	protected void onDestroy() {
		// 离开账单页时取消未完成的请求，回调不再更新已关闭的页面
		requestQueue.cancelAll(TAG);
		super.onDestroy();
	}

}
