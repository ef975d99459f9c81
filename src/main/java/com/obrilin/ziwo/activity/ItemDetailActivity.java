/*
 * Shows a detail page for one item, whose id arrives as an intent extra, with three tabs and a
 * collect checkbox. The tab listener sets flag, and setTextColor shows the matching pane. The
 * second and third tabs create their adapter and request their list on first tap; the response
 * refills that adapter. On each resume with a logged-in user, getSc reads the item's collected
 * state into the checkbox. Only after that first answer or error do checkbox changes post the new
 * state through postSc.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.DianPingAdapter;
import com.obrilin.ziwo.adpater.YuDingAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.IsCollect;
import com.obrilin.ziwo.net.result.PingLun;
import com.obrilin.ziwo.net.result.PingLunList;
import com.obrilin.ziwo.net.result.ShopTuiJian;
import com.obrilin.ziwo.net.result.ShopTuiJianList;
import com.obrilin.ziwo.util.ShareUtil;
import com.obrilin.ziwo.widget.NonScrollListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ItemDetailActivity extends BaseActivity {
	private String TAG = "ItemDetailActivity";
	/**
	 * mListView shows recommendations and mListDianPing shows reviews.
	 */
	private NonScrollListView mListView, mListDianPing;
	private YuDingAdapter mYdAdapter;
	private DianPingAdapter mDpAdapter;
	private String id;
	/**
	 * Sent as the query parameter of the recommendation request.
	 */
	public String shop_uid;
	public String shoptype;
	private ArrayList<ShopTuiJian> tuiJianList;
	private ArrayList<PingLun> pingLunList;

	public PopupWindow pop;

	private CheckBox cbSc;
	private boolean isFirst = false;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Throws if the activity was started without extras; this id is reused by the review,
		// collect and is-collect requests.
		id = getIntent().getExtras().getString("id");
		ShareUtil.initShare(this);
		initView();
		setView();
	}

	private void initView() {
		cbSc = (CheckBox) findViewById(R.id.cb_star);
		cbSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (Constant.isLogin) {
					if (isFirst) {
						// Checked posts state 1 and unchecked posts state 0.
						int type = isChecked == true ? 1 : 0;
						postSc("http://app.example/json/info_collect.php?",
								type);
					}

				} else if (isChecked) {
					// Not logged in: the tick is undone (which comes back here unchecked) and the
					// login screen opened once.
					cbSc.setChecked(false);
					activityStart(LoginActivity.class, null);
				}

			}
		});

	}

	private void setView() {
		// mText[i] and mRl[i] share an index, which setTextColor relies on to pair each tab with
		// its pane.
		mRl[0] = (RelativeLayout) findViewById(R.id.rl1);
		mRl[1] = (RelativeLayout) findViewById(R.id.rl2);
		mRl[2] = (RelativeLayout) findViewById(R.id.rl3);

		mText[0] = (TextView) findViewById(R.id.tv_xq);
		mText[1] = (TextView) findViewById(R.id.tv_dp);
		mText[2] = (TextView) findViewById(R.id.tv_xz);

		mListDianPing = (NonScrollListView) findViewById(R.id.list3);
		mListView = (NonScrollListView) findViewById(R.id.list2);

		for (TextView tv : mText) {
			tv.setOnClickListener(mTabClickListener);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the list last set by getTuiJian, so positions match the rows the adapter
				// shows.
				ShopTuiJian tj = tuiJianList.get(position);
				String type = tj.getType();
				Bundle bundle = new Bundle();
				bundle.putString("id", tj.getId());
				// Types "CY", "JD" and "LY" open CanYingDetailActivity, JiuDianDetailActivity and
				// JinDianDetailActivity with the item id; any other type does nothing.
				switch (type) {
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
					break;
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the login screen the checkbox may open,
		// so the box then picks up the server state.
		if (Constant.isLogin) {
			getSc("http://app.example/json/is_collect.php?");
		}

	}

	private RelativeLayout[] mRl = new RelativeLayout[3];
	private TextView[] mText = new TextView[3];
	/**
	 * Index of the selected tab, 0 to 2, starting on the first.
	 */
	private int flag = 0;

	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_xq:
				flag = 0;
				setTextColor();
				break;
			case R.id.tv_dp:
				flag = 1;
				// The adapter doubles as a loaded marker: it is created on the first tap only, so
				// later taps just switch panes without another request.
				if (mYdAdapter == null) {
					tuiJianList = new ArrayList<ShopTuiJian>();
					mYdAdapter = new YuDingAdapter(ItemDetailActivity.this,
							tuiJianList);
					mListView.setAdapter(mYdAdapter);
					if (validateInternet()) {
						showProgressDialog(null);
						getTuiJian(
								"http://app.example/json/info_detail_best.php?",
								"");
					}
				}

				setTextColor();
				break;
			case R.id.tv_xz:
				flag = 2;
				if (mDpAdapter == null) {
					pingLunList = new ArrayList<PingLun>();
					mDpAdapter = new DianPingAdapter(ItemDetailActivity.this,
							pingLunList);
					mListDianPing.setAdapter(mDpAdapter);
					if (validateInternet()) {
						showProgressDialog(null);

						getPingLun(
								"http://app.example/json/info_detail_evaluate.php?",
								"");
					}

				}

				setTextColor();
				break;
			default:
				break;
			}

		}
	};


	/**
	 * The tab at flag gets the green colour, the selected background and a visible pane; the other
	 * two are greyed and their panes set to GONE.
	 */
	private void setTextColor() {
		for (int i = 0; i < 3; i++) {
			if (flag == i) {
				mRl[i].setVisibility(View.VISIBLE);
				mText[i].setTextColor(getResources().getColor(R.color.my_green));
				mText[i].setBackgroundResource(R.drawable.rb_select);
			} else {
				mText[i].setTextColor(getResources().getColor(R.color.my_grey));
				mText[i].setBackgroundResource(R.drawable.rb_unselect);
				mRl[i].setVisibility(View.GONE);
			}

		}

	}

	private void getPingLun(String url, String req) {

		Uri.Builder builder = Uri.parse(url).buildUpon();

		// Reviews are fetched by item id, whereas recommendations are fetched by shop_uid.
		builder.appendQueryParameter("id", id);
		Type type = new TypeToken<BaseResult<PingLunList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getPingLun()", builder.toString(), req);

		GetJsonRequest<BaseResult<PingLunList>> request = new GetJsonRequest<BaseResult<PingLunList>>(
				Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<PingLunList>>() {
					@Override
					public void onResponse(BaseResult<PingLunList> result) {

						if (result.getResult().equals("1")) {

							pingLunList = result.getD().getEvaluateList();
							mDpAdapter.refresh(pingLunList);

						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getPingLun", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void getTuiJian(String url, String req) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("shop_uid", shop_uid);
		Type type = new TypeToken<BaseResult<ShopTuiJianList>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getTuiJian()", builder.toString(), req);

		GetJsonRequest<BaseResult<ShopTuiJianList>> request = new GetJsonRequest<BaseResult<ShopTuiJianList>>(
				Method.GET, builder.toString(), type, req,
				new Response.Listener<BaseResult<ShopTuiJianList>>() {
					@Override
					public void onResponse(BaseResult<ShopTuiJianList> result) {

						if (result.getResult().equals("1")) {

							tuiJianList = result.getD().getBestList();
							mYdAdapter.refresh(tuiJianList);

						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getTuiJian", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	private void postSc(String url, final int state) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		// The int is sent as the text "1" or "0" in the form map.
		map.put("state", state + "");
		Type type = new TypeToken<BaseResult>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "postSc()", url, map.toString());

		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(
				url, type, map, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {

						if (result.getResult().equals("1")) {

							// The toast text follows the state that was sent, not anything read
							// from the response.
							if (state == 1) {
								makeToast("收藏成功！");
							} else {
								makeToast("取消收藏！");
							}

						} else {
							makeToast(result.getMsg());
						}
						dismissProgressDialog();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "postSc", error.toString());
						dismissProgressDialog();

					}
				});

		VolleyUtil.addRequest(request);
	}

	private void getSc(String url) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		Type type = new TypeToken<BaseResult<IsCollect>>() {
		}.getType();
		ShowVolleyRequestLog(TAG, "getSc()", url, map.toString());

		PostJsonRequest<BaseResult<IsCollect>> request = new PostJsonRequest<BaseResult<IsCollect>>(
				url, type, map, new Response.Listener<BaseResult<IsCollect>>() {

					@Override
					public void onResponse(BaseResult<IsCollect> result) {

						if (result.getResult().equals("1")) {

							// Server state "1" ticks the box and anything else unticks it. These
							// setChecked calls fire the change listener, which posts nothing until
							// isFirst is set just below.
							if (result.getD().getIsCollect().getState()
									.equals("1")) {
								cbSc.setChecked(true);
							} else {
								cbSc.setChecked(false);
							}

						} else {
							makeToast(result.getMsg());
						}
						isFirst = true;
						dismissProgressDialog();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "getSc", error.toString());
						// Set on failure too, so user changes to the checkbox can still post when
						// the state could not be read.
						isFirst = true;

						dismissProgressDialog();

					}
				});

		VolleyUtil.addRequest(request);

	}

}
