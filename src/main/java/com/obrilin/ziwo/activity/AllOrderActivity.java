/*
 * Shows the signed-in user's orders in a paged list split by four filter tabs, and lets the user
 * request a refund on an order. The selected tab index in flag picks the state filter sent with
 * each request. Switching tabs or resuming the screen clears mList and maxid and fetches the first
 * page again, while pull-up load-more appends the next page. A row tap opens DingDanDetailActivity
 * with a flag chosen by the order type. The adapter's refund callback stores pos and order, shows
 * a confirmation dialog, then posts the refund and patches the list from those stored fields.
 */
package com.obrilin.ziwo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.OrderAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Order;
import com.obrilin.ziwo.net.result.UserOrder;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class AllOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mImagBack;
	/**
	 * Tab labels in the order tv_xq, tv_dp, tv_xz, tv_xc. An index here equals the value kept in
	 * flag, so the array and flag must stay in step.
	 */
	private TextView mText[] = new TextView[4];
	private ListView listView;
	private OrderAdapter adapter;
	private ArrayList<Order> mList;
	private PullToRefreshLayout mRefreshLayout;
	/**
	 * Order and list position of the row whose refund was last requested. They are set by the
	 * adapter callback before the dialog shows and read back by postRefund, so a second request
	 * before the first returns overwrites them.
	 */
	private Order order;
	private int pos;
	/**
	 * Selected tab, from 0 to 3.
	 */
	private int flag = 0;
	private String TAG = "AllOrderActivity";
	/**
	 * Paging anchor taken from the first order of the first page. Empty means nothing has loaded
	 * since the last reset; once set, it is sent with every later page request.
	 */
	private String maxid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_order);
		initView();
		setView();
	}

	private void initView() {
		mImagBack = (ImageView) findViewById(R.id.image_back);
		
		mText[0] = (TextView)findViewById(R.id.tv_xq);
		mText[1] = (TextView)findViewById(R.id.tv_dp);
		mText[2] = (TextView)findViewById(R.id.tv_xz);
		mText[3] = (TextView)findViewById(R.id.tv_xc);
		
		for(TextView v : mText){
			v.setOnClickListener(this);
		}
		
		mList = new ArrayList<Order>();
	}

	private void setView() {
		// 设置下拉刷新的view
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Only pull-up loading is used. Pull-down refresh is off and its callback is empty,
		// because reloads come from onResume and tab switches.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Offline, the load-more state is ended at once so the layout does not stay in its
				// loading state.
				if (validateInternet()) {
					getDingDanData("http://backend.example/json/user_order.php?");
				} else {
					mRefreshLayout.loadmoreFinish(0);
				}
			}
		});
		listView = (ListView) mRefreshLayout.getPullableView();

		mImagBack.setOnClickListener(this);

		adapter = new OrderAdapter(this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Stores the tapped row before asking, because the dialog callbacks and postRefund read
		// pos and order from the fields.
		adapter.setListener(new OrderAdapter.TuiKuanListener() {

			@Override
			public void onTuiKuan(int pos,Order order) {
				AllOrderActivity.this.pos = pos;
				AllOrderActivity.this.order = order;
				showRefundDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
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

	@Override
	protected void onResume() {
		super.onResume();
		// The first load happens here rather than in onCreate, so the list is also rebuilt each
		// time the user comes back, for example from the detail screen.
		if(validateInternet()){
			showProgressDialog(null);
			mList.clear();
			maxid = "";
			getDingDanData("http://backend.example/json/user_order.php?");
		}
	}
	
	/**
	 * Highlights the tab at index flag and greys the other three, then discards the loaded pages
	 * and fetches page one for the new filter. Offline, the list is left empty.
	 */
	private void setTextColor(){
		for(int i = 0; i < 4;i++){
			if(flag == i){
				mText[i].setTextColor(getResources().getColor(R.color.my_green));
				mText[i].setBackgroundResource(R.drawable.rb_select);
			}else {
				mText[i].setTextColor(getResources().getColor(R.color.my_grey));
				mText[i].setBackgroundResource(R.drawable.rb_unselect);
			}
		}
		mList.clear();
		maxid = "";
		if(validateInternet()){
			showProgressDialog(null);
			getDingDanData("http://backend.example/json/user_order.php?");
		}
	}

	private void getDingDanData(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		// Position is the offset of the next page. With 10 orders loaded, load-more sends "10"
		// plus the current maxid, while a reset sends "0" and an empty maxid.
		map.put("position", mList.size() + "");
		map.put("maxid", maxid);
		// Tab 0 sends no state filter; tabs 1, 2 and 3 send state "0", "1" and "2".
		if(flag == 0){
		}else if(flag == 1){
			map.put("state", "0");
		}else if(flag == 2){
			map.put("state", "1");
		} else if(flag == 3){
			map.put("state", "2");
		}
		Type type = new TypeToken<BaseResult<UserOrder>>() {}.getType();
		ShowVolleyRequestLog(TAG, "getDingDanData()", url, map.toString());
		PostJsonRequest<BaseResult<UserOrder>> request =new PostJsonRequest<BaseResult<UserOrder>>(url, type, map,
				new Response.Listener<BaseResult<UserOrder>>() {
					@Override
					public void onResponse(BaseResult<UserOrder> result) {
						// Result "1" marks success; any other value shows the server message and
						// leaves the list untouched.
						if(result.getResult().equals("1")){
							if(result.getD().getUserOrder() != null &&result.getD().getUserOrder().size() >0){
								mRefreshLayout.setVisibility(View.VISIBLE);
								mList.addAll(result.getD().getUserOrder());
								adapter.refresh(mList);
								// Only the first page after a reset sets maxid, taken from its
								// first order.
								if(maxid.length() == 0){
									maxid = mList.get(0).getMaxid();
								}
							}else {
								// An empty page means the end when orders are already shown, and
								// hides the list when there are none at all.
								if(mList.size() > 0){
									makeToast("没有更多了！");
								}else {
									mRefreshLayout.setVisibility(View.GONE);
								}
							}
						}else {
							makeToast(result.getMsg());
						}
						// Ends both the load-more state and the progress dialog, whichever of
						// onResume, a tab switch or load-more started the request.
						mRefreshLayout.loadmoreFinish(0);
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getDingDanData()", error.toString());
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();
		Order o = mList.get(position);
		bundle.putString("id", o.getPid());
		bundle.putString("oid", o.getOid());
		// The order type picks the detail flag: JD is 0, CY is 1, LY is 2. Any other type ignores
		// the tap.
		switch (o.getType()) {
		case "CY":
			bundle.putInt("flag",1);
			activityStart(DingDanDetailActivity.class, bundle);
			break;
		case "JD":
			bundle.putInt("flag",0);
			activityStart(DingDanDetailActivity.class, bundle);
			break;
		case "LY":
			bundle.putInt("flag",2);
			activityStart(DingDanDetailActivity.class, bundle);
			break;

		default:
			break;
		}
	}
	
	public void showRefundDialog(){
        AlertDialog ad = new AlertDialog.Builder(this)
     	.setMessage("是否退款？")
     	.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton) {
 				dialog.dismiss();
 				if(validateInternet()){
 					showProgressDialog("删除中...");
 					postRefund("http://backend.example/json/user_order_refund.php?");
 				}
 			}
 		})
 		.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton) {
 				dialog.dismiss();
 			}
 		}).show();
        // Dialog buttons exist only after show(), so styling them must come after it.
        Button positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.my_orange));
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        Button negativeButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.my_light_gray));
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	}
	
	private void postRefund(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("oid", order.getOid());
		Type type = new TypeToken<BaseResult>() {}.getType();
		ShowVolleyRequestLog(TAG, "postRefund()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map,
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
						if(result.getResult().equals("1")){
							makeToast(result.getMsg());
							// On success the stored order is marked "-1" locally instead of being
							// refetched. Tab 0 redraws it in place, tab 2 drops it from the list,
							// and the other tabs keep it unchanged.
							order.setState("-1");
							if(flag == 0){
								mList.set(pos, order);
								adapter.refresh(mList);
							}else if(flag == 2){
								mList.remove(pos);
								adapter.refresh(mList);
							}
						}else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "postRefund()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}
}
