/*
 * Lists the current user's goods in two tabs, each with its own list, adapter and maxid anchor.
 * Each row can be shelved, unshelved, deleted or edited through the adapters' callbacks. Tab 0
 * shows mUserGoodCsz through dpCszAdapter and asks for shelf 1; tab 1 shows mUserGoodXj through
 * dpXjAdapter and asks for shelf 0. getShopSp pages through the goods endpoint by position and
 * maxid. deleteShopSp posts a shelf change or a delete to the same endpoint and removes the row
 * locally on success. onResume and tab clicks reset the current tab's list and anchor before
 * reloading.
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
import com.obrilin.ziwo.adpater.DpSpCszAdapter;
import com.obrilin.ziwo.adpater.DpSpYxjAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.UserGood;
import com.obrilin.ziwo.net.result.UserGoodList;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DpShangPinActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mImageBack;
	private PullToRefreshLayout mRefreshLayout;
	private ListView listView;
	/**
	 * Tab headers: index 0 is tv_xq and index 1 is tv_dp, matching flag.
	 */
	private TextView[] mText = new TextView[2];
	private int flag = 0;
	private String TAG = "DpShangPinActivity";
	/**
	 * Per-tab maxid anchors. Each stays empty until that tab's first page arrives, is then set
	 * from its first row, and is sent with every later page.
	 */
	private String maxCsz = "";
	private String maxXj = "";

	private ArrayList<UserGood> mUserGoodCsz;
	private ArrayList<UserGood> mUserGoodXj;
	private DpSpCszAdapter dpCszAdapter;
	private DpSpYxjAdapter dpXjAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_shang_pin);
		// The first page is not fetched here; onResume, which runs after onCreate, does that.
		initView();
	}

	private void initView() {
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		mUserGoodCsz = new ArrayList<UserGood>();
		mUserGoodXj = new ArrayList<UserGood>();
		mText[0] = (TextView) findViewById(R.id.tv_xq);
		mText[1] = (TextView) findViewById(R.id.tv_dp);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (validateInternet()) {
					// The shelf value follows the tab: 1 when flag is 0, and 0 when flag is 1.
					getShopSp("http://shop.example/json/user_shop_goods.php?", flag == 0 ? "1" : "0");
				} else {
					mRefreshLayout.loadmoreFinish(0);
				}
			}
		});

		listView = (ListView) mRefreshLayout.getPullableView();
		// These lists replace the ones made above before any adapter exists. The adapters and all
		// later calls share these instances.
		mUserGoodCsz = new ArrayList<UserGood>();
		mUserGoodXj = new ArrayList<UserGood>();
		dpCszAdapter = new DpSpCszAdapter(DpShangPinActivity.this, mUserGoodCsz);
		dpXjAdapter = new DpSpYxjAdapter(DpShangPinActivity.this, mUserGoodXj);
		// Tab 0's adapter is set first, matching flag's initial value of 0.
		listView.setAdapter(dpCszAdapter);
		// setView installs listeners on both adapters, so it must run after they are built.
		setView();
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on every return, such as from an edit screen. It reloads only
		// the visible tab, starting from position 0.
		if (validateInternet()) {
			showProgressDialog(null);
			if (flag == 0) {
				mUserGoodCsz.clear();
				maxCsz = "";
				getShopSp("http://shop.example/json/user_shop_goods.php?", "1");
			} else {
				mUserGoodXj.clear();
				maxXj = "";
				getShopSp("http://shop.example/json/user_shop_goods.php?", "0");
			}
		}
	}

	private void setView() {
		for (TextView textView : mText) {
			textView.setOnClickListener(this);
		}
		dpCszAdapter.setListener(new DpSpCszAdapter.ShopSjListener() {

			@Override
			public void xiajia(int pos) {

				// Action 0 sends shelf 0 for a row of the tab 0 list; on success that row is
				// removed from mUserGoodCsz.
				UserGood ug = mUserGoodCsz.get(pos);
				if (validateInternet()) {
					showProgressDialog(null);
					deleteShopSp("http://shop.example/json/user_shop_goods.php?", ug.getId(), 0, pos);
				}
			}

			@Override
			public void delete(int pos) {
				UserGood ug = mUserGoodCsz.get(pos);
				if (validateInternet()) {
					showProgressDialog(null);
					deleteShopSp("http://shop.example/json/user_shop_goods.php?", ug.getId(), 2, pos);
				}
			}

			@Override
			public void edit(int pos) {
				UserGood ug = mUserGoodCsz.get(pos);
				Bundle bundle = new Bundle();
				bundle.putString("id", ug.getId());
				// Each type opens its own edit screen; an unknown type opens nothing.
				switch (ug.getType()) {
				case "CY":
					activityStart(DpItemEditShopActivity.class, bundle);
					break;
				case "JD":
					activityStart(DpItemEditJiuDianActivity.class, bundle);
					break;
				case "LY":
					activityStart(DpItemEditJinDinActivity.class, bundle);
					break;
				default:
					break;
				}
			}
		});
		dpXjAdapter.setListener(new DpSpYxjAdapter.ShopXjListener() {

			@Override
			public void shangjia(int pos) {
				// Action 1 sends shelf 1 for a row of the tab 1 list; on success that row is
				// removed from mUserGoodXj.
				UserGood ug = mUserGoodXj.get(pos);
				if (validateInternet()) {
					showProgressDialog(null);
					deleteShopSp("http://shop.example/json/user_shop_goods.php?", ug.getId(), 1, pos);
				}
			}

			@Override
			public void delete(int position) {
				UserGood ug = mUserGoodXj.get(position);
				if (validateInternet()) {
					showProgressDialog(null);
					deleteShopSp("http://shop.example/json/user_shop_goods.php?", ug.getId(), 2, position);
				}
			}

			@Override
			public void edit(int position) {
				UserGood ug = mUserGoodXj.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("id", ug.getId());
				// Same type-to-screen mapping as the tab 0 edit callback.
				switch (ug.getType()) {
				case "CY":
					activityStart(DpItemEditShopActivity.class, bundle);
					break;
				case "JD":
					activityStart(DpItemEditJiuDianActivity.class, bundle);
					break;
				case "LY":
					activityStart(DpItemEditJinDinActivity.class, bundle);
					break;
				default:
					break;
				}
			}
		});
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
			// The adapter is swapped before the reload so the list shows this tab's own data. The
			// other tab's list and anchor are left as they were.
			listView.setAdapter(dpCszAdapter);
			if (validateInternet()) {
				showProgressDialog(null);
				mUserGoodCsz.clear();
				maxCsz = "";
				getShopSp("http://shop.example/json/user_shop_goods.php?", "1");
			}
			break;
		case R.id.tv_dp:
			flag = 1;
			setTextColor();
			listView.setAdapter(dpXjAdapter);
			if (validateInternet()) {
				showProgressDialog(null);
				mUserGoodXj.clear();
				maxXj = "";
				getShopSp("http://shop.example/json/user_shop_goods.php?", "0");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only recolors the two headers; onClick does the reload itself.
	 */
	private void setTextColor() {
		for (int i = 0; i < 2; i++) {
			if (flag == i) {
				mText[i].setTextColor(getResources().getColor(R.color.my_green));
				mText[i].setBackgroundResource(R.drawable.rb_select);
			} else {
				mText[i].setTextColor(getResources().getColor(R.color.my_grey));
				mText[i].setBackgroundResource(R.drawable.rb_unselect);
			}
		}
	}

	private void getShopSp(String url, String shelf) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("key", "list");
		map.put("shelf", shelf);
		// position is the visible tab's current size, so the server returns rows after those
		// already shown. For example, with 15 rows in tab 1, position 15 and maxXj are sent.
		if (flag == 0) {
			map.put("position", mUserGoodCsz.size() + "");
			map.put("maxid", maxCsz);
		} else {
			map.put("position", mUserGoodXj.size() + "");
			map.put("maxid", maxXj);
		}

		// the tab and the list length this page was asked for
		final int tab = flag;
		final int sent = flag == 0 ? mUserGoodCsz.size() : mUserGoodXj.size();

		Type type = new TypeToken<BaseResult<UserGoodList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getShopSp()", url, map.toString());
		PostJsonRequest<BaseResult<UserGoodList>> request = new PostJsonRequest<BaseResult<UserGoodList>>(url, type,
				map, new Response.Listener<BaseResult<UserGoodList>>() {
					@Override
					public void onResponse(BaseResult<UserGoodList> result) {
						// a late reply for another tab, or for a list reloaded since, is dropped
						if (tab != flag || sent != (flag == 0 ? mUserGoodCsz.size() : mUserGoodXj.size())) {
							mRefreshLayout.loadmoreFinish(0);
							return;
						}

						if (result.getResult().equals("1")) {
							// Rows are appended to the list of the tab that sent the request; the
							// check above has ensured that is still the current tab.
							if (result.getD().getUserGoodsList().size() > 0) {
								mRefreshLayout.setVisibility(View.VISIBLE);
								if (flag == 0) {
									mUserGoodCsz.addAll(result.getD().getUserGoodsList());
									dpCszAdapter.refresh(mUserGoodCsz);
									if (maxCsz.length() == 0) {
										maxCsz = mUserGoodCsz.get(0).getMaxid();
									}
								} else {
									mUserGoodXj.addAll(result.getD().getUserGoodsList());
									dpXjAdapter.refresh(mUserGoodXj);
									if (maxXj.length() == 0) {
										maxXj = mUserGoodXj.get(0).getMaxid();
									}
								}
							} else {
								// An empty page after rows were shown brings up the toast. An
								// empty first page hides the list instead.
								if (flag == 0 && mUserGoodCsz.size() > 0) {
									makeToast("没有更多了！");
								} else if (flag == 1 && mUserGoodXj.size() > 0) {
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
						ShowVolleyErrorLog(TAG, "getShopSp()", error.toString());
						dismissProgressDialog();
						mRefreshLayout.loadmoreFinish(0);
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void deleteShopSp(String url, String id, final int action, final int pos) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		// action picks the request body: 0 sets shelf 0, 1 sets shelf 1, and any other value (2
		// here) sends key del.
		if (action == 0) {
			map.put("key", "shelf");
			map.put("shelf", "0");
		} else if (action == 1) {
			map.put("key", "shelf");
			map.put("shelf", "1");
		} else {
			map.put("key", "del");
		}

		Type type = new TypeToken<BaseResult<UserGoodList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "deleteShopSp()", url, map.toString());
		PostJsonRequest<BaseResult<UserGoodList>> request = new PostJsonRequest<BaseResult<UserGoodList>>(url, type,
				map, new Response.Listener<BaseResult<UserGoodList>>() {
					@Override
					public void onResponse(BaseResult<UserGoodList> result) {

						if (result.getResult().equals("1")) {
							// pos is the row index captured when the button was pressed. The row
							// is removed from the list its action belongs to, or, for a delete,
							// from the list of the tab now showing.
							if (action == 0) {
								mUserGoodCsz.remove(pos);
								dpCszAdapter.refresh(mUserGoodCsz);
							} else if (action == 1) {
								mUserGoodXj.remove(pos);
								dpXjAdapter.refresh(mUserGoodXj);
							} else {
								if(flag==0){
									mUserGoodCsz.remove(pos);
									dpCszAdapter.refresh(mUserGoodCsz);
								}else{
									mUserGoodXj.remove(pos);
									dpXjAdapter.refresh(mUserGoodXj);
								}
								
							}
						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "deleteShopSp()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		UserGood ug; 
		// position indexes whichever adapter is set, so the row is taken from the visible tab's
		// list.
		if(flag==0){
			ug = mUserGoodCsz.get(position);
		}else{
			ug = mUserGoodXj.get(position);
		}
		bundle.putString("id", ug.getId());
		// Types CY, JD and LY each open their own detail screen, and anything else opens the LY
		// one. The good's id is passed under the key id.
		switch (ug.getType()) {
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
